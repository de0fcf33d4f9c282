/*
 * Sends e-mail through an SmtpClient, wrapping each send with calls to a MailSenderLogger, and
 * offers a background variant that runs the same send on a ParallelExecutor. Every send and
 * sendInBackground overload narrows to the six-argument send. Missing cc, bcc and attachment lists
 * are filled with shared empty lists, and a single address is wrapped in a one-element list.
 * Errors from the client are handed to the logger and not rethrown, so callers on either path see
 * no exception from the SMTP step.
 */
package one.widebox.foggyland.notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import one.widebox.foggyland.notification.loggers.DefaultMailSenderLogger;
import one.widebox.foggyland.notification.loggers.MailSenderLogger;

import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.services.ParallelExecutor;

public class MailSenderImpl implements MailSender {
    /**
     * Shared empty defaults passed for omitted cc, bcc and attachment lists; the same instances
     * are handed to the client on every such call.
     */
    private static final List<String> EMPTY_LIST = new ArrayList<String>();
    private static final List<MailAttachment> EMPTY_ATTACHMENT_LIST = new ArrayList<MailAttachment>();

    private ParallelExecutor executor;
    private SmtpClient smtpClient;
    private MailSenderLogger logger;

    public MailSenderImpl(ParallelExecutor executor, SmtpClient smtpClient) {

        this(executor, smtpClient, new DefaultMailSenderLogger());
    }

    public MailSenderImpl(ParallelExecutor executor, SmtpClient smtpClient, MailSenderLogger logger) {
        this.executor = executor;
        this.smtpClient = smtpClient;
        this.logger = logger;
    }

    /**
     * Builds its own SmtpClientImpl from the connection and sender settings, and logs through
     * DefaultMailSenderLogger.
     */
    public MailSenderImpl(ParallelExecutor executor, String host, Integer port, String fromEmail, String fromName, String username, String password, boolean debug) {
        this(executor, host, port, fromEmail, fromName, username, password, debug, new DefaultMailSenderLogger());
    }

    public MailSenderImpl(ParallelExecutor executor, String host, Integer port, String fromEmail, String fromName, String username, String password, boolean debug, MailSenderLogger logger) {
        this(executor,
                new SmtpClientImpl(host, port, fromEmail, fromName, username, password, debug),
                logger
                );
    }
    @Override
    public void send(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
        send(subject, content, toList, ccList, bccList, EMPTY_ATTACHMENT_LIST);
    }

    @Override
    public void send(String subject, String content, List<String> toList) {
        send(subject, content, toList, EMPTY_LIST, EMPTY_LIST);
    }

    @Override
    public void send(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList, List<MailAttachment> attachments) {
        logger.beginSending(subject, content, toList, ccList, bccList);
        // Any Throwable from the client is passed to the logger and swallowed. Execution then
        // continues to the plain afterSending call, so on a failure the logger receives both
        // afterSending variants, the one with the Throwable first.
        try {
            smtpClient.send(subject, content, toList, ccList, bccList, attachments);
        } catch(Throwable t) {
            logger.afterSending(subject, content, toList, ccList, bccList, t);
        }
        logger.afterSending(subject, content, toList, ccList, bccList);
    }

    @Override
    public void send(String subject, String content, String to) {
        // Collections.singletonList gives an immutable one-element list, so the address goes out
        // as the only To recipient, with empty cc and bcc.
        send(subject, content, Collections.singletonList(to));
    }

    @Override
    public void send(String subject, String content, String to, List<String> ccList) {
        send(subject, content, Collections.singletonList(to), ccList, EMPTY_LIST);
    }

    @Override
    public void sendInBackground(final String subject, final String content, final List<String> toList, final List<String> ccList, final List<String> bccList, final List<MailAttachment> attachments) {
        // The task calls the synchronous send and returns null. Because send catches client errors
        // itself and the Future returned by the executor is not kept, nothing reports a failure
        // back to the caller.
        Invokable<String> invokable = new Invokable<String>() {
            @Override
            public String invoke() {
                send(subject, content, toList, ccList, bccList, attachments);
                return null;
            }
        };
        executor.invoke(invokable);
    }

    @Override
    public void sendInBackground(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
        sendInBackground(subject, content, toList, ccList, bccList, EMPTY_ATTACHMENT_LIST);
    }

    @Override
    public void sendInBackground(String subject, String content, List<String> toList) {
        sendInBackground(subject, content, toList, EMPTY_LIST, EMPTY_LIST);
    }

    @Override
    public void sendInBackground(String subject, String content, String to) {
        sendInBackground(subject, content, Collections.singletonList(to));
    }

    @Override
    public void sendInBackground(String subject, String content, String to, List<String> ccList) {
        sendInBackground(subject, content, Collections.singletonList(to), ccList, EMPTY_LIST);
    }

}
