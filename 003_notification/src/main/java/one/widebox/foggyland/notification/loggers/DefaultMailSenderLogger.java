/*
 * Default MailSenderLogger that writes a one-line summary of each send to standard output, giving
 * only the subject and To list. Content, cc and bcc are accepted but not printed.
 */
package one.widebox.foggyland.notification.loggers;

import java.util.List;

public class DefaultMailSenderLogger implements MailSenderLogger {

    @Override
    public void beginSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
        System.out.println(new StringBuilder("beginSending, subject=").append(subject).append(", to=").append(toList).toString());
    }

    @Override
    public void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
        System.out.println(new StringBuilder("afterSending, subject=").append(subject).append(", to=").append(toList).toString());
    }

    @Override
    public void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList, Throwable t) {
        System.out.println(new StringBuilder("afterSending, subject=").append(subject).append(", to=").append(toList).toString());
        // On failure the printed line matches the success line, and the stack trace goes to
        // standard error through printStackTrace.
        t.printStackTrace();
    }
}
