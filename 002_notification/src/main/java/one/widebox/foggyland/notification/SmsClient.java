package one.widebox.foggyland.notification;

/**
 * Sends one text message to one recipient per call.
 */
public interface SmsClient {

    /**
     * send the message, and return the job id
     * @param recipient
     * @param content
     * @return the job id; null if not returned by the gateway;
     */
    String send(String recipient, String content);
}
