/*
 * Runs the shift pages end to end through Tapestry's PageTester, with a GreenMail SMTP server on a
 * local port that receives the notices. start builds shared fixtures once: four inspectors,
 * working times, shifts, an organization with a location, a room, a training and two time rules,
 * and one inspection task. Each job uses its own day, so tests don't see one another's rows.
 * Helpers save entities through the Dao, submit forms by button id, find grid checkboxes by row
 * text and query the inspector completion. Sign-in happens once as a coordinator, and every test
 * runs in that session.
 */
package one.widebox.dsejims;

import static one.widebox.dsejims.PageTests.href;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import jxl.Sheet;
import jxl.Workbook;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.MailLog;
import one.widebox.dsejims.entities.Subdistrict;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationRoom;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.InternalConstants;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.internal.test.TestableResponseImpl;
import org.apache.tapestry5.ioc.ObjectCreator;
import org.apache.tapestry5.test.PageTester;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A coordinator plans inspection shifts from working times, fills them with inspection tasks and sends their notice */
public class InspectionShiftTest {
	/**
	 * GreenMail listens on this port, and start hands it to the app through the app.smtp.port
	 * property before the registry is built.
	 */
	private static final int SMTP_PORT = 3125;
	private static PageTester tester;
	private static GreenMail greenMail;
	/**
	 * The value app.smtp.port held before the tests; shutdown restores it, and null means the
	 * property was unset.
	 */
	private static String oldSmtpPort;
	private static Dao dao;
	private static Inspector wong, lee, chan, ho;
	// each job has its own day (a week ahead, so that shifts have not started)
	private static final Date DAY_CREATE = day(7), DAY_TASK = day(8), DAY_FIND = day(9), DAY_REPLACE = day(10),
			DAY_WORKING_TIME = day(11), DAY_REPEATED = day(12);
	/**
	 * Set in start: taskShiftId receives a task, emptyShiftId is deleted, and replaceShiftId has
	 * an inspector swapped.
	 */
	private static Long taskShiftId, emptyShiftId, replaceShiftId;

	/** The inspector completions answer only the browser's XHR requests: PageTester's requests to them are made XHR */
	public static class XhrModule {
		/**
		 * As a module's decorate method, this wraps the request in a proxy: isXHR answers true
		 * only for paths ending in :autocomplete, and every other method goes to the real request.
		 */
		public static TestableRequest decorateTestableRequest(final TestableRequest request) {
			return (TestableRequest) Proxy.newProxyInstance(TestableRequest.class.getClassLoader(), new Class<?>[] { TestableRequest.class },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							if (method.getName().equals("isXHR")) {
								return request.getPath().endsWith(":autocomplete");
							}
							return method.invoke(request, args);
						}
					});
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// setProperty returns the previous value, which is kept for shutdown.
		oldSmtpPort = System.setProperty("app.smtp.port", String.valueOf(SMTP_PORT));
		greenMail = new GreenMail(new ServerSetup(SMTP_PORT, "localhost", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// XhrModule is added to the app's modules; the registry starts here, after the SMTP
		// property is set.
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp", XhrModule.class);
		dao = tester.getService(Dao.class);
		// wong, chan and ho are staff and lee is not; sendsTheInspectionTaskNotice checks that the
		// mails describe lee differently.
		wong = inspector("INSW", "黃大文", true);
		lee = inspector("INSL", "李小明", false);
		chan = inspector("INSC", "陳志強", true);
		ho = inspector("INSH", "何美玲", true);
		workingTime(wong, DAY_CREATE, "10:00", "14:00");
		workingTime(lee, DAY_CREATE, "09:00", "13:00");
		// On DAY_REPEATED, wong already has a shift with chan from 11:00 to 12:00, so a new 10:00
		// to 13:00 shift for wong must be refused.
		workingTime(wong, DAY_REPEATED, "10:00", "14:00");
		workingTime(lee, DAY_REPEATED, "09:00", "13:00");
		shift(wong, chan, DAY_REPEATED, "11:00", "12:00");
		// ho's working time covers replaceShiftId's 10:00 to 12:00 exactly, so ho is offered as a
		// replacement for that shift.
		workingTime(ho, DAY_REPLACE, "10:00", "12:00");
		replaceShiftId = shift(wong, lee, DAY_REPLACE, "10:00", "12:00");
		// On DAY_TASK, the first shift covers the 10:30 time rule and receives a task; the 15:00
		// to 16:00 shift stays empty and is deleted.
		taskShiftId = shift(chan, lee, DAY_TASK, "10:00", "13:00");
		emptyShiftId = shift(wong, lee, DAY_TASK, "15:00", "16:00");

		OrganizationType type = new OrganizationType();
		type.setId("A");
		type.setName("補習社");
		dao.saveOrUpdate(type);
		PvOrganization pv = new PvOrganization();
		pv.setId(200L);
		pv.setOcode("O200");
		pv.setName("明日中心");
		pv.setType(type);
		pv.setActive(OrganizationActive.Y);
		pv.setAllowP4(true);
		dao.saveOrUpdate(pv);
		// Copies public-view organization 200 into Organization, which the location and the
		// training then look up with findById.
		tester.getService(PvSynchronizeService.class).updateOrganizationFromPublicView();
		Subdistrict subdistrict = new Subdistrict();
		subdistrict.setId("S01");
		subdistrict.setName("望德堂區");
		subdistrict.setDistrictId("D1");
		dao.saveOrUpdate(subdistrict);
		OrganizationLocation location = new OrganizationLocation(2000L);
		location.setOrganization(dao.findById(Organization.class, 200L));
		location.setName("明日總校");
		location.setSubdistrict(subdistrict);
		dao.saveOrUpdate(location);
		OrganizationRoom room = new OrganizationRoom(2001L);
		room.setOrganizationLocation(location);
		room.setName("R1");
		dao.saveOrUpdate(room);
		TrainingType trainingType = new TrainingType(1L);
		dao.saveOrUpdate(trainingType);
		Training training = new Training(3000L);
		training.setTrainingNo("T3000");
		training.setTrainingName("數學補習");
		training.setOrganization(dao.findById(Organization.class, 200L));
		training.setCert(CertYesOrNo.N);
		training.setNoStudentReg(12);
		training.setType(trainingType);
		training.setStatus(Training.STATUS_10);
		dao.saveOrUpdate(training);
		// Both rules run from 10:30 to 12:00, one on DAY_TASK and the other on DAY_FIND.
		timeRule(3001L, training, room, DAY_TASK);
		TimeRule findRule = timeRule(3002L, training, room, DAY_FIND);
		// Commits everything written so far before the shift and task below are made.
		tester.getService(HibernateSessionManager.class).commit();

		// The DAY_FIND shift, with its task planned at 10:45, serves both the search test and the
		// notice test.
		Long findShiftId = shift(wong, lee, DAY_FIND, "10:00", "13:00");
		tester.getService(InspectionService.class).createInspectionTask(findRule,
				StringHelper.parseTimeToOthers(DAY_FIND, "10:45"), wong.getId(), lee.getId(), findShiftId);
		tester.getService(HibernateSessionManager.class).commit();
		PageTests.signIn(tester, "COOR1", UserType.COORDINATOR);
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
		greenMail.stop();
		// Puts the property back as it was, clearing it when it was unset.
		if (oldSmtpPort == null) {
			System.clearProperty("app.smtp.port");
		} else {
			System.setProperty("app.smtp.port", oldSmtpPort);
		}
	}

	/**
	 * Counted from today, so the fixtures always lie in the future.
	 */
	private static Date day(int days) {
		return CalendarHelper.increaseDays(CalendarHelper.today(), days);
	}

	private static Inspector inspector(String loginId, String name, boolean staff) {
		Inspector inspector = new Inspector();
		inspector.setLoginId(loginId);
		inspector.setName(name);
		inspector.setStaff(staff);
		// Mail goes to the lower-cased login id at localhost: INSW gives insw@localhost, the key
		// the notice test looks up.
		inspector.setEmail(loginId.toLowerCase() + "@localhost");
		inspector.setInspectorInfo(loginId + " " + name);
		dao.saveOrUpdate(inspector);
		return inspector;
	}

	private static void workingTime(Inspector inspector, Date day, String begin, String end) {
		WorkingTime time = new WorkingTime();
		time.setInspector(inspector);
		time.setBeginTime(StringHelper.parseTimeToOthers(day, begin));
		time.setEndTime(StringHelper.parseTimeToOthers(day, end));
		time.setMethod(InspectionShiftMethod.MANUAL);
		dao.saveOrUpdate(time);
	}

	private static Long shift(Inspector inspector, Inspector inspector2, Date day, String begin, String end) {
		InspectionShift shift = new InspectionShift();
		shift.setInspector(inspector);
		shift.setInspector2(inspector2);
		shift.setBeginTime(StringHelper.parseTimeToOthers(day, begin));
		shift.setEndTime(StringHelper.parseTimeToOthers(day, end));
		shift.setMethod(InspectionShiftMethod.MANUAL);
		dao.saveOrUpdate(shift);
		// The id is read after saveOrUpdate, which assigns it.
		return shift.getId();
	}

	private static TimeRule timeRule(Long id, Training training, OrganizationRoom room, Date day) {
		TimeRule rule = new TimeRule(id);
		rule.setTraining(training);
		rule.setRoom(room);
		rule.setDate(day);
		rule.setBeginTime("10:30");
		rule.setEndTime("12:00");
		dao.saveOrUpdate(rule);
		return rule;
	}

	private static Document open(String uri) {
		return PageTests.open(tester, uri).getRenderedDocument();
	}

	/** The name of the checkbox in the grid row that shows the text */
	private static String checkboxOfRow(Document page, String text) {
		// Finds the first <tr> whose content holds the text, and the tempered dot never crosses a
		// </tr>. The text is used as a regular expression.
		Matcher row = Pattern.compile("<tr[^>]*>((?:(?!</tr>).)*" + text + "(?:(?!</tr>).)*)</tr>", Pattern.DOTALL).matcher(page.toString());
		assertTrue(text, row.find());
		// The name may come before or after the type attribute; whichever alternative matched
		// fills group 1 or group 2.
		Matcher checkbox = Pattern.compile("type=\"checkbox\"[^>]*name=\"([^\"]+)\"|name=\"([^\"]+)\"[^>]*type=\"checkbox\"").matcher(row.group(1));
		assertTrue(text, checkbox.find());
		return checkbox.group(1) != null ? checkbox.group(1) : checkbox.group(2);
	}

	/** What the inspector completion of the page's search field answers for the text typed */
	private static String complete(Document page, String typed) throws Exception {
		// Takes the completion URL from the page's initialisation script.
		Matcher url = Pattern.compile("\"url\" : \"([^\"]*:autocomplete)\"").matcher(page.toString());
		assertTrue(url.find());
		// the JSON goes through the response's print writer, which an earlier request has closed: give it a new one
		Object proxy = tester.getService(TestableResponse.class);
		// The service is a proxy: a field holding an ObjectCreator yields the real
		// TestableResponseImpl, whose printWriter is then set to null.
		for (Field field : proxy.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			if (field.get(proxy) instanceof ObjectCreator) {
				Field writer = TestableResponseImpl.class.getDeclaredField("printWriter");
				writer.setAccessible(true);
				writer.set(((ObjectCreator<?>) field.get(proxy)).createObject(), null);
			}
		}
		// The typed text goes into the query string unencoded; getOutput returns the JSON body.
		return PageTests.open(tester, url.group(1) + "?t:input=" + typed).getOutput();
	}

	private static String html(Part part) throws Exception {
		Object content = part.getContent();
		// Follows a multipart content into its first part until it reaches a non-multipart
		// content, whose text is returned.
		return content instanceof Multipart ? html(((Multipart) content).getBodyPart(0)) : content.toString();
	}

	private static Document submit(Document page, String submitId, Map<String, String> values) {
		// Fields are keyed by their form names; submitId is the id of the button that is clicked.
		Document result = tester.clickSubmit(page.getElementById(submitId), values);
		// a form with errors renders its page in the same request, setting a request attribute that skips the page's
		// activation: PageTester keeps request attributes from one request to the next, so clear it
		tester.getService(TestableRequest.class).setAttribute(InternalConstants.BYPASS_ACTIVATION, null);
		return result;
	}

	@Test
	public void findsShiftsAndDownloadsThem() throws Exception {
		Document page = tester.renderPage("inspectionshiftlisting");
		// Part of a name is enough: "李小" brings back "INSL 李小明".
		assertTrue(complete(page, "李小").contains("INSL 李小明"));

		Map<String, String> values = new HashMap<String, String>();
		values.put("inspectorInfo", "INSL 李小明");
		values.put("beginTime", StringHelper.format(DAY_FIND));
		values.put("endTime", StringHelper.format(DAY_FIND));
		page = submit(page, "search", values);
		// The search for lee on DAY_FIND alone leaves out lee's DAY_TASK shift.
		assertFalse(page.toString().contains(StringHelper.format(DAY_TASK)));
		page = open(href(page, "inspectionshiftdetails/\\d+"));
		assertTrue(page.toString().contains("INSW 黃大文"));

		// jxl reads cells as (column, row) from zero: row 1 holds the inspector, and row 5 holds
		// the first task with its 10:45 plan time, its organization and its status.
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(PageTests.download(tester, href(page, "download")))).getSheet(0);
		assertEquals("INSL 李小明", sheet.getCell(1, 1).getContents());
		assertEquals("10:45", sheet.getCell(1, 5).getContents());
		assertEquals("明日中心", sheet.getCell(3, 5).getContents());
		assertEquals("待巡查", sheet.getCell(18, 5).getContents());
	}

	@Test
	public void createsAShiftInThreeSteps() {
		Document page = stepTwo(DAY_CREATE);
		Map<String, String> values = new HashMap<String, String>();
		values.put(checkboxOfRow(page, "INSW 黃大文"), "on");
		values.put(checkboxOfRow(page, "INSL 李小明"), "on");
		// a working time entered meanwhile comes first on submit: the ticks stay with the rows they were on
		workingTime(chan, DAY_CREATE, "15:00", "17:00");
		// The ticks go out under the names read before chan's row was added.
		page = submit(page, "save", values);
		// Step two moves to step three, which shows the chosen working times.
		assertTrue(page.toString().contains("黃大文 10:00 ~ 14:00"));
		values.clear();
		values.put("beginTimeText", "10:00");
		values.put("endTimeText", "13:00");
		// Step three sets a time inside both working times, which overlap from 10:00 to 13:00, and
		// saves the shift.
		page = submit(page, "save", values);
		assertTrue(page.toString().contains(StringHelper.format(DAY_CREATE) + " 10:00 ~ 13:00"));
		assertTrue(page.toString().contains("INSL 李小明"));
	}

	@Test
	public void refusesTwoInspectorsOutOfOneAndAShiftThatRepeatsAnInspectors() {
		Document page = stepTwo(DAY_REPEATED);
		Map<String, String> values = new HashMap<String, String>();
		values.put(checkboxOfRow(page, "INSW 黃大文"), "on");
		// A single tick gives the error that asks for two working times.
		page = submit(page, "save", values);
		assertTrue(page.toString().contains("請選擇兩個工作時間。"));
		// values still holds wong's tick, so this submit sends both.
		values.put(checkboxOfRow(page, "INSL 李小明"), "on");
		page = submit(page, "save", values);
		values.clear();
		values.put("beginTimeText", "10:00");
		values.put("endTimeText", "13:00");
		page = submit(page, "save", values);
		// wong's 10:00 to 13:00 overlaps wong's 11:00 to 12:00 shift with chan, so the save is
		// refused.
		assertTrue(page.toString().contains("督導人員 黃大文 在此時間已有排更。"));
	}

	/**
	 * Step one takes only a date; next opens step two, which lists that day's working times.
	 */
	private Document stepTwo(Date day) {
		Document page = tester.renderPage("createinspectionshiftstepone");
		Map<String, String> values = new HashMap<String, String>();
		values.put("date", StringHelper.format(day));
		return submit(page, "next", values);
	}

	@Test
	public void createsInspectionTasksForAShiftAndDeletesAnEmptyShift() {
		Document page = open("/inspectionshiftdetails/" + taskShiftId);
		// To add tasks to taskShiftId: tick the T3000 training, go to the next step, then set a
		// plan time.
		page = open(href(page, "inspectionshifttasklisting.add/" + taskShiftId));
		Map<String, String> values = new HashMap<String, String>();
		values.put(checkboxOfRow(page, "T3000"), "on");
		page = submit(page, "next", values);
		values.clear();
		values.put("planTimeText", "10:40");
		page = submit(page, "save", values);
		assertTrue(page.toString().contains("明日中心"));
		List<InspectionTask> tasks = tester.getService(InspectionService.class).listInspectionTaskByShiftId(taskShiftId);
		assertEquals(1, tasks.size());
		assertEquals("10:40", tasks.get(0).getPlanTimeText());
		// The task takes the shift's second inspector, lee.
		assertEquals(lee.getId(), tasks.get(0).getInspector2Id());
		values.clear();
		// The edit form after the save names the field planTime, not planTimeText.
		values.put("planTime", "11:00");
		submit(page, "save", values);
		assertEquals("11:00", tester.getService(InspectionService.class).listInspectionTaskByShiftId(taskShiftId).get(0).getPlanTimeText());

		page = open("/inspectionshiftdetails/" + emptyShiftId);
		open(href(page, "delete/" + emptyShiftId));
		// A deleted shift comes back as an object with a null id, not as null.
		assertNull(tester.getService(InspectionService.class).findInspectionShift(emptyShiftId).getId());
	}

	@Test
	public void replacesAnInspectorOfAShift() {
		Document page = open("/inspectionshiftdetails/" + replaceShiftId);
		// replace2 lists the candidates, ho among them; choosing ho takes lee off the shift.
		page = open(href(page, "replace2/" + replaceShiftId));
		assertTrue(page.toString().contains("INSH 何美玲"));
		page = open(href(page, "replace/" + ho.getId()));
		assertTrue(page.toString().contains("INSH 何美玲"));
		assertFalse(page.toString().contains("INSL 李小明"));
	}

	@Test
	public void sendsTheInspectionTaskNotice() throws Exception {
		Document page = tester.renderPage("sendinspectiontasknotice");
		Map<String, String> values = new HashMap<String, String>();
		values.put("date", StringHelper.format(DAY_FIND));
		page = submit(page, "search", values);
		values.put(checkboxOfRow(page, "INSW 黃大文"), "on");
		// A shift added between search and send must not take wong's tick: only two mails, to wong
		// and lee, are expected and logged.
		shift(chan, ho, DAY_FIND, "14:00", "16:00");
		page = submit(page, "send", values);
		assertTrue(page.toString().contains("發送成功"));

		// Waits up to ten seconds for two mails to arrive.
		assertTrue(greenMail.waitForIncomingEmail(10000, 2));
		Map<String, String> mails = new HashMap<String, String>();
		for (MimeMessage message : greenMail.getReceivedMessages()) {
			// Each mail is keyed by its first recipient.
			mails.put(message.getAllRecipients()[0].toString(), html(message));
		}
		assertTrue(mails.get("insw@localhost").contains("10:45 開始執行巡查任務,同行人員:購買服務人員 李小明。"));
		assertTrue(mails.get("insw@localhost").contains("請登入持發監察系統"));
		assertTrue(mails.get("insl@localhost").contains("同行人員: 黃大文。"));
		assertTrue(mails.get("insl@localhost").contains("督導人員應用程式"));
		Session session = tester.getService(Session.class);
		// The mail logs may be written after the mails arrive, so this polls up to 50 times at 100
		// ms, five seconds in all.
		for (int i = 0; i < 50 && session.createCriteria(MailLog.class).list().size() < 2; i++) {
			Thread.sleep(100);
		}
		List<?> logs = session.createCriteria(MailLog.class).list();
		assertEquals(2, logs.size());
		assertTrue(((MailLog) logs.get(0)).getMailSubject().contains("巡查任務通知"));
	}

	@Test
	public void recordsEditsAndDeletesAWorkingTime() {
		Document page = tester.renderPage("workingtimedetails");
		Map<String, String> values = new HashMap<String, String>();
		values.put("inspectorInfo", "INSC 陳志強");
		values.put("date", StringHelper.format(DAY_WORKING_TIME));
		values.put("beginTimeText", "14:00");
		// An end before the begin is refused first.
		values.put("endTimeText", "10:00");
		values.put("workingTimeMethod", "MANUAL");
		page = submit(page, "save", values);
		assertTrue(page.toString().contains("開始時間須早於結束時間。"));
		// Only the begin time changes, so this save records 09:00 to 10:00.
		values.put("beginTimeText", "09:00");
		page = submit(page, "save", values);

		values.clear();
		// Search by name alone, without the login id.
		values.put("inspectorInfo", "陳志強");
		values.put("beginTime", StringHelper.format(DAY_WORKING_TIME));
		page = submit(page, "search", values);
		page = open(href(page, "workingtimedetails/\\d+"));
		values.clear();
		// Edits the record to run from 09:00 to 11:00.
		values.put("date", StringHelper.format(DAY_WORKING_TIME));
		values.put("beginTimeText", "09:00");
		values.put("endTimeText", "11:00");
		values.put("workingTimeMethod", "MANUAL");
		page = submit(page, "save", values);
		assertTrue(page.toString().contains(StringHelper.format(DAY_WORKING_TIME) + " 09:00 ~ 11:00"));

		// after a record was opened, the add link gives an empty form, and saving it makes a new row
		page = open(href(page, "workingtimedetails"));
		// The blank form has no delete link.
		assertFalse(page.toString().contains("delete/"));
		values.put("inspectorInfo", "INSC 陳志強");
		values.put("beginTimeText", "14:00");
		values.put("endTimeText", "15:00");
		// Saving the second record returns to the listing, which still shows the first record's
		// 09:00 ~ 11:00.
		page = submit(page, "save", values);
		assertTrue(page.toString().contains(StringHelper.format(DAY_WORKING_TIME) + " 09:00 ~ 11:00"));

		// The first details link is the 14:00 record: once it is deleted, no DAY_WORKING_TIME
		// entry at 14:00 is listed.
		page = open(href(page, "workingtimedetails/\\d+"));
		page = open(href(page, "delete/\\d+"));
		assertFalse(page.toString().contains(StringHelper.format(DAY_WORKING_TIME) + " 14:00"));
	}
}
