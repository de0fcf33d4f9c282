/*
 * Seeds a department, four staff, two users and two inspectors. Each test then signs in at the
 * level it needs and drives the user and inspector pages through PageTester. Results are checked
 * through lookups in UserService and InspectionService. The user for E101 is saved without a login
 * id, and the test expects the listing's update link to take it from the staff row. The last test
 * asserts that each page refuses the levels it does not admit by redirecting to /home before
 * rendering.
 */
package one.widebox.dsejims;

import static one.widebox.dsejims.PageTests.href;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.enums.Gender;
import one.widebox.dsejims.entities.enums.StaffStatus;
import one.widebox.dsejims.entities.enums.UserStatus;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.immutable.Department;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.UserService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.test.PageTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An admin finds, creates, edits and deletes users; a supervisor finds, adds and edits inspectors */
public class UserAndInspectorTest {
	private static PageTester tester;
	/**
	 * The second inspector, which has no email. Its id is read after saveOrUpdate, so the save
	 * must assign it.
	 */
	private static Long inspectorId;

	@BeforeClass
	public static void start() throws Exception {
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp");
		Dao dao = tester.getService(Dao.class);
		Department dept = new Department("D16");
		dept.setCode("DEPS");
		dept.setName("教育研究及教育資源廳");
		dao.saveOrUpdate(dept);
		dao.saveOrUpdate(staff("E101", "CHAN", "陳大文", dept, null));
		dao.saveOrUpdate(staff("E102", "LEE", "李小明", dept, null));
		dao.saveOrUpdate(staff("E201", "WONG", "黃美玲", dept, null));
		// HO is the only staff with an email, and adding HO as an inspector is expected to carry
		// that email over.
		dao.saveOrUpdate(staff("E301", "HO", "何志強", dept, "ho@dsej.test"));
		dao.saveOrUpdate(user("E102", "LEE", UserType.SUPERVISOR));
		// This user has no login id, so the update test can show it being set to CHAN from staff
		// E101.
		dao.saveOrUpdate(user("E101", null, UserType.COORDINATOR));
		Inspector zhang = new Inspector();
		zhang.setLoginId("INS16");
		zhang.setName("張督察");
		zhang.setInspectorInfo("INS16 張督察");
		// This email is the one that emailOfAnotherInspectorIsRefused tries to give to the second
		// inspector.
		zhang.setEmail("zhang@dsej.test");
		dao.saveOrUpdate(zhang);
		Inspector lam = new Inspector();
		lam.setLoginId("INS17");
		lam.setName("林督察");
		lam.setInspectorInfo("INS17 林督察");
		dao.saveOrUpdate(lam);
		inspectorId = lam.getId();
		tester.getService(HibernateSessionManager.class).commit();
	}

	private static Staff staff(String id, String loginId, String name, Department dept, String email) {
		Staff staff = new Staff(id);
		staff.setLoginId(loginId);
		staff.setChiName(name);
		staff.setDept(dept);
		staff.setStaffStatus(StaffStatus.A);
		staff.setGender(Gender.M);
		staff.setEmail(email);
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
		tester.shutdown();
	}

	private static Document open(String uri) {
		return PageTests.open(tester, uri).getRenderedDocument();
	}

	private static Map<String, String> values(String... pairs) {
		Map<String, String> values = new HashMap<String, String>();
		// An odd number of arguments fails on the last name, and a repeated name keeps the later
		// value.
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	/** Where a page render request was sent (the pages throw RedirectException: no document is rendered) */
	private static String redirect(String uri) {
		TestableResponse response = PageTests.open(tester, uri);
		// A null document shows the page stopped before rendering, so only the redirect URL is
		// left to compare.
		assertNull(response.getRenderedDocument());
		return response.getRedirectURL();
	}

	private static User user(String staffId) {
		// Returns null when no user has this staff id, which the delete assertion relies on.
		return tester.getService(UserService.class).findUserByStaffId(staffId);
	}

	private static Inspector inspector(String loginId) {
		return tester.getService(InspectionService.class).findInspectorByLoginId(loginId);
	}

	@Test
	public void adminFindsUsersAndUpdatesTheirLoginIds() throws Exception {
		PageTests.signIn(tester, "UADM1", UserType.ADMIN);
		Document page = tester.renderPage("userlisting");
		String html = page.toString();
		// indexOf > 0 makes sure E101 is listed at all, and the second comparison checks that it
		// comes before E102.
		assertTrue(html.indexOf("E101") > 0 && html.indexOf("E101") < html.indexOf("E102"));

		// Filtering by type SUPERVISOR keeps the LEE user and drops the COORDINATOR user.
		page = tester.clickSubmit(page.getElementById("search"), values("type", "SUPERVISOR"));
		assertTrue(page.toString().contains("李小明"));
		assertFalse(page.toString().contains("陳大文"));
		// clear resets the filter, so the coordinator user shows again.
		page = tester.clickSubmit(page.getElementById("clear"), values());
		assertTrue(page.toString().contains("陳大文"));

		// The update link is expected to fill in login ids that are missing, so E101 gets CHAN
		// from its staff row.
		open(href(page, "update"));
		assertEquals("CHAN", user("E101").getLoginId());
	}

	@Test
	public void adminCreatesEditsAndDeletesAUser() throws Exception {
		PageTests.signIn(tester, "UADM2", UserType.ADMIN);
		Document page = tester.renderPage("createuserstepone");
		// Staff are searched by part of the Chinese name, and only E201 matches.
		page = tester.clickSubmit(page.getElementById("search"), values("chiName", "黃美"));
		assertFalse(page.toString().contains("E101"));
		page = open(href(page, "createusersteptwo/E201"));
		// Step two creates the user for staff E201, and the test expects its loginId to be copied
		// from the staff row.
		page = tester.clickSubmit(page.getElementById("save"), values("type", "COORDINATOR", "status", "NORMAL"));
		User user = user("E201");
		assertEquals("WONG", user.getLoginId());
		assertEquals(UserType.COORDINATOR, user.getType());

		page = open(href(page, "userdetails/" + user.getId()));
		// Type and status are changed together in one save.
		tester.clickSubmit(page.getElementById("save"), values("loginId", "WONG", "type", "ADMIN", "status", "DISABLED"));
		assertEquals(UserStatus.DISABLED, user("E201").getStatus());
		assertEquals(UserType.ADMIN, user("E201").getType());

		page = open("/userdetails/" + user.getId());
		// The delete link is taken from a freshly opened details page, and afterwards no user
		// remains for E201.
		open(href(page, "delete/" + user.getId()));
		assertNull(user("E201"));
	}

	@Test
	public void supervisorFindsAddsAndEditsInspectors() throws Exception {
		PageTests.signIn(tester, "ISUP1", UserType.SUPERVISOR);
		Document page = tester.renderPage("inspectorlisting");
		page = tester.clickSubmit(page.getElementById("search"), values("name", "張"));
		assertTrue(page.toString().contains("INS16 張督察"));
		assertFalse(page.toString().contains("林督察"));

		page = open(href(page, "addinspectorstepone"));
		// Step two for E301 builds an Inspector from that staff row.
		page = open(href(page, "addinspectorsteptwo/E301"));
		tester.clickSubmit(page.getElementById("save"), values("status", "NORMAL"));
		Inspector ho = inspector("HO");
		// inspectorInfo is the loginId, a space and the Chinese name, so HO and its staff name
		// give this value.
		assertEquals("HO 何志強", ho.getInspectorInfo());
		assertEquals("ho@dsej.test", ho.getEmail());

		page = open("/inspectordetails/" + ho.getId());
		// The edit changes the email and disables the inspector in one save.
		tester.clickSubmit(page.getElementById("save"),
				values("name", "何志強", "gender", "M", "email", "ho2@dsej.test", "status", "DISABLED"));
		assertEquals("ho2@dsej.test", inspector("HO").getEmail());
		assertEquals(UserStatus.DISABLED, inspector("HO").getStatus());
	}

	@Test
	public void emailOfAnotherInspectorIsRefused() throws Exception {
		PageTests.signIn(tester, "IADM1", UserType.ADMIN);
		Document page = open("/inspectordetails/" + inspectorId);
		// Submitting an email that INS16 already holds is refused with a message.
		page = tester.clickSubmit(page.getElementById("save"),
				values("name", "林督察", "gender", "F", "email", "zhang@dsej.test", "status", "NORMAL"));
		assertTrue(page.toString().contains("電郵已被其他巡查人員使用"));
		// The refused save leaves INS17's email null.
		assertNull(inspector("INS17").getEmail());
	}

	@Test
	public void levelsThePagesDoNotAdmitAreSentHome() throws Exception {
		PageTests.signIn(tester, "USUP1", UserType.SUPERVISOR);
		// A supervisor is sent to /home from both the user listing and a user's details.
		assertEquals("/home", redirect("/userlisting"));
		assertEquals("/home", redirect("/userdetails/" + user("E102").getId()));

		PageTests.signIn(tester, "ICOO1", UserType.COORDINATOR);
		// A coordinator is sent to /home from the inspector pages, including step two of adding an
		// inspector.
		assertEquals("/home", redirect("/inspectorlisting"));
		assertEquals("/home", redirect("/inspectordetails/" + inspectorId));
		assertEquals("/home", redirect("/addinspectorsteptwo/E301"));
	}
}
