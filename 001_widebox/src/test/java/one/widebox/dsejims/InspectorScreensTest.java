/*
 * Signs one inspector in through a stubbed single sign-on and then drives the inspector pages end
 * to end with Tapestry's PageTester, checking the rendered HTML and the downloaded PDFs and files.
 * The class setup saves one organization with one training, its time rule and one attendance, plus
 * two inspectors, 22 tasks, a live record, a violation and another inspector's working time. It
 * then commits and opens the sign-on page, so every test runs in the same signed-in session. The
 * tests share these rows and the static upload slot of PageTests.UploadModule. They depend on the
 * ids captured during setup, and the class teardown removes every row that hangs on the two
 * inspectors.
 */
package one.widebox.dsejims;

import static one.widebox.dsejims.PageTests.href;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.entities.InspectionTaskLiveRecord;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.MonitoringCategory;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.entities.enums.FollowResults;
import one.widebox.dsejims.entities.enums.Gender;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.OrganizationViolationMethod;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.ViolationCategory;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingStudentAttend;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppConfigService;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.test.PageTester;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SsoStub;

/** An inspector, signed in with their own login, works on their own tasks and records their working time */
public class InspectorScreensTest {
	/**
	 * Bytes that the upload test sends and then expects back unchanged from the file download.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };
	/**
	 * Computed once when the class loads, so every date in the setup and the tests is relative to
	 * the same day.
	 */
	private static final Date TODAY = CalendarHelper.today();
	private static PageTester tester;
	/**
	 * Ids captured in setup: printed is task M021, followed is M020, others is N001, plus the
	 * other inspector's working time and M020's organization violation.
	 */
	private static Long printed, followed, others, othersWorkingTime, followedViolation;
	private static List<Long> inspectors;

	@BeforeClass
	public static void start() throws Exception {
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp", PageTests.UploadModule.class);
		Dao dao = tester.getService(Dao.class);
		OrganizationType type = new OrganizationType();
		type.setId("A");
		type.setName("補習社");
		dao.saveOrUpdate(type);
		PvOrganization pv = new PvOrganization();
		pv.setId(2070L);
		pv.setOcode("S270");
		pv.setName("晨曦中心");
		pv.setType(type);
		pv.setActive(OrganizationActive.Y);
		pv.setAllowP4(true);
		dao.saveOrUpdate(pv);
		// The Organization read next by id 2070 is expected to come from this synchronisation of
		// the PvOrganization saved just above.
		tester.getService(PvSynchronizeService.class).updateOrganizationFromPublicView();
		Organization organization = dao.findById(Organization.class, 2070L);
		Training training = new Training(3070L);
		training.setTrainingNo("T300");
		training.setTrainingName("珠心算");
		training.setOrganization(organization);
		dao.saveOrUpdate(training);
		TimeRule rule = new TimeRule(4070L);
		rule.setTraining(training);
		rule.setDate(TODAY);
		rule.setBeginTime("09:30");
		rule.setEndTime("11:00");
		dao.saveOrUpdate(rule);
		TrainingStudentAttend attend = new TrainingStudentAttend();
		attend.setId("ATT-1");
		attend.setTrainingId(3070L);
		attend.setNameChi("陳大文");
		attend.setGender(Gender.M);
		attend.setAttendDate(CalendarHelper.increaseDays(TODAY, -1));
		// The check-in is nine hours after the start of yesterday, which the attendance page is
		// expected to show as 09:00.
		attend.setInTime(CalendarHelper.increaseHours(attend.getAttendDate(), 9));
		dao.saveOrUpdate(attend);

		Inspector chan = inspector("KAM20", "陳督導");
		Inspector lee = inspector("LAU20", "李督導");
		inspectors = Arrays.asList(chan.getId(), lee.getId());
		// The date offset is min(i, 21) - 21 days: i=1 gives 20 days ago and i=21 gives today.
		// i=22 is also capped to today. Only i=22 (N001) belongs to the second inspector as first
		// inspector; only i=19 has no second inspector. Only i=20 carries a violation and follow
		// results.
		for (int i = 1; i <= 22; i++) {
			InspectionTask task = new InspectionTask();
			task.setNo(i == 22 ? "N001" : String.format("M%03d", i));
			task.setType(InspectionTaskType.COURSE);
			task.setVersion(InspectionVersion.V1);
			task.setStatus(InspectionTaskStatus.PENDING);
			task.setDate(CalendarHelper.increaseDays(TODAY, Math.min(i, 21) - 21));
			task.setPlanTime(task.getDate());
			task.setOrganization(organization);
			task.setTraining(training);
			task.setTimeRule(rule);
			task.setInspector(i == 22 ? lee : chan);
			task.setInspector2(i == 19 ? null : lee);
			if (i == 20) {
				task.setHasViolation(true);
				task.setResults(FollowResults.ARCHIVE + "," + FollowResults.WRITTEN_REMINDER);
			}
			dao.saveOrUpdate(task);
		}
		printed = task("M021");
		followed = task("M020");
		others = task("N001");
		InspectionTaskLiveRecord record = new InspectionTaskLiveRecord();
		record.setInspectionTaskId(printed);
		record.setLiveRecordId(101L);
		record.setIdx(1);
		record.setName("有張貼課程資料");
		record.setAnswer(true);
		dao.saveOrUpdate(record);

		MonitoringCategory category = new MonitoringCategory(MonitoringCategory.TYPE_1);
		category.setName("課程");
		dao.saveOrUpdate(category);
		Violation violation = new Violation();
		violation.setSeq(1);
		violation.setNum("1");
		violation.setName("未有張貼課程資料");
		violation.setRegulation("第5條");
		dao.saveOrUpdate(violation);
		OrganizationViolation organizationViolation = new OrganizationViolation();
		organizationViolation.setInspectionTaskId(followed);
		organizationViolation.setOrganization(organization);
		organizationViolation.setViolation(violation);
		organizationViolation.setCategory(category);
		organizationViolation.setViolationCategory(ViolationCategory.CATEGORY1);
		organizationViolation.setMethod(OrganizationViolationMethod.WRITTEN_NOTICE);
		organizationViolation.setDate(TODAY);
		organizationViolation.setStatus(OrganizationViolationStatus.NORMAL);
		organizationViolation.setReview(YesOrNo.Y);
		dao.saveOrUpdate(organizationViolation);
		followedViolation = organizationViolation.getId();

		WorkingTime workingTime = new WorkingTime();
		workingTime.setInspector(lee);
		workingTime.setBeginTime(CalendarHelper.increaseHours(TODAY, 8));
		workingTime.setEndTime(CalendarHelper.increaseHours(TODAY, 20));
		workingTime.setMethod(InspectionShiftMethod.AUTO);
		dao.saveOrUpdate(workingTime);
		othersWorkingTime = workingTime.getId();
		// Commits before any page is opened, so the requests below read the saved rows.
		tester.getService(HibernateSessionManager.class).commit();

		// The stub only has to answer while the sign-on request runs; the session it creates stays
		// in the tester after the stub stops.
		SsoStub sso = new SsoStub(0, "http://localhost/sso");
		try {
			AppConfigService appConfigService = tester.getService(AppConfigService.class);
			AppConfig appConfig = appConfigService.findAppConfig();
			appConfig.setAuthApiUrl(sso.getUrl() + "/auth");
			appConfigService.saveOrUpdateAppConfig(appConfig);
			// Every test runs under the identity the stub issues this sid for; the tests treat the
			// first inspector's tasks as their own.
			open("/sso?sid=" + sso.issueSid("kam20"));
		} finally {
			sso.stop();
		}
	}

	private static Inspector inspector(String loginId, String name) {
		Inspector inspector = new Inspector();
		inspector.setLoginId(loginId);
		inspector.setName(name);
		inspector.setInspectorInfo(loginId + " " + name);
		tester.getService(Dao.class).saveOrUpdate(inspector);
		return inspector;
	}

	private static Long task(String no) {
		return tester.getService(Dao.class).findOne(InspectionTask.class, Arrays.asList(Restrictions.eq("no", no))).getId();
	}

	/** The in-memory database outlives the class: its inspectors and what hangs on them go, as other classes list inspectors */
	@AfterClass
	public static void shutdown() {
		Session session = tester.getService(Session.class);
		// Subquery for the ids of tasks whose first inspector is one of the two created here;
		// tasks where they are only second inspector are not matched.
		String tasks = "(select t.id from " + InspectionTask.class.getName() + " t where t.inspector.id in (:ids))";
		// Rows that point at tasks go first, then the tasks and working times, then the
		// inspectors, so no delete leaves a row pointing at a removed one.
		for (Class<?> type : new Class<?>[] { InspectionTaskFile.class, InspectionTaskLiveRecord.class, OrganizationViolation.class }) {
			session.createQuery("delete from " + type.getName() + " where inspectionTask.id in " + tasks)
					.setParameterList("ids", inspectors).executeUpdate();
		}
		for (Class<?> type : new Class<?>[] { InspectionTask.class, WorkingTime.class }) {
			session.createQuery("delete from " + type.getName() + " where inspector.id in (:ids)")
					.setParameterList("ids", inspectors).executeUpdate();
		}
		session.createQuery("delete from " + Inspector.class.getName() + " where id in (:ids)")
				.setParameterList("ids", inspectors).executeUpdate();
		tester.getService(HibernateSessionManager.class).commit();
		tester.shutdown();
	}

	private static TestableResponse open(String uri) {
		return PageTests.open(tester, uri);
	}

	private static Document page(String uri) {
		return open(uri).getRenderedDocument();
	}

	/**
	 * The fields are read as name/value pairs. An odd count makes fields[i + 1] run past the end
	 * and throw.
	 */
	private static Document submit(Document page, String submitId, String... fields) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			values.put(fields[i], fields[i + 1]);
		}
		return tester.clickSubmit(page.getElementById(submitId), values);
	}

	/** The address of the working time whose text starts with the date */
	private static String workingTimeLink(Document page, String date) {
		// Scans the HTML text, not the DOM. The date goes into the pattern as it is, and only the
		// first matching link is returned.
		Matcher link = Pattern.compile("href=\"([^\"]*/inspector/myworkingtimedetails/\\d+)\">" + date).matcher(page.toString());
		assertTrue(date, link.find());
		return link.group(1);
	}

	private static String pdf(byte[] binary) throws Exception {
		// Only the text of the first page of the PDF is returned.
		return new PdfTextExtractor(new PdfReader(binary)).getTextFromPage(1);
	}

	@Test
	public void findsOwnTasksOpensOneAndPrintsItsRecord() throws Exception {
		// "clear" resets the search before the listing is checked. Of the first inspector's 21
		// tasks, M001, the oldest, is expected only on the second pager page. N001 belongs to the
		// other inspector and is never listed.
		Document page = submit(page("/inspector/myinspectiontasklisting"), "clear");
		assertTrue(page.toString().contains("M021"));
		assertTrue(page.toString().contains("M019"));
		assertFalse(page.toString().contains("M001"));
		assertFalse(page.toString().contains("N001"));
		assertTrue(page(href(page, "grid.pager/2")).toString().contains("M001"));
		// Searching by number and organization code narrows the list to M021, so M020 must drop
		// out.
		page = submit(page, "search", "no", "M021", "organizationOcode", "S270");
		assertFalse(page.toString().contains("M020"));

		page = page(href(page, "inspector/myinspectiontaskdetails/" + printed));
		page = page(href(page, "switchcategory/basicInfo"));
		assertTrue(page.toString().contains("珠心算"));
		assertTrue(page.toString().contains("09:30"));
		// Saving the supplement stays on the same page, whose download link then yields the PDF
		// record checked for the task number and organization name.
		page = submit(page, "save", "supplement", "已補貼課程資料", "supplementStaffName", "何老師");
		assertTrue(page.toString().contains("已補貼課程資料"));
		String record = pdf(PageTests.download(tester, href(page, "myinspectiontaskbasicinfo.download")));
		assertTrue(record, record.contains("M021") && record.contains("晨曦中心"));
	}

	@Test
	public void uploadsAFileToTheTaskAndSeesItListed() throws Exception {
		Document page = page("/inspector/myinspectiontaskdetails/" + printed);
		page = page(href(page, "inspector/myuploadinspectiontaskfile/" + printed));
		// The static slot is read when the form is submitted, so it has to be set before each
		// submit that uploads.
		PageTests.UploadModule.file = new PageTests.Upload("門口.png", "image/png", PNG);
		page = submit(page, "save", "remark", "門口");
		page = page(href(page, "switchcategory/basicInfo"));
		assertTrue(page.toString().contains("門口.png"));
		// href takes a pattern here, with \d+ standing for the id of the newly stored file.
		assertArrayEquals(PNG, PageTests.download(tester, href(page, "myinspectiontaskfilelisting.download/" + printed + "/\\d+")));
	}

	@Test
	public void seesViolationsFollowResultsAndStudentAttendance() {
		// M020 is the one task given follow results and an organization violation with a written
		// notice, so only its violation tab has these texts to show.
		Document page = page("/inspector/myinspectiontaskdetails/" + followed);
		page = page(href(page, "switchcategory/violation"));
		assertTrue(page.toString().contains("存檔"));
		assertTrue(page.toString().contains("書面提醒"));
		page = page(href(page, "inspector/myinspectionviolationdetails/" + followed + "/\\d+"));
		assertTrue(page.toString().contains("未有張貼課程資料"));
		assertTrue(page.toString().contains("書面通知"));

		page = page(href(page, "inspector/myinspectiontaskdetails/" + followed));
		// The attendance page is reached from the task, but the attendance rows hang on the task's
		// training 3070, from which the student, gender and 09:00 check-in are expected.
		page = page(href(page, "inspector/mytrainingstudentattenddetails/" + followed));
		assertTrue(page.toString().contains("陳大文"));
		assertTrue(page.toString().contains("男"));
		assertTrue(page.toString().contains("09:00"));
	}

	@Test
	public void recordsEditsAndDeletesOwnWorkingTimeAndSeesNoOtherInTheList() {
		String tomorrow = StringHelper.format(CalendarHelper.increaseDays(TODAY, 1));
		Document page = submit(page("/inspector/myworkingtimelisting"), "clear");
		// The other inspector's all-day working time must not be linked from this inspector's
		// list.
		assertFalse(page.toString().contains("inspector/myworkingtimedetails/" + othersWorkingTime));
		page = page(href(page, "inspector/myworkingtimedetails"));
		page = submit(page, "save", "date", tomorrow, "beginTimeText", "09:00", "endTimeText", "12:00");
		assertTrue(page.toString().contains(tomorrow + " 09:00 ~ 12:00"));

		// The new entry is found by its date, then edited to end at 13:00 and finally deleted
		// through its link; after that the date must no longer appear.
		page = page(workingTimeLink(page, tomorrow));
		page = submit(page, "save", "date", tomorrow, "beginTimeText", "09:00", "endTimeText", "13:00");
		assertTrue(page.toString().contains(tomorrow + " 09:00 ~ 13:00"));

		page = page(workingTimeLink(page, tomorrow));
		page = page(href(page, "delete/\\d+"));
		assertFalse(page.toString().contains(tomorrow));
	}

	@Test
	public void anotherInspectorsTaskIsNotTheirsToOpen() {
		// Task N001 has the other inspector as first inspector and no role for the signed-in one.
		// The last address pairs the signed-in inspector's own task M021 with the violation id of
		// M020. Each address must render nothing and redirect to /home.
		for (String uri : new String[] { "/inspector/myinspectiontaskdetails/" + others,
				"/inspector/myuploadinspectiontaskfile/" + others, "/inspector/myinspectionviolationdetails/" + others + "/1",
				"/inspector/mytrainingstudentattenddetails/" + others,
				"/inspector/myinspectionviolationdetails/" + printed + "/" + followedViolation }) {
			TestableResponse response = open(uri);
			assertNull(uri, response.getRenderedDocument());
			assertEquals(uri, "/home", response.getRedirectURL());
		}
	}

	@Test
	public void refusesAFileThatIsNoPhotoAndATimeThatEndsBeforeItBeginsOrRepeats() {
		Document page = page("/inspector/myuploadinspectiontaskfile/" + printed);
		// Clearing the slot submits the form with no file; the second submit sends a text file
		// instead of an image.
		PageTests.UploadModule.file = null;
		assertTrue(submit(page, "save").toString().contains("請選擇檔案"));
		PageTests.UploadModule.file = new PageTests.Upload("名單.txt", "text/plain", "名單".getBytes());
		assertTrue(submit(page, "save").toString().contains("只可上載圖片"));

		// Two days ahead, so it does not meet the entry for tomorrow made by the working-time
		// test.
		String date = StringHelper.format(CalendarHelper.increaseDays(TODAY, 2));
		page = page("/inspector/myworkingtimedetails");
		assertTrue(submit(page, "save", "date", date, "beginTimeText", "12:00", "endTimeText", "09:00").toString()
				.contains("開始時間須早於結束時間。"));
		// The result is not checked. This 09:00 to 12:00 entry only exists so that 11:00 to 14:00
		// overlaps it from 11:00 to 12:00 and is refused.
		submit(page, "save", "date", date, "beginTimeText", "09:00", "endTimeText", "12:00");
		page = page("/inspector/myworkingtimedetails");
		assertTrue(submit(page, "save", "date", date, "beginTimeText", "11:00", "endTimeText", "14:00").toString()
				.contains("督導人員在此時間已有工作時間。"));
	}
}
