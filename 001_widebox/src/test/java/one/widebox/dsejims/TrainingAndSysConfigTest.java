/*
 * Builds one organization by saving a PvOrganization and running the public-view synchronisation.
 * A location, room, teacher, training and time rule are then attached to it, the fixture is
 * committed, and an admin signs in. Each test drives pages through PageTester: the training
 * listing and details, and the sysconfig tabs reached through its switchcategory links. Forms are
 * submitted through element ids, and results are checked both in the rendered page and in the
 * database through the shared Dao. Most ids carry 19 so that these rows stay apart from the rows
 * other test classes put in the same database.
 */
package one.widebox.dsejims;

import static one.widebox.dsejims.PageTests.href;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.FilterOrgCode;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.Log;
import one.widebox.dsejims.entities.MailLog;
import one.widebox.dsejims.entities.MonitoringCategory;
import one.widebox.dsejims.entities.Parish;
import one.widebox.dsejims.entities.ScheduleJobRecord;
import one.widebox.dsejims.entities.Subdistrict;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.TokenStatus;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Employee;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationRoom;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.PvEmployee;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.entities.immutable.Teacher;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppConfigService;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.test.PageTester;
import org.hibernate.criterion.Restrictions;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An admin finds trainings, and works the system configuration's tabs: parameters, filter codes, locations, logs, synchronisation, sessions */
public class TrainingAndSysConfigTest {
	/**
	 * Taken once when the class loads. The training span and the time rule are set relative to it,
	 * so the tests do not depend on the calendar day.
	 */
	private static final Date TODAY = CalendarHelper.today();
	private static PageTester tester;
	/**
	 * Used both to write fixtures and to read results back after page submits.
	 */
	private static Dao dao;

	@BeforeClass
	public static void start() throws Exception {
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp");
		dao = tester.getService(Dao.class);
		OrganizationType type = new OrganizationType();
		type.setId("T19");
		type.setName("補習社");
		dao.saveOrUpdate(type);
		dao.saveOrUpdate(pvOrganization(1900L, "P1900", "晨曦中心", type));
		// Organization is not saved directly: the synchronisation copies it from the
		// PvOrganization, so the findById below depends on this call running first.
		tester.getService(PvSynchronizeService.class).updateOrganizationFromPublicView();
		Organization organization = dao.findById(Organization.class, 1900L);

		Parish parish = new Parish();
		parish.setId("P19");
		parish.setName("風順堂區");
		dao.saveOrUpdate(parish);
		Subdistrict subdistrict = new Subdistrict();
		subdistrict.setId("S19");
		subdistrict.setName("西望洋");
		subdistrict.setParish(parish);
		dao.saveOrUpdate(subdistrict);
		MonitoringCategory category = new MonitoringCategory(1901L);
		category.setName("投訴個案");
		dao.saveOrUpdate(category);
		// The organization, location, room, training and time rule all take id 1900, and the page
		// paths used in the tests rely on that id.
		OrganizationLocation location = new OrganizationLocation(1900L);
		location.setOrganization(organization);
		location.setName("晨曦總校");
		location.setAddr("西望洋斜巷1號");
		dao.saveOrUpdate(location);
		OrganizationRoom room = new OrganizationRoom(1900L);
		room.setName("201室");
		room.setOrganizationLocation(location);
		dao.saveOrUpdate(room);
		Teacher teacher = new Teacher("T19");
		teacher.setName("梁老師");
		dao.saveOrUpdate(teacher);
		TrainingType trainingType = new TrainingType(19L);
		trainingType.setChiName("數學");
		dao.saveOrUpdate(trainingType);
		Training training = new Training(1900L);
		training.setTrainingNo("TR19-001");
		training.setTrainingName("初中數學");
		training.setOrganization(organization);
		training.setType(trainingType);
		training.setCert(CertYesOrNo.N);
		training.setStatus(10);
		training.setStartDateReal(TODAY);
		training.setEndDateReal(CalendarHelper.increaseDays(TODAY, 30));
		dao.saveOrUpdate(training);
		TimeRule rule = new TimeRule(1900L);
		rule.setTraining(training);
		rule.setRoom(room);
		rule.setTeacher(teacher);
		// The time rule falls on the day after TODAY, inside the training's 30-day span.
		rule.setDate(CalendarHelper.increaseDays(TODAY, 1));
		rule.setBeginTime("18:30");
		rule.setEndTime("20:30");
		dao.saveOrUpdate(rule);
		// The commit must come before signIn and the page requests so that they find these rows.
		tester.getService(HibernateSessionManager.class).commit();
		// Signs in once for the whole class, so every test runs as this admin.
		PageTests.signIn(tester, "ADM19", UserType.ADMIN);
	}

	private static PvOrganization pvOrganization(Long id, String ocode, String name, OrganizationType type) {
		PvOrganization pv = new PvOrganization();
		pv.setId(id);
		pv.setOcode(ocode);
		pv.setName(name);
		pv.setType(type);
		// closed, so that ReportsTest's lists of open organizations in the database the test classes share stay its own
		pv.setActive(OrganizationActive.N);
		pv.setAllowP4(true);
		return pv;
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
	}

	private static Document open(String uri) {
		return PageTests.open(tester, uri).getRenderedDocument();
	}

	/** The system configuration page with the tab of the category */
	private static Document tab(String category) {
		// Takes the switchcategory/<category> link from a freshly rendered sysconfig page and
		// follows it, so the tab is reached the way a user would reach it.
		return open(href(tester.renderPage("sysconfig"), "switchcategory/" + category));
	}

	private static void save(Object... entities) {
		for (Object entity : entities) {
			dao.saveOrUpdate(entity);
		}
		// One commit after all the saves, so the page requests that follow see the rows and can
		// address them by their ids.
		tester.getService(HibernateSessionManager.class).commit();
	}

	private static Map<String, String> values(String... pairs) {
		Map<String, String> values = new HashMap<String, String>();
		// Reads the arguments two at a time, for example ("a","1","b","2") gives {a=1, b=2}. An
		// odd count throws ArrayIndexOutOfBoundsException on the last name, and a repeated name
		// keeps the later value.
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	@Test
	public void findsATrainingAndOpensItsDetailsAndTimeRules() {
		Document page = tester.renderPage("traininglisting");
		// Part of the training name is enough for the search to find TR19-001.
		page = tester.clickSubmit(page.getElementById("search"), values("trainingName", "數學"));
		assertTrue(page.toString().contains("TR19-001"));
		// the organization column sorts without an organization filter
		assertTrue(open(href(page, "sort/organizationOcode")).toString().contains("P1900 晨曦中心"));

		// The details link comes from the search result page, because the sorted page was only
		// checked and not kept.
		page = open(href(page, "trainingdetails/1900"));
		assertTrue(page.toString().contains("初中數學"));
		assertTrue(page.toString().contains("18:30"));
		// The time and teacher shown come from the training's TimeRule, not from Training itself.
		assertTrue(page.toString().contains("梁老師"));
	}

	@Test
	public void adminChangesTheParametersAndAnInvalidEmailListIsRefused() {
		Document page = tab("configParam");
		page = open(href(page, "configparam.edit"));
		// emailList4 holds two valid addresses separated by a comma and a space. emailList5 holds
		// one invalid value, which alone must make the whole save fail.
		Map<String, String> values = values("baseInspectionNum1", "3", "openAutoAssignShift", "N",
				"emailList4", "a@dsej.test, b.c@dsej.test", "emailList5", "not-an-email");
		page = tester.clickSubmit(page.getElementById("save"), values);
		assertTrue(page.toString().contains("極高風險未跟進7天提醒電郵格式不正確"));
		// Nothing is stored when one field fails: emailList4 stays null although its own value was
		// valid.
		assertNull(tester.getService(AppConfigService.class).findAppConfig().getEmailList4());

		// The same map is resubmitted from the error page with only the bad field replaced.
		values.put("emailList5", "boss@dsej.test");
		page = tester.clickSubmit(page.getElementById("save"), values);
		AppConfig config = tester.getService(AppConfigService.class).findAppConfig();
		assertEquals(Integer.valueOf(3), config.getBaseInspectionNum1());
		assertEquals(YesOrNo.N, config.getOpenAutoAssignShift());
		// The stored list loses the space after the comma, so "x, y" is saved as "x,y".
		assertEquals("a@dsej.test,b.c@dsej.test", config.getEmailList4());
		assertTrue(page.toString().contains("boss@dsej.test"));
	}

	@Test
	public void addsEditsAndDeletesAFilterOrgCodeAndRefusesABeginAfterTheEnd() {
		Document page = open("/filterorgcodedetails/1900");
		// The begin date is set later than the end date, which the page must refuse.
		Map<String, String> values = values("filterType", "EXCLUSION", "beginDate", "2026-03-10", "endDate", "2026-03-01");
		page = tester.clickSubmit(page.getElementById("save"), values);
		assertTrue(page.toString().contains("開始日期不可遲於結束日期"));
		// The refused save leaves no FilterOrgCode row for organization 1900.
		assertTrue(dao.list(FilterOrgCode.class, Arrays.asList(Restrictions.eq("organization.id", 1900L))).isEmpty());

		// Only the end date moves, now after the begin date, so the same form saves.
		values.put("endDate", "2026-09-30");
		tester.clickSubmit(page.getElementById("save"), values);
		// findOne expects exactly one row for the organization, the one just created.
		FilterOrgCode row = dao.findOne(FilterOrgCode.class, Arrays.asList(Restrictions.eq("organization.id", 1900L)));
		// The end date reads back in the same text form in which it was typed.
		assertEquals("2026-09-30", row.getEndDateText());

		// The second path segment opens the existing row, so this save edits it instead of adding
		// another.
		page = open("/filterorgcodedetails/1900/" + row.getId());
		values.put("involvedNum", "3");
		tester.clickSubmit(page.getElementById("save"), values);
		assertEquals(Integer.valueOf(3), dao.findById(FilterOrgCode.class, row.getId()).getInvolvedNum());

		page = open("/filterorgcodedetails/1900/" + row.getId());
		open(href(page, "delete/" + row.getId()));
		// After deletion, findById still returns an object, but its id is null, so the assertion
		// reads getId().
		assertNull(dao.findById(FilterOrgCode.class, row.getId()).getId());
	}

	@Test
	public void setsTheSubdistrictOfALocationAndListsTheCodeTables() {
		Document page = tab("location");
		page = open(href(page, "locationdetails/1900"));
		assertTrue(page.toString().contains("西望洋斜巷1號"));
		// Only subdistrictId is submitted, and the saved page shows that subdistrict's name.
		page = tester.clickSubmit(page.getElementById("save"), values("subdistrictId", "S19"));
		assertTrue(page.toString().contains("西望洋"));
		assertEquals("S19", dao.findById(OrganizationLocation.class, 1900L).getSubdistrictId());

		// Each code-table tab lists the rows saved in start().
		assertTrue(tab("parish").toString().contains("風順堂區"));
		assertTrue(tab("subDistrict").toString().contains("西望洋"));
		assertTrue(tab("monitoringCategory").toString().contains("投訴個案"));
	}

	@Test
	public void searchesMailLogsAndLogsAndOpensOne() {
		// The two mails differ in recipient so the search can be shown to leave one out.
		MailLog mail = new MailLog();
		mail.setSendTime(new Date());
		mail.setRecipient("lee19@dsej.test");
		mail.setMailSubject("逾期仍未處理提醒");
		mail.setMailContent("巡查任務 IT19 逾期");
		MailLog other = new MailLog();
		other.setSendTime(new Date());
		other.setRecipient("ho19@dsej.test");
		other.setMailSubject("未跟進提醒");
		Log log = new Log();
		log.setTime(new Date());
		log.setCategory("quartz19");
		log.setDescription("自動取消巡查任務");
		log.setData("{\"n\":19}");
		save(mail, other, log);

		Document page = tab("mailLog");
		// A recipient search matches part of an address: lee19 finds the first mail and not the
		// second.
		page = tester.clickSubmit(page.getElementById("search"), values("recipient", "lee19"));
		assertFalse(page.toString().contains("ho19@dsej.test"));
		assertTrue(open(href(page, "maillogdetails/" + mail.getId())).toString().contains("巡查任務 IT19 逾期"));

		page = tab("log");
		page = tester.clickSubmit(page.getElementById("search"), values("category", "quartz19"));
		// The log is found by its category and opened through the details link of the result list.
		assertTrue(open(href(page, "logdetails/" + log.getId())).toString().contains("自動取消巡查任務"));
	}

	@Test
	public void synchronisesFromThePublicViewsOnDemandAndChecksThem() {
		OrganizationType type = dao.findById(OrganizationType.class, "T19");
		PvEmployee employee = new PvEmployee();
		employee.setId("E19");
		employee.setLoginId("CHAN19");
		employee.setChiName("陳職員");
		Staff staff = new Staff();
		staff.setId("S19-INSP");
		staff.setLoginId("HO19");
		staff.setEmail("ho.new@dsej.test");
		Inspector inspector = new Inspector();
		inspector.setLoginId("HO19");
		inspector.setName("何督察");
		inspector.setStaff(true);
		inspector.setStaffId("S19-INSP");
		inspector.setEmail("ho.old@dsej.test");
		// One save creates a second PvOrganization, a PvEmployee, and a Staff and Inspector that
		// share login HO19 but hold different emails, one for each synchronisation below.
		save(pvOrganization(1901L, "P1901", "曙光中心", type), employee, staff, inspector);

		Document page = tab("synchOrg");
		// Each synchronisation is started by submitting its form with no fields.
		tester.clickSubmit(page.getElementById("synchOrg"), values());
		assertEquals("曙光中心", dao.findById(Organization.class, 1901L).getName());

		page = tab("synchEmployee");
		tester.clickSubmit(page.getElementById("synchEmployee"), values());
		assertEquals("陳職員", dao.findOne(Employee.class, Arrays.asList(Restrictions.eq("id", "E19"))).getChiName());

		page = tab("synchInspectorEmail");
		tester.clickSubmit(page.getElementById("synchInspectorEmail"), values());
		// The email synchronisation copies the Staff's email onto the inspector that points to it
		// by staffId.
		assertEquals("ho.new@dsej.test", dao.findById(Inspector.class, inspector.getId()).getEmail());
		// ReportsTest reports on the first inspector of the database the test classes share
		dao.delete(Inspector.class, inspector.getId());
		// The delete is committed at once so the rows that later requests read no longer include
		// this inspector.
		tester.getService(HibernateSessionManager.class).commit();

		page = tab("checkPV");
		// checkPV is judged only by the completion message it renders; the database is not
		// checked.
		assertTrue(tester.clickSubmit(page.getElementById("checkPV"), values()).toString().contains("處理完成"));
	}

	@Test
	public void listsJobRecordsSessionsAndLiveRecordsEndsASessionAndUpdatesATask() {
		ScheduleJobRecord record = new ScheduleJobRecord();
		record.setDate(TODAY);
		record.setOperateTime(new Date());
		record.setOperateUser("system");
		record.setCategory("assignShift19");
		InspectorClientSession session = new InspectorClientSession();
		// The invalidate link below is addressed by this inspector id, not by the session row's
		// own id.
		session.setInspectorId(1977L);
		session.setDeviceId("PHONE-19");
		session.setToken("TOKEN19");
		session.setStatus(TokenStatus.VALID);
		session.setCreateTime(new Date());
		LiveRecord liveRecord = new LiveRecord(1901L);
		liveRecord.setIdx(1);
		liveRecord.setName("課程是否按時開始19");
		liveRecord.setType(InspectionTaskType.COURSE);
		liveRecord.setStatus(DataStatus.VALID);
		InspectionTask task = new InspectionTask();
		task.setNo("IT19-001");
		task.setPlanTime(CalendarHelper.increaseDays(TODAY, 1));
		// A new TimeRule carrying only id 1900 is enough to point the task at the saved time rule.
		task.setTimeRule(new TimeRule(1900L));
		save(record, session, liveRecord, task);

		assertTrue(tab("scheduleJobRecord").toString().contains("assignShift19"));
		assertTrue(tab("liveRecord").toString().contains("課程是否按時開始19"));
		Document page = tab("inspectorClientSession");
		assertTrue(page.toString().contains("PHONE-19"));
		open(href(page, "invalidate/1977"));
		// Invalidating sets the status to INVALID instead of deleting the row, since findById
		// still returns it.
		assertEquals(TokenStatus.INVALID, dao.findById(InspectorClientSession.class, session.getId()).getStatus());

		page = tab("updateInspectionTask");
		// The update form takes the task number and a date formatted by StringHelper.
		tester.clickSubmit(page.getElementById("update"), values("no", "IT19-001", "date", StringHelper.format(TODAY)));
		List<InspectionTask> tasks = dao.list(InspectionTask.class, Arrays.asList(Restrictions.eq("no", "IT19-001")));
		// After the update, the task carries the 18:30 begin time of time rule 1900 and the id of
		// that rule's training's organization.
		assertEquals("18:30", tasks.get(0).getBeginTimeRule());
		assertEquals(Long.valueOf(1900L), tasks.get(0).getOrganizationId());
	}
}
