/*
 * Drives the inspector mobile API end to end through a PageTester. start builds one organization
 * with a location, room, training, two time rules, live-record questions and attendance rows,
 * commits them, then creates four inspection tasks through InspectionService and stores a photo
 * file for one. Each test logs in through the login API for a token and calls other API names with
 * JSON bodies, reading the answer's code and data. The static task ids are shared by all tests,
 * and some tests change the tasks they use. Checks on the organization pages rely on the
 * supervisor sign-in done at the end of start.
 */
package one.widebox.dsejims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Base64;
import java.util.Date;


import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.entities.enums.Gender;
import one.widebox.dsejims.entities.enums.InspectionTaskFileType;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.UserStatus;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.immutable.OrgStudentAttend;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationRoom;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.entities.immutable.TrainingStudentAttend;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.oss.OssService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.test.PageTester;
import org.hibernate.criterion.Restrictions;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The inspector's mobile app calls api/UserApi (POST, JSON body) and fetches a task's files through Images */
public class UserApiTest {
	/**
	 * Bytes used both as the stored photo and as every uploaded file; the upload test compares the
	 * downloaded bytes with this array.
	 */
	private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
	private static PageTester tester;
	/**
	 * Ids of the four tasks made in start: three planned for today on rule 7300, and cancelledTask
	 * a week later on rule 7301, so a list of today's tasks has three entries.
	 */
	private static Long listedTask, filledTask, signedTask, cancelledTask;

	@BeforeClass
	public static void start() throws Exception {
		// ServletRequestModule is the class whose static method and body fields send fills before
		// each request.
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp", PageTests.ServletRequestModule.class);
		Dao dao = tester.getService(Dao.class);
		// The two active inspectors become inspector and inspector2 of every task; the disabled
		// GONE1 is only there for the refused login.
		Long inspector = inspector(dao, "APP1", "陳督察", UserStatus.NORMAL), inspector2 = inspector(dao, "APP2", "李督察", UserStatus.NORMAL);
		inspector(dao, "GONE1", "何督察", UserStatus.DISABLED);
		OrganizationType type = new OrganizationType();
		type.setId("A");
		type.setName("補習社");
		dao.saveOrUpdate(type);
		PvOrganization pv = new PvOrganization();
		pv.setId(700L);
		pv.setOcode("O700");
		pv.setName("晨曦中心");
		pv.setType(type);
		pv.setActive(OrganizationActive.Y);
		pv.setAllowP4(true);
		dao.saveOrUpdate(pv);
		// Runs after the PvOrganization is saved and before Organization 700, which the location
		// is attached to, is loaded below.
		tester.getService(PvSynchronizeService.class).updateOrganizationFromPublicView();
		OrganizationLocation location = new OrganizationLocation(7000L);
		location.setOrganization(dao.findById(Organization.class, 700L));
		location.setName("晨曦總校");
		location.setAddr("南灣大馬路7號");
		dao.saveOrUpdate(location);
		OrganizationRoom room = new OrganizationRoom(7100L);
		room.setOrganizationLocation(location);
		room.setName("201室");
		dao.saveOrUpdate(room);
		Training training = new Training(7200L);
		training.setTrainingNo("T7200");
		training.setOrganization(location.getOrganization());
		training.setTrainingName("珠心算初班");
		dao.saveOrUpdate(training);
		Date today = CalendarHelper.today();
		// Both rules run 10:00 to 12:00 in room 201; later is seven days after today, which keeps
		// its task out of today's list.
		TimeRule rule = timeRule(dao, 7300L, training, room, today), later = timeRule(dao, 7301L, training, room, CalendarHelper.increaseDays(today, 7));
		TrainingRuleAttend ruleAttend = new TrainingRuleAttend();
		ruleAttend.setTrainingId(7200L);
		ruleAttend.setRuleId(7300L);
		ruleAttend.setNumM(1);
		dao.saveOrUpdate(ruleAttend);
		// Two COURSE questions of version V2, one per step, each with two options weighted 0 and
		// 5; 101 and 116 are the lrId values the tests look rows up by.
		liveRecord(dao, 101L, 1, LiveRecord.STEP_1, "導師有否在場", "有", "沒有");
		liveRecord(dao, 116L, 2, LiveRecord.STEP_2, "學員人數與名單相符", "相符", "不符");
		TrainingStudentAttend attend = new TrainingStudentAttend();
		attend.setId("U7200");
		attend.setTrainingId(7200L);
		// idNo2 holds the same value as the idNo of the OrgStudentAttend row below.
		attend.setIdNo("1234567(8)");
		attend.setIdNo2("12345678");
		attend.setGender(Gender.F);
		attend.setNameChi("陳小美");
		attend.setAttendDate(today);
		attend.setInTime(CalendarHelper.increaseHours(today, 10));
		dao.saveOrUpdate(attend);
		OrgStudentAttend orgAttend = new OrgStudentAttend();
		orgAttend.setId(7200L);
		orgAttend.setOcode("O700");
		orgAttend.setIdNo("12345678");
		// 570 minutes after midnight is 09:30 today, the time listTrainingStudentAttend is
		// expected to report.
		orgAttend.setAttendDate(CalendarHelper.increaseMinutes(today, 570));
		dao.saveOrUpdate(orgAttend);
		// Commits the fixture before InspectionService builds tasks from it.
		tester.getService(HibernateSessionManager.class).commit();

		InspectionService inspectionService = tester.getService(InspectionService.class);
		Date planTime = CalendarHelper.increaseHours(today, 10);
		// Three tasks share rule 7300 and a plan time of 10:00 today.
		listedTask = inspectionService.createInspectionTask(rule, planTime, inspector, inspector2, null);
		filledTask = inspectionService.createInspectionTask(rule, planTime, inspector, inspector2, null);
		signedTask = inspectionService.createInspectionTask(rule, planTime, inspector, inspector2, null);
		cancelledTask = inspectionService.createInspectionTask(later, CalendarHelper.increaseHours(later.getDate(), 10), inspector, inspector2, null);
		InspectionTaskFile photo = new InspectionTaskFile();
		photo.setInspectionTaskId(listedTask);
		photo.setType(InspectionTaskFileType.PHOTO);
		photo.setFilename("photo.png");
		// OssService.write stores the bytes and returns the path kept on the file row.
		photo.setFilePath(tester.getService(OssService.class).write(PHOTO, "photo.png"));
		dao.saveOrUpdate(photo);
		// Commits the tasks and the photo row before any test runs.
		tester.getService(HibernateSessionManager.class).commit();
		// Signs in a supervisor for the organization pages that inspectionTaskTab opens.
		PageTests.signIn(tester, "SUP21", UserType.SUPERVISOR);
	}

	/**
	 * Saves a staff inspector with the given login and status and returns the id the save assigns.
	 */
	private static Long inspector(Dao dao, String loginId, String name, UserStatus status) {
		Inspector inspector = new Inspector();
		inspector.setLoginId(loginId);
		inspector.setName(name);
		inspector.setStaff(true);
		inspector.setStatus(status);
		dao.saveOrUpdate(inspector);
		return inspector.getId();
	}

	private static TimeRule timeRule(Dao dao, Long id, Training training, OrganizationRoom room, Date date) {
		TimeRule rule = new TimeRule(id);
		rule.setTraining(training);
		rule.setRoom(room);
		rule.setDate(date);
		rule.setBeginTime("10:00");
		rule.setEndTime("12:00");
		dao.saveOrUpdate(rule);
		return rule;
	}

	private static void liveRecord(Dao dao, Long id, Integer idx, Integer step, String name, String option1, String option2) {
		LiveRecord record = new LiveRecord(id);
		record.setIdx(idx);
		record.setName(name);
		record.setType(InspectionTaskType.COURSE);
		record.setStatus(DataStatus.VALID);
		record.setVersion(InspectionVersion.V2);
		record.setStep(step);
		record.setOptionNum(2);
		record.setOption1(option1);
		record.setWeight1(0);
		record.setOption2(option2);
		record.setWeight2(5);
		dao.saveOrUpdate(record);
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
	}

	/** What the app sends: POST /api/userapi?apiname=...&token=...&deviceid=...&app=... with a JSON body */
	private static JsonObject send(String method, String query, String json) {
		// These static fields are read when the request is served, so they must be set before each
		// open; the next send overwrites them.
		PageTests.ServletRequestModule.method = method;
		PageTests.ServletRequestModule.body = json;
		// The page output is parsed as one JSON object; every answer has a code, and the
		// successful ones used here a data object.
		return JsonParser.parseString(PageTests.open(tester, "/api/userapi?" + query).getOutput()).getAsJsonObject();
	}

	private static JsonObject call(String apiName, String token, String json) {
		// Adds the fixed device id D1 and app 500 to every authenticated call.
		return send("POST", "apiname=" + apiName + "&token=" + token + "&deviceid=D1&app=500", json);
	}

	private static int code(JsonObject answer) {
		return answer.get("code").getAsInt();
	}

	private static String login(String loginId) {
		// Logs in with deviceid and app but no token and returns data.token.
		return send("POST", "apiname=login&deviceid=D1&app=500", "{\"loginId\":\"" + loginId + "\",\"password\":\"CHANGE_ME_PASSWORD\"}")
				.getAsJsonObject("data").get("token").getAsString();
	}

	private static JsonObject find(String token, Long taskId) {
		return call("findInspectionTask", token, "{\"inspectionTaskId\":" + taskId + "}").getAsJsonObject("data");
	}

	/** The task's own row for the live record lrId (its liveRecordId is what the app answers with) */
	private static JsonObject liveRecord(JsonObject task, long lrId) {
		// Rows are matched by lrId, the question's id, while their liveRecordId is the per-task id
		// the update calls need.
		for (JsonElement record : task.getAsJsonArray("liveRecordResponseDtos")) {
			if (record.getAsJsonObject().get("lrId").getAsLong() == lrId) {
				return record.getAsJsonObject();
			}
		}
		// An absent row fails the test with the missing lrId in the message.
		throw new AssertionError("no live record " + lrId);
	}

	private static String inspectionTaskTab() {
		// Opens organization 700's details, follows the link to its inspection-task category and
		// returns that page's rendered HTML, where tests look for task status text.
		Document page = PageTests.open(tester, "/organizationdetails/700").getRenderedDocument();
		return PageTests.open(tester, PageTests.href(page, "switchcategory/inspectionTask")).getRenderedDocument().toString();
	}

	@Test
	public void inspectorLogsInWithTheCheckedPasswordAndLogsOut() {
		// A wrong password answers 9001, and a disabled inspector with the right password 9002.
		assertEquals(9001, code(send("POST", "apiname=login", "{\"loginId\":\"APP1\",\"password\":\"secret\"}")));
		assertEquals(9002, code(send("POST", "apiname=login", "{\"loginId\":\"GONE1\",\"password\":\"CHANGE_ME_PASSWORD\"}")));

		// A login without the app parameter still answers the profile with name and token.
		JsonObject profile = send("POST", "apiname=login&deviceid=D1", "{\"loginId\":\"APP1\",\"password\":\"CHANGE_ME_PASSWORD\"}").getAsJsonObject("data");
		assertEquals("陳督察", profile.get("name").getAsString());
		String token = profile.get("token").getAsString();
		assertEquals(0, code(call("listTimeRule", token, "{\"trainingId\":7200}")));

		assertEquals(0, code(call("logout", token, "{}")));
		// After logout the same token is refused with 5001, the code an expired session also gets.
		assertEquals(5001, code(call("listTimeRule", token, "{\"trainingId\":7200}")));
	}

	@Test
	public void listsAndFindsTheInspectorsTasksOfADate() {
		String token = login("APP1");
		// %tF formats the current date as year-month-day, the day start planned the three tasks
		// on.
		JsonArray tasks = call("listInspectionTask", token, "{\"date\":\"" + String.format("%tF", new Date()) + "\"}")
				.getAsJsonObject("data").getAsJsonArray("inspectionTaskResponseDtos");
		assertEquals(3, tasks.size());

		JsonObject task = find(token, listedTask);
		assertEquals("晨曦中心", task.get("organizationName").getAsString());
		assertEquals("珠心算初班", task.get("courseTitle").getAsString());
		assertEquals("沒有", liveRecord(task, 101L).get("option2").getAsString());
		assertEquals(LiveRecord.STEP_2.intValue(), liveRecord(task, 116L).get("step").getAsInt());
		JsonObject file = task.getAsJsonArray("inspectionTaskFileResponseDtos").get(0).getAsJsonObject();
		assertEquals("photo.png", file.get("filename").getAsString());
		// File paths handed to the app end with the caller's token as their query.
		assertTrue(file.get("filePath").getAsString().endsWith("?token=" + token));
	}

	@Test
	public void fillsInTheTaskAndItsLiveRecords() {
		String token = login("APP1");
		JsonObject task = find(token, filledTask);
		// The app answers questions by liveRecordId, so both ids are read from the task before
		// updating.
		long first = liveRecord(task, 101L).get("liveRecordId").getAsLong(), step2 = liveRecord(task, 116L).get("liveRecordId").getAsLong();

		// The main update answers record 101 with answerNum 2 and free text; record 116 is
		// answered by the step-2 call next.
		assertEquals(0, code(call("updateInspectionTask", token, "{\"inspectionTaskId\":" + filledTask + ",\"situation\":\"USUAL_OFFICE\","
				+ "\"beginArrivalTime\":\"10:05\",\"studentNum\":12,\"teacherName\":\"王老師\",\"remark\":\"一切正常\","
				+ "\"liveRecordRequestDtos\":[{\"liveRecordId\":" + first + ",\"idx\":1,\"answerNum\":2,\"answerOther\":\"遲到\"}]}")));
		assertEquals(0, code(call("updateStep2OfInspectionTask", token, "{\"inspectionTaskId\":" + filledTask
				+ ",\"liveRecordRequestDtos\":[{\"liveRecordId\":" + step2 + ",\"idx\":2,\"answerNum\":1}]}")));

		task = find(token, filledTask);
		assertEquals("10:05", task.get("beginArrivalTime").getAsString());
		assertEquals("王老師", task.get("teacherName").getAsString());
		assertEquals("一切正常", task.get("remark").getAsString());
		assertEquals(2, liveRecord(task, 101L).get("answerNum").getAsInt());
		assertEquals("遲到", liveRecord(task, 101L).get("answerOther").getAsString());
		assertEquals(1, liveRecord(task, 116L).get("answerNum").getAsInt());
		// After the step-2 call the task reports submitStep2 as true.
		assertTrue(task.get("submitStep2").getAsBoolean());
	}

	@Test
	public void uploadsAFileThatImagesServesToTheToken() throws Exception {
		String token = login("APP1");
		// The file travels Base64-encoded inside the JSON body, with its type, name and remark.
		assertEquals(0, code(call("updateInspectionTaskFile", token, "{\"inspectionTaskId\":" + filledTask
				+ ",\"type\":\"PHOTO\",\"filename\":\"room.png\",\"remark\":\"課室\",\"file\":\"" + Base64.getEncoder().encodeToString(PHOTO) + "\"}")));

		String path = null;
		for (JsonElement file : find(token, filledTask).getAsJsonArray("inspectionTaskFileResponseDtos")) {
			if ("room.png".equals(file.getAsJsonObject().get("filename").getAsString())) {
				// Strips scheme and host so the path opens through the PageTester; if several rows
				// were named room.png, the last would win.
				path = file.getAsJsonObject().get("filePath").getAsString().replaceFirst("^https?://[^/]*", "");
			}
		}
		assertTrue(path, path.startsWith("/images/"));
		// With the right token in the path, Images returns exactly the uploaded bytes.
		assertArrayEquals(PHOTO, PageTests.download(tester, path));
		// With the token replaced, the same path answers 404.
		assertEquals(404, PageTests.open(tester, path.replace(token, "forged")).getStatus());
	}

	@Test
	public void completesTheTaskOnceAllHaveSigned() {
		String token = login("APP1");
		// Both reject-sign flags are set to Y; the status change is then refused with 7003 while
		// no signature file exists.
		assertEquals(0, code(call("updateInspectionTask", token, "{\"inspectionTaskId\":" + signedTask
				+ ",\"situation\":\"USUAL_OFFICE\",\"teacherRejectSign\":\"Y\",\"inspectorRejectSign\":\"Y\",\"liveRecordRequestDtos\":[]}")));
		assertEquals(7003, code(call("updateStatusOfInspectionTask", token, "{\"inspectionTaskId\":" + signedTask + "}")));

		// Uploads the two inspector signatures, after which the same status call succeeds.
		for (String type : new String[] { "INSPECTOR_SIGNATURE", "INSPECTOR2_SIGNATURE" }) {
			assertEquals(0, code(call("updateInspectionTaskFile", token, "{\"inspectionTaskId\":" + signedTask + ",\"type\":\"" + type
					+ "\",\"filename\":\"sign.png\",\"file\":\"" + Base64.getEncoder().encodeToString(PHOTO) + "\"}")));
		}
		assertEquals(0, code(call("updateStatusOfInspectionTask", token, "{\"inspectionTaskId\":" + signedTask + "}")));

		// The completed task reads INSPECTED, and the organization's inspection-task tab shows the
		// 待審批 text.
		assertEquals("INSPECTED", find(token, signedTask).get("status").getAsString());
		assertTrue(inspectionTaskTab().contains("待審批"));
	}

	@Test
	public void cancelsAPendingTaskOnlyOnce() {
		String token = login("APP1");
		assertEquals(0, code(call("cancelInspectionTask", token, "{\"inspectionTaskId\":" + cancelledTask + ",\"cancelRemark\":\"機構停課\"}")));
		// A second cancel of the same task answers 7001 and keeps the first remark, as the next
		// check shows.
		assertEquals(7001, code(call("cancelInspectionTask", token, "{\"inspectionTaskId\":" + cancelledTask + ",\"cancelRemark\":\"再取消\"}")));

		assertEquals("機構停課", find(token, cancelledTask).get("cancelRemark").getAsString());
		assertTrue(inspectionTaskTab().contains("已取消"));
	}

	@Test
	public void listsTheTimeRulesAndStudentAttendanceOfATraining() {
		String token = login("APP1");
		JsonArray rules = call("listTimeRule", token, "{\"trainingId\":7200}").getAsJsonObject("data").getAsJsonArray("timeRuleResponseDtos");
		// Both rules of training 7200 come back, 7300 first.
		assertEquals(2, rules.size());
		assertEquals(7300L, rules.get(0).getAsJsonObject().get("timeRuleId").getAsLong());
		// locationText joins the location's address with the room name in parentheses.
		assertEquals("南灣大馬路7號(201室)", rules.get(0).getAsJsonObject().get("locationText").getAsString());

		// Here the date carries a 00:00:00 time after the day.
		JsonArray students = call("listTrainingStudentAttend", token, "{\"trainingId\":7200,\"date\":\"" + String.format("%tF", new Date()) + " 00:00:00\"}")
				.getAsJsonObject("data").getAsJsonArray("trainingStudentAttendResponseDtos");
		assertEquals(1, students.size());
		assertEquals("陳小美", students.get(0).getAsJsonObject().get("nameChi").getAsString());
		// Matches the 09:30 of the OrgStudentAttend row rather than the 10:00 inTime saved on the
		// student's own row.
		assertEquals("09:30", students.get(0).getAsJsonObject().get("attends").getAsString());
	}

	@Test
	public void answersTheCodesOfRefusedRequests() {
		// Uses APP2, which no other test logs in as, since this test expires its session.
		String token = login("APP2");
		// A GET answers 4001, a POST without apiname 4002, an unknown apiname 4003 and a call
		// without token 4004.
		assertEquals(4001, code(send("GET", "apiname=listTimeRule&token=" + token, "")));
		assertEquals(4002, code(send("POST", "token=" + token, "{}")));
		assertEquals(4003, code(call("deleteInspectionTask", token, "{}")));
		assertEquals(4004, code(send("POST", "apiname=listTimeRule", "{\"trainingId\":7200}")));

		Dao dao = tester.getService(Dao.class);
		// Moves the session's validTime to yesterday and commits, after which the token answers
		// 5001 like a logged-out one.
		InspectorClientSession session = dao.find(InspectorClientSession.class, Arrays.asList(Restrictions.eq("token", token)));
		session.setValidTime(CalendarHelper.increaseDays(new Date(), -1));
		dao.saveOrUpdate(session);
		tester.getService(HibernateSessionManager.class).commit();
		assertEquals(5001, code(call("listTimeRule", token, "{\"trainingId\":7200}")));
	}
}
