/*
 * Runs the application's scheduled jobs end to end, against a Tapestry registry built by
 * PageTester and a GreenMail SMTP server on a free local port. Each test seeds rows through the
 * Dao with the static builders and commits them. It then calls the QuartzService,
 * PvSynchronizeService or AppService job methods directly, commits again, and checks the resulting
 * rows, the mail subjects GreenMail received and the mail-log contents. The static fields are set
 * once in start() and shared by every test. Each test keeps to its own block of ids (2201–2261 for
 * organizations, 22010–22610 for other rows), so the rows one test commits stay apart from
 * another's.
 */
package one.widebox.dsejims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.entities.MailLog;
import one.widebox.dsejims.entities.OrgDailyWeight;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.OrganizationGrade;
import one.widebox.dsejims.entities.OrganizationMonthlyWeight;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.entities.RiskTraining;
import one.widebox.dsejims.entities.ScheduleJobRecord;
import one.widebox.dsejims.entities.Subdistrict;
import one.widebox.dsejims.entities.TempFile;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.QuestionnaireType;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.TokenStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Employee;
import one.widebox.dsejims.entities.immutable.OrgHasTraining;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationRoom;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.PvEmployee;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.QaMessage;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.entities.immutable.StudentReg;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingStudent;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppConfigService;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.dsejims.services.QuartzService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.ioc.services.PerthreadManager;
import org.apache.tapestry5.test.PageTester;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The periodic jobs AppModule.scheduleJobs registers, each run as its Runnable calls the services, on rows of the database */
public class ScheduledJobsTest {
	/**
	 * Built once for the whole class; every service the tests use comes from its registry.
	 */
	private static PageTester tester;
	private static GreenMail greenMail;
	private static Dao dao;
	private static QuartzService quartz;
	private static PvSynchronizeService pv;
	/**
	 * Computed once when the class loads and shared by every test as the day the jobs run on and
	 * the day after.
	 */
	private static Date today = CalendarHelper.today(), tomorrow = CalendarHelper.tomorrow();

	@BeforeClass
	public static void start() throws Exception {
		// Binding port 0 lets the operating system choose a free port; the socket is closed so
		// GreenMail can bind that same port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		greenMail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// Set before PageTester builds the registry, so configuration read from app.smtp.port at
		// startup points mail at GreenMail.
		System.setProperty("app.smtp.port", String.valueOf(port));
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp");
		dao = tester.getService(Dao.class);
		quartz = tester.getService(QuartzService.class);
		pv = tester.getService(PvSynchronizeService.class);
		// Reference rows the builders rely on: organization type "A", training types 300 and 301,
		// and subdistrict S22 for every location.
		OrganizationType type = new OrganizationType();
		type.setId("A");
		type.setName("補習社");
		dao.saveOrUpdate(type);
		dao.saveOrUpdate(new TrainingType(300L));
		dao.saveOrUpdate(new TrainingType(301L));
		Subdistrict subdistrict = new Subdistrict();
		subdistrict.setId("S22");
		subdistrict.setName("望廈");
		subdistrict.setDistrictId("D22");
		dao.saveOrUpdate(subdistrict);
		commit();
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
		greenMail.stop();
		// Puts app.smtp.port back to 2525 once GreenMail is stopped, so the property no longer
		// names the closed port.
		System.setProperty("app.smtp.port", "2525");
	}

	@Before
	public void purgeMail() throws Exception {
		// Empties every mailbox before each test, so mails() only sees deliveries made by the
		// current test.
		greenMail.purgeEmailFromAllMailboxes();
	}

	/** Commits the rows and ends the thread's session, as each run of a job starts and ends with its own */
	private static void commit() {
		tester.getService(HibernateSessionManager.class).commit();
		// Ending the per-thread services drops the session, so the next Dao call opens a fresh one
		// and reads what the jobs committed rather than cached entities.
		tester.getService(PerthreadManager.class).cleanup();
	}

	private static AppConfig appConfig() {
		return tester.getService(AppConfigService.class).findAppConfig();
	}

	/** An organization of the public view, synchronised as the "synch pv" job does (weight 20, a first follow-up step) */
	private static Organization organization(long id) {
		// The row goes into the public-view entity first; the synchronisation then copies it into
		// Organization, and the synced entity is returned.
		PvOrganization org = new PvOrganization();
		org.setId(id);
		org.setOcode("O" + id);
		org.setName("中心" + id);
		org.setType(new OrganizationType("A"));
		org.setActive(OrganizationActive.Y);
		org.setAllowP4(true);
		dao.saveOrUpdate(org);
		pv.updateOrganizationFromPublicView(id);
		return dao.findById(Organization.class, id);
	}

	/**
	 * Every training is created with status STATUS_10, five registered students and no
	 * certificate; the type is attached by id only.
	 */
	private static Training training(long id, Organization org, long type, Date start) {
		Training training = new Training(id);
		training.setTrainingNo("T" + id);
		training.setTrainingName("課程" + id);
		training.setOrganization(org);
		training.setType(new TrainingType(type));
		training.setStartDateReal(start);
		training.setStatus(Training.STATUS_10);
		training.setNoStudentReg(5);
		training.setCert(CertYesOrNo.N);
		dao.saveOrUpdate(training);
		return training;
	}

	/**
	 * Each rule also creates a location with id+1 and a room with id+2, so callers space rule ids
	 * at least three apart (the tests use 22010, 22030, 22040 and so on).
	 */
	private static TimeRule timeRule(long id, Training training, Date date, String begin, String end) {
		OrganizationLocation location = new OrganizationLocation(id + 1);
		location.setOrganization(training.getOrganization());
		location.setName("校舍" + id);
		location.setSubdistrict(dao.findById(Subdistrict.class, "S22"));
		dao.saveOrUpdate(location);
		OrganizationRoom room = new OrganizationRoom(id + 2);
		room.setOrganizationLocation(location);
		room.setName("課室" + id);
		dao.saveOrUpdate(room);
		TimeRule rule = new TimeRule(id);
		rule.setTraining(training);
		rule.setRoom(room);
		rule.setDate(date);
		rule.setBeginTime(begin);
		rule.setEndTime(end);
		dao.saveOrUpdate(rule);
		return rule;
	}

	private static Inspector inspector(String loginId, boolean staff) {
		Inspector inspector = new Inspector();
		inspector.setLoginId(loginId);
		inspector.setName("督察" + loginId);
		inspector.setStaff(staff);
		inspector.setEmail(loginId.toLowerCase() + "@ims.test");
		dao.saveOrUpdate(inspector);
		return inspector;
	}

	private static InspectionTask task(TimeRule rule, Inspector inspector, Long shiftId, InspectionTaskStatus status) {
		InspectionService inspectionService = tester.getService(InspectionService.class);
		// createInspectionTask returns the new task's id. The time passed is the rule's date plus
		// 15 hours, so for a lesson day at midnight the task gets 15:00.
		InspectionTask task = dao.findById(InspectionTask.class, inspectionService.createInspectionTask(rule,
				CalendarHelper.increaseHours(rule.getDate(), 15), inspector.getId(), null, shiftId));
		// The status set by createInspectionTask is overwritten with the one each scenario needs.
		task.setStatus(status);
		dao.saveOrUpdate(task);
		return task;
	}

	private static <T> List<T> list(Class<T> clazz, Criterion... criterions) {
		// Hands the criteria to the Dao as a list; calling with no criterion passes an empty list.
		return dao.list(clazz, Arrays.asList(criterions));
	}

	/** The subjects of the mails GreenMail received for the address, once the count of deliveries is reached (some are sent in the background) */
	private static List<String> mails(String address, int count) throws Exception {
		// Waits up to 5 seconds for the given number of deliveries across all mailboxes, not just
		// this address; the result of the wait is not checked, so whatever has arrived by then is
		// returned.
		greenMail.waitForIncomingEmail(5000, count);
		Map<String, String> subjects = new LinkedHashMap<String, String>(); // each copy GreenMail delivered, once
		for (MimeMessage message : greenMail.getReceivedMessages()) {
			// Matches on the printed recipient list, so any recipient containing the address
			// counts.
			if (Arrays.toString(message.getAllRecipients()).contains(address)) {
				subjects.put(message.getMessageID(), message.getSubject());
			}
		}
		return new ArrayList<String>(subjects.values());
	}

	/** The mail log's last entry for the address and subject (the logger writes it once the mail is sent) */
	private static MailLog mailLog(String address, String subject) throws Exception {
		// Polls up to 50 times, 100 ms apart, so a log written by a background send has about 5
		// seconds to appear.
		for (int i = 0; i < 50; i++) {
			// The recipient only has to contain the address, and the subject only has to start
			// with the given text, which lets a date follow it.
			List<MailLog> logs = list(MailLog.class, Restrictions.like("recipient", "%" + address + "%"), Restrictions.like("mailSubject", subject + "%"));
			if (!logs.isEmpty()) {
				return logs.get(logs.size() - 1);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no mail log to " + address + ": " + subject);
	}

	@Test
	public void calculateWeight() throws Exception {
		// an organization of critical risk whose follow-up is past its extended deadline
		Organization critical = organization(2201L);
		// Weight 210 is the figure the reminder to sup7 must quote, and the extended deadline
		// eight days back is what the overdue job acts on.
		critical.setWeight(210);
		critical.setRiskLevel(RiskLevel.CRITICAL);
		critical.setFollowUpStatus(FollowUpStatus.PENDING);
		critical.setFollowUpExtDeadline(CalendarHelper.increaseDays(today, -8));
		dao.saveOrUpdate(critical);
		// Takes the first follow-up step the synchronisation created and gives it the same pending
		// status and extended deadline as the organization.
		FollowUpStep step = list(FollowUpStep.class, Restrictions.eq("organization.id", 2201L)).get(0);
		step.setStatus(FollowUpStatus.PENDING);
		step.setExtDeadline(critical.getFollowUpExtDeadline());
		dao.saveOrUpdate(step);
		// and a violation found twenty days ago that nobody has dealt with
		Inspector inspector = inspector("WEIGHT1", true);
		InspectionTask violation = task(timeRule(22010L, training(22011L, critical, 301L, CalendarHelper.increaseDays(today, -20)),
				CalendarHelper.increaseDays(today, -20), "10:00", "12:00"), inspector, null, InspectionTaskStatus.INSPECTED);
		violation.setHasViolation(true);
		dao.saveOrUpdate(violation);
		// an organization with a weight since three days, a task left pending yesterday, one inspected today, and trainings
		Organization org = organization(2202L);
		// Moves the organization's first weight record back three days, so yesterday's daily
		// weight already sees the initial 20.
		OrgWeightChangeRecord initial = list(OrgWeightChangeRecord.class, Restrictions.eq("organization.id", 2202L), Restrictions.isNotNull("time")).get(0);
		initial.setTime(CalendarHelper.increaseDays(today, -3));
		dao.saveOrUpdate(initial);
		step = list(FollowUpStep.class, Restrictions.eq("organization.id", 2202L)).get(0);
		step.setTime(CalendarHelper.increaseDays(today, -10));
		dao.saveOrUpdate(step);
		Training current = training(22020L, org, 301L, today);
		training(22021L, org, 300L, CalendarHelper.increaseDays(CalendarHelper.firstDayOfThisQuarter(), -30));
		// Two students born 1 January 1950 on today's training (the month is 0-based), which the
		// risk-training job must flag by age.
		for (long tsid = 22022L; tsid <= 22023L; tsid++) {
			TrainingStudent student = new TrainingStudent();
			student.setTsid(tsid);
			student.setTrainingId(22020L);
			student.setBirth(CalendarHelper.createDate(1950, 0, 1));
			student.setCreateTime(today);
			dao.saveOrUpdate(student);
		}
		// a new organization whose one training starts today with no students yet
		training(22050L, organization(2203L), 300L, today);
		// A task still pending from yesterday, which the cancel job must cancel and report to its
		// inspector with the task number.
		InspectionTask pending = task(timeRule(22030L, current, CalendarHelper.yesterday(), "10:00", "12:00"), inspector, null, InspectionTaskStatus.PENDING);
		// An inspected task today; it supplies the last inspect date, the season count of 1 and
		// the month's inspected count of 1.
		task(timeRule(22040L, current, today, "10:00", "12:00"), inspector, null, InspectionTaskStatus.INSPECTED);
		AppConfig appConfig = appConfig();
		// Lists 1 to 4 all go to one address and list 5 to another, so each reminder is looked up
		// by address.
		appConfig.setEmailList1("lead@ims.test");
		appConfig.setEmailList2("lead@ims.test");
		appConfig.setEmailList3("lead@ims.test");
		appConfig.setEmailList4("lead@ims.test");
		appConfig.setEmailList5("sup7@ims.test");
		tester.getService(AppConfigService.class).saveOrUpdateAppConfig(appConfig);
		commit();

		// The jobs are called directly in the thread, one after another, with no scheduler
		// involved; the single commit afterwards makes their writes visible to the checks.
		quartz.calculateOrgDailyWeightOfYesterday();
		quartz.cancelPendingInspectionTaskBeforeToday();
		quartz.setFollowUpStatusAsOverdue();
		quartz.calculateRiskTraining();
		quartz.calculateOrgWithRiskTrainingType();
		quartz.calculateOrgLastInspectDate();
		quartz.calculateOrganizationWeight();
		quartz.calculateOrganizationQuarterGrade();
		quartz.updateLastFollowUpStepInspectionTaskNumAndStatus();
		quartz.calculateSeasonInspectNum();
		commit();

		OrgDailyWeight daily = list(OrgDailyWeight.class, Restrictions.eq("organization.id", 2202L), Restrictions.eq("date", CalendarHelper.yesterday())).get(0);
		assertEquals(Integer.valueOf(20), daily.getWeight());
		assertEquals(InspectionTaskStatus.CANCELLED, dao.findById(InspectionTask.class, pending.getId()).getStatus());
		assertEquals(Arrays.asList("沒有填寫未執行原因提醒 " + StringHelper.format(today)), mails("weight1@ims.test", 2));
		assertTrue(mailLog("weight1@ims.test", "沒有填寫未執行原因提醒").getMailContent().contains(pending.getNo()));
		assertTrue(mailLog("lead@ims.test", "逾期仍未處理提醒").getMailContent().contains(violation.getId().toString()));
		assertEquals(FollowUpStatus.OVERDUE, dao.findById(Organization.class, 2201L).getFollowUpStatus());
		assertTrue(mailLog("sup7@ims.test", "持發監察系統：未跟進提醒").getMailContent().contains("中心2201(O2201)的權重值為210"));
		RiskTraining risk = list(RiskTraining.class, Restrictions.eq("trainingId", 22020L)).get(0);
		assertTrue(risk.getAge());
		assertTrue(list(RiskTraining.class, Restrictions.eq("trainingId", 22050L)).isEmpty());
		assertTrue(dao.findById(Organization.class, 2203L).getTrainingTypeRisk());
		org = dao.findById(Organization.class, 2202L);
		assertTrue(org.getTrainingTypeRisk());
		assertEquals(today, org.getLastInspectDate());
		assertEquals(Integer.valueOf(1), org.getSeasonInspectNum());
		assertEquals(Integer.valueOf(1), org.getFollowUpInspectionTaskNum());
		// monthOfToday() is 0-based, so 1 is added to match the stored month.
		OrganizationMonthlyWeight monthly = list(OrganizationMonthlyWeight.class, Restrictions.eq("organization.id", 2202L),
				Restrictions.eq("year", CalendarHelper.yearOfToday()), Restrictions.eq("month", CalendarHelper.monthOfToday() + 1)).get(0);
		assertEquals(Integer.valueOf(1), monthly.getInspected());
		// Exactly one quarter-grade row and one grade row must exist for the organization after
		// the jobs run.
		assertEquals(1, list(OrganizationQuarterGrade.class, Restrictions.eq("organization.id", 2202L)).size());
		assertEquals(1, list(OrganizationGrade.class, Restrictions.eq("organization.id", 2202L)).size());
	}

	@Test
	public void dataAnalysis() {
		// Five synced organizations, each starting at weight 20; only 2211 gets training and
		// registration data.
		for (long id = 2211L; id <= 2215L; id++) {
			organization(id);
		}
		OrgHasTraining hasTraining = new OrgHasTraining();
		hasTraining.setId(2211L);
		dao.saveOrUpdate(hasTraining);
		// First day of last month, with the month passed 0-based like monthOfToday().
		Date lastMonth = CalendarHelper.createDate(CalendarHelper.yearOfToday(), CalendarHelper.monthOfToday() - 1, 1);
		StudentReg reg = new StudentReg();
		reg.setId(22110L);
		reg.setOrgId(2211L);
		reg.setYear(CalendarHelper.getYear(lastMonth));
		// StudentReg stores the month 1-based, hence the +1.
		reg.setMonth(CalendarHelper.getMonth(lastMonth) + 1);
		reg.setNumReg(999);
		dao.saveOrUpdate(reg);
		commit();

		quartz.calculateMonthlyDataAnalysis();
		commit();

		// Picks the analysis record for 2211: item 3 with a difference of 10, stamped with the
		// current month (1-based).
		OrgWeightChangeRecord record = list(OrgWeightChangeRecord.class, Restrictions.eq("organization.id", 2211L), Restrictions.eq("recordType", RecordType.ANALISYS)).get(0);
		assertEquals(Integer.valueOf(3), record.getItem());
		assertEquals(Integer.valueOf(10), record.getDiff());
		assertEquals(Integer.valueOf(CalendarHelper.monthOfToday() + 1), record.getMonth());
		Organization org = dao.findById(Organization.class, 2211L);
		// 30 is the starting weight of 20 plus the analysis difference of 10, which lands the
		// organization at medium risk with a pending follow-up.
		assertEquals(Integer.valueOf(30), org.getWeight());
		assertEquals(RiskLevel.MEDIUM, org.getRiskLevel());
		assertEquals(FollowUpStatus.PENDING, org.getFollowUpStatus());
	}

	@Test
	public void cleanUp() throws Exception {
		// a course with its only lesson today, and a student who paid
		if (dao.findById(Questionnaire.class, 1L).getId() == null) {
			Questionnaire questionnaire = new Questionnaire();
			questionnaire.setName("課程問卷");
			questionnaire.setType(QuestionnaireType.COURSE);
			dao.saveOrUpdate(questionnaire);
		}
		// A training whose only lesson is today 18:00–20:00, with one paying student who has a
		// phone number; the questionnaire job must create an answer and an SMS for that student.
		Training training = training(22300L, organization(2231L), 301L, today);
		timeRule(22310L, training, today, "18:00", "20:00");
		TrainingStudent student = new TrainingStudent();
		student.setTsid(22320L);
		student.setTrainingId(22300L);
		student.setVmount(new BigDecimal("500"));
		student.setTel("66123456");
		dao.saveOrUpdate(student);
		// an inspector's app session expired yesterday, another invalid since a hundred days
		Inspector inspector = inspector("CLEAN1", false);
		// One valid session expired yesterday, which must become INVALID, and one invalid for a
		// hundred days, which must be deleted.
		InspectorClientSession expired = session(inspector, CalendarHelper.yesterday(), TokenStatus.VALID);
		InspectorClientSession outdated = session(inspector, CalendarHelper.increaseDays(today, -100), TokenStatus.INVALID);
		// a temporary file of yesterday and one of now, a batch report folder of ten days ago and one of now
		TempFile oldFile = tempFile(CalendarHelper.yesterday()), newFile = tempFile(new Date());
		// The report folder comes from the app.report.folder system property; the two batch
		// folders are created inside it.
		File reports = new File(System.getProperty("app.report.folder"));
		File oldBatch = new File(reports, "old-batch"), newBatch = new File(reports, "new-batch");
		oldBatch.mkdirs();
		newBatch.mkdirs();
		// Only the old folder's modification time is moved back ten days; the new one keeps the
		// current time and must survive.
		oldBatch.setLastModified(CalendarHelper.increaseDays(today, -10).getTime());
		commit();

		quartz.createQuestionnaireAnswerOfToday();
		quartz.invalidateExpiredInspectorClientSession();
		quartz.deleteOutdatedInspectorClientSession();
		tester.getService(AppService.class).deleteTempFileBeforeToday();
		quartz.deleteOutdatedBatchReport();
		commit();

		Answer answer = list(Answer.class, Restrictions.eq("tsid", 22320L)).get(0);
		assertEquals("O2231", answer.getOrgCode());
		// The answer must stay valid until 30 days after today.
		assertEquals(CalendarHelper.increaseDays(today, 30), answer.getValidTime());
		QaMessage message = list(QaMessage.class, Restrictions.eq("tel", "66123456")).get(0);
		assertTrue(message.getSms().contains(answer.getCode()));
		assertEquals(TokenStatus.INVALID, dao.findById(InspectorClientSession.class, expired.getId()).getStatus());
		// A deleted row reads back with a null id, as does the yesterday temp file below.
		assertNull(dao.findById(InspectorClientSession.class, outdated.getId()).getId());
		assertNull(dao.findById(TempFile.class, oldFile.getId()).getId());
		assertNotNull(dao.findById(TempFile.class, newFile.getId()).getId());
		assertFalse(oldBatch.exists());
		assertTrue(newBatch.exists());
	}

	private static InspectorClientSession session(Inspector inspector, Date validTime, TokenStatus status) {
		InspectorClientSession session = new InspectorClientSession();
		session.setInspectorId(inspector.getId());
		session.setToken("T" + validTime.getTime());
		session.setValidTime(validTime);
		session.setStatus(status);
		dao.saveOrUpdate(session);
		return session;
	}

	private static TempFile tempFile(Date time) {
		TempFile file = new TempFile();
		file.setFilename("A1.xls");
		file.setTime(time);
		dao.saveOrUpdate(file);
		return file;
	}

	@Test
	public void autoAssignShift() {
		// an organization of medium risk with a lesson tomorrow 10:00-12:00, a staff and a hired inspector free 09:00-13:00
		Organization org = organization(2241L);
		// Weight 50 is what places the organization at the medium risk named above.
		org.setWeight(50);
		dao.saveOrUpdate(org);
		TimeRule rule = timeRule(22410L, training(22400L, org, 301L, today), tomorrow, "10:00", "12:00");
		Inspector staff = inspector("AUTO1", true), hired = inspector("AUTO2", false);
		for (Inspector inspector : Arrays.asList(staff, hired)) {
			WorkingTime time = new WorkingTime();
			time.setInspector(inspector);
			time.setBeginTime(CalendarHelper.increaseHours(tomorrow, 9));
			time.setEndTime(CalendarHelper.increaseHours(tomorrow, 13));
			// Both availability windows are marked AUTO, which the auto-assign job uses; the
			// switch in AppConfig is turned on below.
			time.setMethod(InspectionShiftMethod.AUTO);
			dao.saveOrUpdate(time);
		}
		AppConfig appConfig = appConfig();
		appConfig.setOpenAutoAssignShift(YesOrNo.Y);
		tester.getService(AppConfigService.class).saveOrUpdateAppConfig(appConfig);
		commit();

		quartz.autoAssignShiftForTomorrow();
		commit();

		InspectionTask task = list(InspectionTask.class, Restrictions.eq("timeRule.id", 22410L)).get(0);
		InspectionShift shift = task.getInspectionShift();
		assertEquals(InspectionShiftMethod.AUTO, shift.getMethod());
		// Compared as sets, so either inspector may be the first or the second in the shift.
		assertEquals(new HashSet<Long>(Arrays.asList(staff.getId(), hired.getId())), new HashSet<Long>(Arrays.asList(shift.getInspectorId(), shift.getInspector2Id())));
		// The shift starts at 09:00, the start of both inspectors' availability.
		assertEquals(CalendarHelper.increaseHours(tomorrow, 9), shift.getBeginTime());
		// 620 minutes is 10:20, twenty minutes after the lesson begins at 10:00 (600 minutes).
		assertEquals(CalendarHelper.increaseMinutes(tomorrow, 620), task.getPlanTime());
		// Exactly one auto-assignment run must be recorded for tomorrow.
		assertEquals(1, list(ScheduleJobRecord.class, Restrictions.eq("date", tomorrow), Restrictions.eq("category", "assignShift")).size());
	}

	@Test
	public void synchronisesAndHandlesNewOrganizations() {
		// a new organization and a new employee in the public views, a leaver left in T_STAFF, a staff inspector whose e-mail changed
		PvOrganization newOrg = new PvOrganization();
		newOrg.setId(2251L);
		newOrg.setOcode("O2251");
		newOrg.setName("新中心");
		newOrg.setType(new OrganizationType("A"));
		newOrg.setActive(OrganizationActive.Y);
		newOrg.setAllowP4(true);
		dao.saveOrUpdate(newOrg);
		PvEmployee employee = new PvEmployee();
		employee.setId("E2251");
		employee.setLoginId("SYNC1");
		employee.setChiName("新同事");
		employee.setEmail("sync1@ims.test");
		dao.saveOrUpdate(employee);
		// Employee E2259 has no public-view counterpart, and after synchronising it must be gone.
		Employee leaver = new Employee();
		leaver.setId("E2259");
		leaver.setFlag(1);
		dao.saveOrUpdate(leaver);
		Staff staff = new Staff();
		staff.setId("S2251");
		staff.setLoginId("SYNC2");
		staff.setEmail("sync2.new@ims.test");
		dao.saveOrUpdate(staff);
		Inspector inspector = inspector("SYNC2", true);
		inspector.setStaffId("S2251");
		dao.saveOrUpdate(inspector);
		commit();

		pv.updateOrganizationFromPublicView();
		pv.updateEmployeeFromPublicView();
		pv.updateInspectorEmail();
		commit();
		// Runs after the sync has committed, so the new organization is already there; it must
		// give that organization grade type NONE for the year and the quarter.
		quartz.handleNewOrganization();
		commit();

		Organization org = dao.findById(Organization.class, 2251L);
		assertEquals("新中心", org.getName());
		assertEquals(Integer.valueOf(20), org.getWeight());
		assertEquals("sync1@ims.test", list(Employee.class, Restrictions.eq("id", "E2251")).get(0).getEmail());
		assertTrue(list(Employee.class, Restrictions.eq("id", "E2259")).isEmpty());
		assertEquals("sync2.new@ims.test", dao.findById(Inspector.class, inspector.getId()).getEmail());
		assertEquals(GradeType.NONE, list(OrganizationGrade.class, Restrictions.eq("organization.id", 2251L)).get(0).getType());
		assertEquals(GradeType.NONE, list(OrganizationQuarterGrade.class, Restrictions.eq("organization.id", 2251L)).get(0).getType());
	}

	@Test
	public void notifiesAndUpdatesInspectionTasks() throws Exception {
		// a shift tomorrow afternoon of a staff and a hired inspector, with a task whose lesson has since moved
		Inspector staff = inspector("NOTE1", true), hired = inspector("NOTE2", false);
		InspectionShift shift = new InspectionShift();
		shift.setInspector(staff);
		shift.setInspector2(hired);
		shift.setBeginTime(CalendarHelper.increaseHours(tomorrow, 14));
		shift.setEndTime(CalendarHelper.increaseHours(tomorrow, 18));
		shift.setMethod(InspectionShiftMethod.MANUAL);
		dao.saveOrUpdate(shift);
		// The lesson runs 15:00–17:00 tomorrow, inside the 14:00–18:00 shift.
		TimeRule rule = timeRule(22610L, training(22600L, organization(2261L), 301L, today), tomorrow, "15:00", "17:00");
		InspectionTask task = task(rule, staff, shift.getId(), InspectionTaskStatus.PENDING);
		// Flushing writes the task and rule first; the native update then changes the stored begin
		// time to 15:30 without touching the entities held in the session.
		dao.flush();
		dao.executeUpdateNativeSQL("update PV_IMS_TIME_RULE set BEGIN_TIME = '15:30' where ID = 22610");
		commit();

		// The notice is sent before updateInspectionTask runs, and the checks below look for
		// 15:00, the time the task was created with.
		quartz.sendInspectionTaskNotice();
		quartz.updateInspectionTask();
		commit();

		String subject = StringHelper.formatChinese(tomorrow) + " 巡查任務通知";
		// Each inspector gets exactly one notice with that subject; the 2 is the total number of
		// deliveries to wait for, one per inspector.
		assertEquals(Arrays.asList(subject), mails("note1@ims.test", 2));
		assertEquals(Arrays.asList(subject), mails("note2@ims.test", 2));
		String content = mailLog("note1@ims.test", subject).getMailContent();
		// The staff inspector's notice must name the staff inspector, the 15:00 time and the hired
		// inspector; the hired inspector's notice must name both inspectors.
		assertTrue(content, content.contains("督察NOTE1") && content.contains("15:00") && content.contains("購買服務人員 督察NOTE2"));
		content = mailLog("note2@ims.test", subject).getMailContent();
		assertTrue(content, content.contains("督察NOTE2") && content.contains(" 督察NOTE1"));
		// updateInspectionTask must copy the lesson's new begin time, 15:30, into the task.
		assertEquals("15:30", dao.findById(InspectionTask.class, task.getId()).getBeginTimeRule());
	}
}
