/*
 * Implements both sender logger interfaces, so one instance can be passed to either sender in the
 * tests.
 */
package one.widebox.foggyland.notification;

import java.util.ArrayList;
import java.util.List;

import one.widebox.foggyland.notification.loggers.MailSenderLogger;
import one.widebox.foggyland.notification.loggers.SmsSenderLogger;

/** loggers that write down what the senders tell them */
class RecordingLoggers implements MailSenderLogger, SmsSenderLogger {
    /**
     * Begin and end notices in call order, one string each, compared whole or by index in the
     * tests.
     */
    final List<String> events = new ArrayList<String>();
    /**
     * Throwables from the failure callbacks; an empty list means no send failed.
     */
    final List<Throwable> errors = new ArrayList<Throwable>();

    @Override
    public void beginSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
        events.add("begin " + subject + " " + toList);
    }

    @Override
    public void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
        events.add("end " + subject + " " + toList);
    }

    @Override
    public void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList, Throwable t) {
        errors.add(t);
    }

    @Override
    public void beginSending(String recipient, String content) {
        events.add("begin " + recipient);
    }

    @Override
    public void afterSending(String recipient, String content, String responseText) {
        // The SMS end notice adds the gateway's response text after the recipient.
        events.add("end " + recipient + " " + responseText);
    }

    @Override
    public void afterSending(String recipient, String content, Throwable t) {
        errors.add(t);
    }
}
