/*
 * Callbacks around one SMS send: before it starts, then with the response text or the failure.
 */
package one.widebox.foggyland.notification.loggers;

public interface SmsSenderLogger {

    void beginSending(String recipient, String content);

    void afterSending(String recipient, String content, String responseText);

    void afterSending(String recipient, String content, Throwable t);
}
