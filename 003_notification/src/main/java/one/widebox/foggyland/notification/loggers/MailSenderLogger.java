/*
 * Callbacks a mail sender makes around one send: beginSending before it, afterSending after it,
 * the overload with a Throwable when the send failed.
 */
package one.widebox.foggyland.notification.loggers;

import java.util.List;

public interface MailSenderLogger {

    void beginSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList);

    void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList);

    void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList, Throwable t);
}
