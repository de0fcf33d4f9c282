/*
 * Logs each step of an outgoing email: a start entry, then a success entry or an error entry. The
 * success entry also passes the subject, content and to list to MailLogger. Every app-log entry is
 * tagged "email" and gives only the to list and the subject.
 */
package one.widebox.foggyland.notification.loggers;

import java.util.List;

import one.widebox.dsejims.services.loggers.AppLogger;
import one.widebox.dsejims.services.loggers.MailLogger;

import org.apache.tapestry5.ioc.annotations.Inject;

public class MailSenderLoggerImpl implements MailSenderLogger {
    @Inject
    private AppLogger appLogger;
    @Inject
    private MailLogger mailLogger;

    public void beginSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
        String info = new StringBuilder().append("to: ").append(toList).append(", ").append("subject: ").append(subject).toString();
        appLogger.log("email", new StringBuilder().append("send begin - ").append(info).toString());
    }

    public void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
        String info = new StringBuilder().append("to: ").append(toList).append(", ").append("subject: ").append(subject).toString();
        // Only the success path hands over the message content, and it does so before writing the
        // end entry.
        mailLogger.log(subject, content, toList);
        appLogger.log("email", new StringBuilder().append("send end - ").append(info).toString());
    }

    public void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList, Throwable t) {
        String info = new StringBuilder().append("to: ").append(toList).append(", ").append("subject: ").append(subject).toString();
        // The error text uses the throwable's toString, which gives its class and message but no
        // stack trace.
        appLogger.log("email", new StringBuilder().append("send error - ").append(info).append("\r\n").append("error msg: ").append(t).toString());
    }
}
