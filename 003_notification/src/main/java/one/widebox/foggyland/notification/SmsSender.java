/*
 * Sends text messages to one or several recipients, directly or in the background, or sends each
 * recipient its own content.
 */
package one.widebox.foggyland.notification;

import java.util.List;

public interface SmsSender {

    void send(String recipient, String content);

    void sendInBackground(String recipient, String content);

    void sendInBackground(List<String> recipients, String content);

    /**
     * send contents.get(i) to recipients.get(i);
     */
    void sendInBackground(List<String> recipients, List<String> contents);
}
