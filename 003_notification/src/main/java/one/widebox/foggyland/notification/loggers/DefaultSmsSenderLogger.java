/*
 * Default SmsSenderLogger that prints each step to standard output, including the message content.
 * The failure variant adds the stack trace on standard error.
 */
package one.widebox.foggyland.notification.loggers;

public class DefaultSmsSenderLogger implements SmsSenderLogger {
    @Override
    public void beginSending(String recipient, String content) {
        System.out.println(new StringBuilder("beginSending, recipient=")
                .append(recipient).append(", content=").append(content)
                .toString());
    }

    @Override
    public void afterSending(String recipient, String content,
                             String responseText) {
        // A null responseText, as SmsSenderImpl passes after a failed send, is appended as the
        // text null by StringBuilder.
        System.out.println(new StringBuilder("afterSending, recipient=")
                .append(recipient).append(", content=").append(content)
                .append(", responseText=").append(responseText)
                .toString());
    }

    @Override
    public void afterSending(String recipient, String content, Throwable t) {
        System.out.println(new StringBuilder("afterSending, recipient=")
                .append(recipient).append(", content=").append(content)
                .toString());
        t.printStackTrace();
    }
}
