package one.widebox.foggyland.notification;

import java.util.List;

/**
 * Content is sent as the HTML body, and each call sends one message to all of the to, cc and bcc
 * addresses together.
 */
public interface SmtpClient {


    /**
     * send an html based smtp message with no attachments;
     * @param subject
     * @param content
     * @param toList
     * @param ccList
     * @param bccList
     */
    void send(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList);

    /**
     * send an html based smtp message with attachments;
     * @param subject
     * @param content
     * @param toList
     * @param ccList
     * @param bccList
     * @param attachments
     */
    void send(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList,
              List<MailAttachment> attachments);
}
