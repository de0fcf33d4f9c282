/*
 * Writes Log rows, each in its own Hibernate session and transaction opened from the session
 * factory, so a log write commits apart from the caller's session. The log overloads all end in
 * the three-argument String version, and the Object variant first turns its argument into JSON
 * through DsejGsonService. When an HTTP request is present, that version adds the current user,
 * session id, client IP, local address and port, and device, OS and browser details parsed from
 * the User-Agent header. logSystem writes only time, category, description and optional data.
 * Exceptions are caught, the transaction is rolled back and nothing is rethrown, so a failed log
 * write leaves no row.
 */
package one.widebox.dsejims.services.loggers;

import eu.bitwalker.useragentutils.UserAgent;
import eu.bitwalker.useragentutils.Version;

import java.util.Date;

import one.widebox.dsejims.entities.Log;
import one.widebox.dsejims.services.DsejGsonService;
import one.widebox.dsejims.services.web.SessionAttributeSupport;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.hibernate.HibernateSessionSource;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Cookies;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AppLoggerImpl implements AppLogger
{
	@Inject
	private Request request;
	@Inject
	private RequestGlobals requestGlobals;
	@Inject
	private SessionAttributeSupport sessionAttributeSupport;
	@Inject
	private WebSupport webSupport;
	@Inject
	private Cookies cookies;
	@Inject
	private HibernateSessionSource hibernateSessionSource;
	@Inject
	private DsejGsonService dsejGsonService;
	
	@Override
	public void log(String category, String description)
	{
		// The null literal resolves to the String overload, because String is more specific than
		// Object, so this skips JSON conversion.
		this.log(category, description, null);
	}
	
	@Override
	public void log(String category, String description, String dataString)
	{
		Session session = null;
		Transaction tx = null;
		try
		{
			// A freshly opened session is used, not the request-bound one, so this commit or
			// rollback does not touch the caller's pending work.
			session = this.hibernateSessionSource.getSessionFactory().openSession();
			tx = session.beginTransaction();
			Log log = new Log();
			log.setTime(new Date());
			log.setCategory(category);
			log.setDescription(description);
			log.setData(dataString);
			
			// Without a request, such as in background work, the request-based fields cannot be
			// read, so the bare record is saved. The early return still runs the finally block
			// that closes the session.
			if (!this.webSupport.hasHttpRequest()) 
			{
				session.saveOrUpdate(log);
				tx.commit();
				return;
			}
			
			// current user
			log.setUsername(this.sessionAttributeSupport.getCurrentUserId());
			log.setUserChiName(this.sessionAttributeSupport.getCurrentUserChiname());
			log.setUserLevel(this.sessionAttributeSupport.getCurrentUserLevel().toString());
			log.setSessionId(this.webSupport.getSessionId());
			
			// client ip, local server address and port
			log.setIp(this.webSupport.getIpAddress());
			log.setHost(this.requestGlobals.getHTTPServletRequest().getLocalAddr());
			log.setPort(this.request.getLocalPort());
			this.setClientInfo(log);
			
			session.saveOrUpdate(log);
			tx.commit();
		}
		catch (Exception ex)
		{
			// tx is still null if opening the session or beginning the transaction failed, so
			// rollback is attempted only when a transaction exists.
			if (tx != null)
				tx.rollback();
		}
		finally
		{
			if (session != null)
				session.close();
		}

	}

	@Override
	public void log(String category, String description, Object dataObj) {
		// A null object is stored as null data rather than serialized.
		String dataString = dataObj == null ? null : this.dsejGsonService.toJson(dataObj);
		this.log(category, description, dataString);
	}

	private void setClientInfo(Log log)
	{
		String userAgentHeader = this.request.getHeader("User-Agent");
		// The parsed user agent supplies the device, OS and browser names; the raw header is also
		// kept in full.
		UserAgent userAgent = UserAgent.parseUserAgentString(userAgentHeader);
		
		log.setUserAgent(userAgentHeader);
		
		// os
		log.setDeviceType(userAgent.getOperatingSystem().getDeviceType().getName());
		log.setOsGroup(userAgent.getOperatingSystem().getGroup().getName());
		log.setOsName(userAgent.getOperatingSystem().getName());
		
		//browser
		log.setBrowserType(userAgent.getBrowser().getBrowserType().getName());
		log.setBrowserGroup(userAgent.getBrowser().getGroup().getName());
		log.setBrowserName(userAgent.getBrowser().getName());
		
		Version browserVersion = userAgent.getBrowserVersion();
		// getBrowserVersion can be null for an unrecognized browser, so the version is stored as
		// null in that case.
		log.setBrowserFullVersion(browserVersion == null ? null : browserVersion.getVersion());
	}
	
	@Override
	public void logSystem(String category, String description) {
		// Reads nothing from the request or session, so it can be called outside web requests;
		// this overload leaves data unset.
		Session session = null;
		Transaction tx = null;
		try
		{
			session = this.hibernateSessionSource.getSessionFactory().openSession();
			tx = session.beginTransaction();
			Log log = new Log();
			log.setTime(new Date());
			log.setCategory(category);
			log.setDescription(description);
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

	@Override
	public void logSystem(String category, String description, String dataString) {
		Session session = null;
		Transaction tx = null;
		try
		{
			session = this.hibernateSessionSource.getSessionFactory().openSession();
			tx = session.beginTransaction();
			Log log = new Log();
			log.setTime(new Date());
			log.setCategory(category);
			log.setDescription(description);
			log.setData(dataString);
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
