/*
 * Sends mail through MailSenderImpl to a GreenMail SMTP server that the rule starts for each test,
 * then reads what the server received and what RecordingLoggers was told. The first test covers
 * subject, sender, recipients, HTML body and an attachment; the second stops the server first to
 * show the failure goes to the logger instead of being thrown.
 */
package one.widebox.foggyland.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class MailSenderImplTest {

    @Rule
    public final GreenMailRule smtp = new GreenMailRule(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));

    /** as AppModule.buildMailSender joins them: no login, no TLS */
    private MailSenderImpl sender(int port, RecordingLoggers logger) {
        SmtpClient client = new SmtpClientImpl("localhost", port, "ims@dsej.test", "DSEJ IMS", null, null, false, false, false);
        return new MailSenderImpl(null, client, logger);
    }

    @Test
    public void sendsHtmlMailWithAttachmentToEveryRecipient() throws Exception {
        RecordingLoggers logger = new RecordingLoggers();
        MailAttachment attachment = new MailAttachment("報告.txt", "text/plain", "report body".getBytes("UTF-8"));

        // The blank second To address is passed on purpose; the message count below shows nothing
        // is sent to it.
        sender(smtp.getSmtp().getPort(), logger).send("跟進提醒", "<p>請跟進</p>",
                Arrays.asList("a@dsej.test", " "), Collections.singletonList("b@dsej.test"),
                Collections.singletonList("c@dsej.test"), Collections.singletonList(attachment));

        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(3, received.length); // to, cc and bcc; the blank address is skipped
        MimeMessage message = received[0];
        assertEquals("跟進提醒", message.getSubject());
        assertEquals("DSEJ IMS <ims@dsej.test>", message.getFrom()[0].toString());
        assertEquals("a@dsej.test", message.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("b@dsej.test", message.getRecipients(Message.RecipientType.CC)[0].toString());
        assertEquals("<p>請跟進</p>", html(message));
        Multipart parts = (Multipart) message.getContent();
        // The attachment is expected as the last body part.
        Part file = parts.getBodyPart(parts.getCount() - 1);
        assertEquals("報告.txt", MimeUtility.decodeText(file.getFileName()));
        assertEquals("report body", GreenMailUtil.getBody(file));
        // The logger gets the To list as given, blank entry included, so the list prints with two
        // spaces after the comma.
        assertEquals(Arrays.asList("begin 跟進提醒 [a@dsej.test,  ]", "end 跟進提醒 [a@dsej.test,  ]"), logger.events);
        assertTrue(logger.errors.isEmpty());
    }

    /**
     * Depth-first search for the first text/html part, descending into multiparts; null when there
     * is none.
     */
    private static String html(Part part) throws Exception {
        if (part.isMimeType("text/html")) {
            return (String) part.getContent();
        }
        if (part.isMimeType("multipart/*")) {
            Multipart parts = (Multipart) part.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                String html = html(parts.getBodyPart(i));
                if (html != null) {
                    return html;
                }
            }
        }
        return null;
    }

    @Test
    public void failureReachesTheLoggerNotTheCaller() {
        RecordingLoggers logger = new RecordingLoggers();
        int port = smtp.getSmtp().getPort();
        // Stops the server but keeps its port, so the send finds nothing listening.
        smtp.stop();

        // No exception reaches the test; the failure shows up as exactly one logged error.
        sender(port, logger).send("subject", "content", "a@dsej.test");

        assertEquals(1, logger.errors.size());
    }
}
