/*
 * Sends HTML mail through an SMTP server using Apache Commons Email. The constructor fixes the
 * server, sender, credentials and TLS, SSL and debug flags once. Every send call builds a fresh
 * HtmlEmail from them through prepareHtmlEmail, adds the subject, body, recipients and
 * attachments, then sends it. The overload without attachments delegates with an empty list, and
 * any failure reaches callers as an unchecked RuntimeException.
 */
package one.widebox.foggyland.notification;

import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

public class SmtpClientImpl implements SmtpClient {

    /**
     * Shared empty list passed by the overload without attachments, so the attachment loop in the
     * main send runs zero times; nothing here adds to it.
     */
    private static final List<MailAttachment> EMPTY_ATTACHMENT_LIST = new ArrayList<MailAttachment>();

    private static final String CHARSET = "UTF-8";

    private String host;
    private Integer port;
    private Authenticator authenticator;
    private String fromEmail;
    private String fromName;
    private boolean tls = true;
    private boolean ssl = true;
    private boolean debug = false;

    /**
     * Same as the full constructor with TLS and SSL on and debug off.
     */
    public SmtpClientImpl(String host, Integer port, String fromEmail, String fromName, String username, String password) {
        this(host, port, fromEmail, fromName, username, password, true, true, false);
    }

    public SmtpClientImpl(String host, Integer port, String fromEmail, String fromName, String username, String password, boolean debug) {
        this(host, port, fromEmail, fromName, username, password, true, true, debug);
    }

    public SmtpClientImpl(String host, Integer port, String fromEmail, String fromName,
                          String username, String password, boolean tls, boolean ssl, boolean debug) {
        this.host = host;
        this.port = port;
        this.fromEmail = fromEmail;
        this.fromName = fromName;
        // An authenticator is built only when both username and password are non-null; if either
        // is null, mail goes out without an SMTP login.
        if (username != null && password != null) {
            this.authenticator = new DefaultAuthenticator(username, password);
        } else {
            this.authenticator = null;
        }
        this.tls = tls;
        this.ssl = ssl;
        this.debug = debug;
    }

    /**
     * A new message is built per call, so no recipients or attachments carry over between sends;
     * the sender name and the body both use UTF-8.
     */
    private HtmlEmail prepareHtmlEmail() throws EmailException {
        HtmlEmail email = new HtmlEmail();
        email.setHostName(host);
        email.setSmtpPort(port);
        if (authenticator != null) email.setAuthenticator(authenticator);
        email.setFrom(fromEmail, fromName, CHARSET);
        email.setCharset(CHARSET);
        // STARTTLS and SSL-on-connect are set independently; with the two shorter constructors
        // both are true.
        email.setStartTLSEnabled(tls);
        email.setSSLOnConnect(ssl);
        email.setDebug(debug);

        return email;
    }

    @Override
    public void send(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
        send(subject, content, toList, ccList, bccList, EMPTY_ATTACHMENT_LIST);
    }

    @Override
    public void send(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList,
                     List<MailAttachment> attachments) {
        try {
            HtmlEmail email = prepareHtmlEmail();
            email.setSubject(subject);
            email.setHtmlMsg(content);
            // Blank or whitespace-only addresses are skipped rather than rejected; a null list
            // throws NullPointerException here, which the catch below rethrows as a
            // RuntimeException.
            for (String to : toList) {
                if (StringUtils.isNotBlank(to))
                    email.addTo(to);
            }
            for (String cc : ccList) {
                if (StringUtils.isNotBlank(cc))
                    email.addCc(cc);
            }
            for (String bcc : bccList) {
                if (StringUtils.isNotBlank(bcc))
                    email.addBcc(bcc);
            }
            for (MailAttachment attachment : attachments) {
                DataSource source = new ByteArrayDataSource(attachment.getData(), attachment.getContentType());
                String filename = attachment.getFilename();
                // The attachment name is MIME-encoded so that non-ASCII filenames fit in mail
                // headers (ASCII names pass unchanged), while the raw filename is kept as the
                // description.
                email.attach(source, MimeUtility.encodeText(filename), filename);
            }
            email.send();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
