/*
 * Sends a mail with a subject and content to one or several recipients, with optional cc and bcc
 * lists and attachments.
 */
package one.widebox.foggyland.notification;

import java.util.List;

public interface MailSender {

    void send(String subject, String content, String to);

    void send(String subject, String content, String to, List<String> ccList);

    void send(String subject, String content, List<String> toList);

    /**
     * The fullest form without attachments; the overloads above cover a single recipient or no
     * bcc.
     */
    void send(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList);

    void send(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList,
              List<MailAttachment> attachments);

    /**
     * Each send overload has a sendInBackground counterpart with the same parameters.
     */
    void sendInBackground(String subject, String content, String to);

    void sendInBackground(String subject, String content, String to, List<String> ccList);

    void sendInBackground(String subject, String content, List<String> toList);

    void sendInBackground(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList);

    void sendInBackground(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList,
                          List<MailAttachment> attachments);
}
