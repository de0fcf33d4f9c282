/*
 * Sends SMS messages through an SmsClient, logging before and after each message with an
 * SmsSenderLogger. Background variants queue the work on a ParallelExecutor, and all of them end
 * in the synchronous send, one message per recipient.
 */
package one.widebox.foggyland.notification;

import java.util.List;

import one.widebox.foggyland.notification.loggers.DefaultSmsSenderLogger;
import one.widebox.foggyland.notification.loggers.SmsSenderLogger;

import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.services.ParallelExecutor;

public class SmsSenderImpl implements SmsSender {
    private ParallelExecutor executor;
    private SmsClient smsClient;
    private SmsSenderLogger logger;

    public SmsSenderImpl(ParallelExecutor executor, SmsClient smsClient) {
        this(executor, smsClient, new DefaultSmsSenderLogger());
    }

    public SmsSenderImpl(ParallelExecutor executor, SmsClient smsClient, SmsSenderLogger logger) {
        this.executor = executor;
        this.smsClient = smsClient;
        this.logger = logger;
    }

    @Override
    public void send(String recipient, String content) {
        String responseMsg = null;
        // beginSending sits inside the try, so a logger failure is handled like a client failure.
        // Either way responseMsg stays null, the Throwable is logged, and afterSending then runs
        // with a null response.
        try {
            logger.beginSending(recipient, content);
            responseMsg = smsClient.send(recipient, content);
        } catch (Throwable t) {
            logger.afterSending(recipient, content, t);
        }
        logger.afterSending(recipient, content, responseMsg);
    }

    @Override
    public void sendInBackground(final String recipient, final String content) {
        Invokable<String> invokable = new Invokable<String>() {
            @Override
            public String invoke() {
                send(recipient, content);
                return null;
            }
        };
        executor.invoke(invokable);
    }

    @Override
    public void sendInBackground(final List<String> recipients, final String content) {
        Invokable<String> invokable = new Invokable<String>() {
            @Override
            public String invoke() {
                // One task sends to every recipient in turn with the same content, so a slow
                // client delays the later messages instead of them running side by side.
                for (String recipient : recipients) {
                    send(recipient, content);
                }
                return null;
            }
        };
        executor.invoke(invokable);
    }

    @Override
    public void sendInBackground(final List<String> recipients, final List<String> contents) {
        Invokable<String> invokable = new Invokable<String>() {
            @Override
            public String invoke() {
                // Recipients and contents are paired by index, so contents needs at least as many
                // entries as recipients. With three recipients and two contents, two messages go
                // out and contents.get(2) then throws outside send, ending the task.
                for (int i = 0; i < recipients.size(); i++) {
                    send(recipients.get(i), contents.get(i));
                }
                return null;
            }
        };
        executor.invoke(invokable);
    }
}
