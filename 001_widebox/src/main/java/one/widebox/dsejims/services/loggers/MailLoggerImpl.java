/*
 * Stores one MailLog row per call in its own Hibernate session and transaction, with the send
 * time, the recipients joined into one string, the subject and the content. Exceptions are rolled
 * back and not rethrown.
 */
package one.widebox.dsejims.services.loggers;

import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.MailLog;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.hibernate.HibernateSessionSource;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class MailLoggerImpl implements MailLogger {
    @Inject
    private HibernateSessionSource hibernateSessionSource;
    @Override
    public void log(String subject, String content, List<String> toList) {
        Session session = null;
        Transaction tx = null;
        try
        {
            session = this.hibernateSessionSource.getSessionFactory().openSession();
            tx = session.beginTransaction();
            MailLog log = new MailLog();
            log.setSendTime(new Date());
            // Recipients are joined with ", ", so ["A","B"] becomes "A, B". A null list throws
            // here and is caught, so no row is saved.
            log.setRecipient(StringUtils.join(toList.iterator(), ", "));
            log.setMailSubject(subject);
            log.setMailContent(content);
            session.saveOrUpdate(log);
            tx.commit();
        }
        catch (Exception ex)
        {
            if (tx != null)
                tx.rollback();
        }
        finally
        {
            if (session != null)
                session.close();
        }
    }
}
