/*
 * Drives the sso page through PageTester with sids issued by an SsoStub, then checks the session
 * attributes and the rendered home page. Before any test runs, the stored AppConfig's auth URL is
 * pointed at that SsoStub. The fixture holds four logins: one that is only an Inspector, a staff
 * User of type ADMIN, a staff row with no User, and a login that is both an Inspector and a
 * SUPERVISOR User. Each test issues a fresh sid for one of them. The session is read back through
 * the tester's TestableRequest.
 */
package one.widebox.dsejims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.enums.UserLevel;
import one.widebox.dsejims.entities.enums.UserStatus;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.services.AppConfigService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.test.PageTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SsoStub;

/** Sign-in through Sso with sids of the SSO stand-in, then Home and the mode switch of Border */
public class SignInTest {
	/**
	 * Created once in start() and shared by all tests, so the rows committed there are seen by
	 * every request.
	 */
	private static PageTester tester;
	private static SsoStub sso;
	/**
	 * Kept so a test can compare the inspector's generated id with the id stored in the session.
	 */
	private static Inspector inspector;

	@BeforeClass
	public static void start() throws Exception {
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp");
		sso = new SsoStub(0, "http://localhost/sso");
		AppConfigService appConfigService = tester.getService(AppConfigService.class);
		AppConfig appConfig = appConfigService.findAppConfig();
		// The auth URL must be saved before any sso request, so that sid checks go to the
		// SsoStub's /auth path instead of the configured default.
		appConfig.setAuthApiUrl(sso.getUrl() + "/auth");
		appConfigService.saveOrUpdateAppConfig(appConfig);

		Dao dao = tester.getService(Dao.class);
		inspector = new Inspector();
		inspector.setLoginId("INSP1");
		inspector.setName("陳督察");
		dao.saveOrUpdate(inspector);
		dao.saveOrUpdate(staff("S1", "ADMIN1", "李主管"));
		dao.saveOrUpdate(user("S1", "ADMIN1", UserType.ADMIN));
		dao.saveOrUpdate(staff("S2", "NORIGHT", "張三"));
		Inspector both = new Inspector();
		both.setLoginId("BOTH1");
		both.setName("黃督察");
		dao.saveOrUpdate(both);
		dao.saveOrUpdate(staff("S3", "BOTH1", "黃督察"));
		dao.saveOrUpdate(user("S3", "BOTH1", UserType.SUPERVISOR));
		// Commits the fixture so the page requests made by the tests find these rows.
		tester.getService(HibernateSessionManager.class).commit();
	}

	private static Staff staff(String id, String loginId, String name) {
		Staff staff = new Staff();
		staff.setId(id);
		staff.setLoginId(loginId);
		staff.setChiName(name);
		return staff;
	}

	private static User user(String staffId, String loginId, UserType type) {
		User user = new User();
		user.setStaffId(staffId);
		user.setLoginId(loginId);
		user.setType(type);
		user.setStatus(UserStatus.NORMAL);
		return user;
	}

	@AfterClass
	public static void shutdown() {
		sso.stop();
		tester.shutdown();
	}

	/**
	 * Follows a URI the way a browser follows a link: a detached anchor carries the href. The
	 * tester returns the whole response, so status and raw output can be checked as well as a
	 * rendered page.
	 */
	private static TestableResponse open(String uri) {
		Element link = new Document().newRootElement("a");
		link.attribute("href", uri);
		return tester.clickLinkAndReturnResponse(link);
	}

	/**
	 * getSession(true) creates a session when there is none, so a missing attribute reads as null
	 * rather than failing.
	 */
	private static Object session(String name) {
		return tester.getService(TestableRequest.class).getSession(true).getAttribute(name);
	}

	@Test
	public void inspectorSignsInAndSeesHome() {
		// The sid is issued for lower-case insp1 while the inspector's loginId is INSP1, so the
		// test expects the login match to ignore case.
		Document home = open("/sso?sid=" + sso.issueSid("insp1")).getRenderedDocument();

		assertEquals(UserLevel.INSPECTOR, session("app.user.level"));
		assertEquals(inspector.getId(), session("app.inspector.id"));
		assertTrue(home.toString().contains("陳督察"));
		// Inspector mode links to the inspector's own task listing but not to the organization
		// listing, which appears only after switching to supervisor mode below.
		assertTrue(home.toString().contains("href=\"/inspector/myinspectiontasklisting\""));
		assertFalse(home.toString().contains("href=\"/organizationlisting\""));
	}

	@Test
	public void userWithTwoRightsSwitchesModeFromBorder() {
		Document home = open("/sso?sid=" + sso.issueSid("BOTH1")).getRenderedDocument();
		// A login that is both an inspector and a user starts in inspector mode.
		assertEquals(UserLevel.INSPECTOR, session("app.user.level"));

		// The switch link's full path is taken from the rendered Border with a regex. Group 1 is
		// the href value without its quotes.
		Matcher link = Pattern.compile("href=\"([^\"]*switchtosupervisormode)\"").matcher(home.toString());
		assertTrue(link.find());
		home = open(link.group(1)).getRenderedDocument();

		assertEquals(UserLevel.SUPERVISOR, session("app.user.level"));
		assertTrue(home.toString().contains("href=\"/organizationlisting\""));
	}

	@Test
	public void staffUserSignsInWithTheLevelOfItsType() {
		// Only the effect on the session is checked, so the rendered document is not read.
		open("/sso?sid=" + sso.issueSid("ADMIN1"));

		assertEquals(UserLevel.ADMIN, session("app.user.level"));
		// The session's user id is the login id, not a database id.
		assertEquals("ADMIN1", session("app.user.id"));
	}

	@Test
	public void knownLoginWithoutRightIsForbidden() {
		// A login found among staff but with neither a User nor an Inspector row is answered with
		// 403 rather than a redirect.
		assertEquals(403, open("/sso?sid=" + sso.issueSid("NORIGHT")).getStatus());
	}

	@Test
	public void unknownSidGetsTheAuthApiAnswer() {
		// A sid the SsoStub never issued makes the page write the auth API's error JSON into the
		// response body unchanged.
		assertEquals("{\"ERROR\":\"invalid sid\"}", open("/sso?sid=forged").getOutput());
	}
}
