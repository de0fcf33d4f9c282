/*
 * Drives the inspection-task pages end to end through Tapestry's PageTester, against data seeded
 * once for the class and with a GreenMail SMTP server catching the mail the application sends. The
 * start method builds one organization, one training, two inspectors, 21 tasks, two live-record
 * rows and one violation, commits them and signs in as a supervisor. It keeps four task ids in
 * static fields so that most tests act on a task of their own. Tests reach pages by URI or by
 * following hrefs found in rendered pages, post forms through submit, and read mail bodies and
 * downloaded PDFs back as text to check what was saved.
 */
package one.widebox.dsejims;

import static one.widebox.dsejims.PageTests.href;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskLiveRecord;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.MonitoringCategory;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.entities.enums.FollowResults;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.dsejims.services.ViolationService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.InternalConstants;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.test.PageTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A supervisor finds, creates and opens inspection tasks, records their violations and how they are dealt with, and prints their record */
public class InspectionTaskTest {
	/**
	 * Content of the uploaded image; the opens test fetches the served preview and compares it
	 * with these bytes one by one.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };
	private static PageTester tester;
	private static GreenMail greenMail;
	/**
	 * Id of the single seeded violation, placed in the URIs of the violation-creation steps.
	 */
	private static Long violationId;
	/**
	 * Ids of tasks K021, K019, K018 and K017, in that order; each is seeded into the state its
	 * test needs, as the branches of the start loop show.
	 */
	private static Long listed, inspected, dealt, printed;
	/**
	 * Formatted the way the date fields expect; K021 is dated today, so a TODAY to TODAY range
	 * selects it.
	 */
	private static final String TODAY = StringHelper.format(CalendarHelper.today());

	@BeforeClass
	public static void start() throws Exception {
		// Binding port 0 asks the system for a free port. The socket closes at the end of the try
		// so GreenMail can bind that port, and the port is published as a system property before
		// the PageTester starts.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("app.smtp.port", String.valueOf(socket.getLocalPort()));
		}
		// A null bind address goes to GreenMail's ServerSetup; only SMTP is served.
		greenMail = new GreenMail(new ServerSetup(Integer.getInteger("app.smtp.port"), null, ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp", PageTests.ServletRequestModule.class,
				PageTests.UploadModule.class);
		Dao dao = tester.getService(Dao.class);
		OrganizationType type = new OrganizationType();
		type.setId("A");
		type.setName("補習社");
		dao.saveOrUpdate(type);
		PvOrganization pv = new PvOrganization();
		pv.setId(200L);
		pv.setOcode("O200");
		pv.setName("晨曦中心");
		pv.setType(type);
		pv.setActive(OrganizationActive.Y);
		pv.setAllowP4(true);
		pv.setContactEmail("centre@example.org");
		dao.saveOrUpdate(pv);
		// The organization is first saved as a public-view row; the synchronize call is expected
		// to produce the Organization with the same id 200, which the next line loads.
		tester.getService(PvSynchronizeService.class).updateOrganizationFromPublicView();
		Organization organization = dao.findById(Organization.class, 200L);
		Training training = new Training(300L);
		training.setTrainingNo("T300");
		training.setTrainingName("珠心算");
		training.setOrganization(organization);
		dao.saveOrUpdate(training);
		Inspector chan = inspector("CHAN 陳督導", "陳督導");
		Inspector lee = inspector("LEE 李督導", "李督導");
		Date today = CalendarHelper.today();
		// Sized 22 so that slot i holds task Ki for i from 1 to 21; slot 0 stays null.
		Long[] ids = new Long[22];
		for (int i = 1; i <= 21; i++) {
			InspectionTask task = new InspectionTask();
			task.setNo(String.format("K%03d", i));
			task.setType(InspectionTaskType.COURSE);
			task.setVersion(InspectionVersion.V1);
			task.setStatus(InspectionTaskStatus.PENDING);
			// Dates run from today minus 20 days for K001 up to today for K021, so only K021 falls
			// inside a one-day range on TODAY.
			task.setDate(CalendarHelper.increaseDays(today, i - 21));
			task.setPlanTime(task.getDate());
			task.setOrganization(organization);
			task.setTraining(training);
			// Only K021 gets the second inspector and no second inspector, so the search on that
			// inspector finds K021 and not K020.
			task.setInspector(i == 21 ? lee : chan);
			task.setInspector2(i == 21 ? null : chan);
			// K017 is flagged as having an official letter; it becomes printed.
			if (i == 17) {
				task.setHasOL(true);
			}
			// K018 is already inspected, has both violation flags and an archive result; it
			// becomes dealt.
			if (i == 18) {
				task.setStatus(InspectionTaskStatus.INSPECTED);
				task.setHasViolation(true);
				task.setHasFinalViolation(true);
				task.setResults(FollowResults.ARCHIVE.toString());
			}
			// K019 is the only V2 task, which matches the V2 live records attached to it below.
			if (i == 19) {
				task.setVersion(InspectionVersion.V2);
				task.setStatus(InspectionTaskStatus.INSPECTED);
				task.setHasViolation(true);
			}
			if (i == 21) {
				task.setStatus(InspectionTaskStatus.FINISHED);
			}
			dao.saveOrUpdate(task);
			ids[i] = task.getId();
		}
		listed = ids[21];
		inspected = ids[19];
		dealt = ids[18];
		printed = ids[17];
		// Adds live records 116 and 117 with index 16 and 17, and links each to K019 with answer
		// 1. Their option text is what the opens test looks for on the task page.
		for (long i = 16; i <= 17; i++) {
			LiveRecord liveRecord = new LiveRecord(100 + i);
			liveRecord.setIdx((int) i);
			liveRecord.setName("第" + i + "項");
			liveRecord.setType(InspectionTaskType.COURSE);
			liveRecord.setVersion(InspectionVersion.V2);
			liveRecord.setStep(LiveRecord.STEP_2);
			liveRecord.setStatus(DataStatus.VALID);
			liveRecord.setOption1("已改善");
			liveRecord.setOption2("未改善");
			dao.saveOrUpdate(liveRecord);
			InspectionTaskLiveRecord record = new InspectionTaskLiveRecord();
			record.setInspectionTaskId(inspected);
			record.setLiveRecordId(liveRecord.getId());
			record.setIdx((int) i);
			record.setName(liveRecord.getName());
			record.setAnswerNum(1);
			dao.saveOrUpdate(record);
		}
		MonitoringCategory category = new MonitoringCategory(MonitoringCategory.TYPE_1);
		category.setName("課程");
		dao.saveOrUpdate(category);
		Violation violation = new Violation();
		violation.setSeq(1);
		violation.setNum("1");
		violation.setName("未有張貼課程資料");
		violation.setRegulation("第5條");
		dao.saveOrUpdate(violation);
		violationId = violation.getId();
		// Commits the seeded rows so the page requests that follow can read them.
		tester.getService(HibernateSessionManager.class).commit();
		PageTests.signIn(tester, "SUP14", UserType.SUPERVISOR);
	}

	/**
	 * The login id is the text before the first space of info, so "LEE 李督導" gives LEE.
	 */
	private static Inspector inspector(String info, String name) {
		Inspector inspector = new Inspector();
		// If info had no space, split would return the whole string as the login id.
		inspector.setLoginId(info.split(" ")[0]);
		inspector.setName(name);
		inspector.setInspectorInfo(info);
		tester.getService(Dao.class).saveOrUpdate(inspector);
		return inspector;
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
		greenMail.stop();
	}

	private static TestableResponse open(String uri) {
		return PageTests.open(tester, uri);
	}

	/**
	 * Fields alternate name and value, so ("search", "no", "K019") posts {no=K019}; an odd count
	 * throws on fields[i + 1].
	 */
	private static Document submit(Document page, String submitId, String... fields) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			values.put(fields[i], fields[i + 1]);
		}
		TestableResponse response = tester.clickSubmitAndReturnResponse(page.getElementById(submitId), values);
		// a refused form renders its page in the same request, bypassing activation: the test request keeps that mark
		tester.getService(TestableRequest.class).setAttribute(InternalConstants.BYPASS_ACTIVATION, null);
		// a page that turns its persisted tab back redirects to itself once
		if (response.getRenderedDocument() == null) {
			// A redirect is followed once, and the page it leads to is returned.
			response = open(response.getRedirectURL());
		}
		return response.getRenderedDocument();
	}

	/**
	 * A text part returns its content. Any other part is cast to Multipart and the text of its
	 * body parts is joined recursively, in order.
	 */
	private static String text(Part part) throws Exception {
		if (part.isMimeType("text/*")) {
			return (String) part.getContent();
		}
		String text = "";
		Multipart multipart = (Multipart) part.getContent();
		for (int i = 0; i < multipart.getCount(); i++) {
			text += text(multipart.getBodyPart(i));
		}
		return text;
	}

	/**
	 * Only page 1 of the PDF is extracted; every assertion on a download reads that page.
	 */
	private static String pdf(byte[] binary) throws Exception {
		return new PdfTextExtractor(new PdfReader(binary)).getTextFromPage(1);
	}

	@Test
	public void findsTasksPagesAndDownloadsTheirRecord() throws Exception {
		// Clear runs first so criteria kept from an earlier search don't narrow this one.
		Document page = submit(open("/inspectiontasklisting").getRenderedDocument(), "clear");
		page = submit(page, "search", "organizationOcode", "O200");
		assertTrue(page.toString().contains("K021"));
		assertFalse(page.toString().contains("K001"));
		// K021 is on the first page of the O200 results but K001 is not, so reaching K001 takes
		// the grid's page-2 link.
		assertTrue(open(href(page, "grid.pager/2")).getRenderedDocument().toString().contains("K001"));

		// All five filters together leave only K021, the one task of that inspector, finished, and
		// dated today.
		page = submit(page, "search", "organizationOcode", "O200", "inspectorInfo", "李督導", "status", "FINISHED",
				"beginDate", TODAY, "endDate", TODAY);
		assertTrue(page.toString().contains("K021"));
		assertFalse(page.toString().contains("K020"));
		// The download link carries K021's id; the PDF must name both the organization and the
		// training.
		String record = pdf(PageTests.download(tester, href(page, "download/" + listed)));
		assertTrue(record, record.contains("晨曦中心") && record.contains("珠心算"));
	}

	@Test
	public void createsAnOtherTaskForAnOrganization() {
		Document page = submit(open("/selectorganization").getRenderedDocument(), "search", "ocode", "O200");
		page = open(href(page, "createinspectiontask/200")).getRenderedDocument();
		assertTrue(page.toString().contains("晨曦中心"));

		// Date, training and time rule are enough to save; the next page shows the task with the
		// 其他 type and the 09:30 ~ 11:00 time range.
		page = submit(page, "save", "date", TODAY, "trainingId", "300", "beginTimeRule", "09:30", "endTimeRule", "11:00");
		assertTrue(page.toString().contains("基本資料"));
		assertTrue(page.toString().contains("其他"));
		assertTrue(page.toString().contains("珠心算"));
		assertTrue(page.toString().contains("09:30 ~ 11:00"));

		// an other task has no live-record rows: neither its page nor its organization's tab offers the A1, which can't print
		assertFalse(page.toString().contains("basicinfo.download"));
		page = open("/organizationdetails/200").getRenderedDocument();
		page = open(href(page, "switchcategory/inspectionTask")).getRenderedDocument();
		assertTrue(page.toString().contains(">其他</span>"));
		// The tempered pattern checks that no download appears after the 其他 label before that
		// row's closing tr.
		assertFalse(Pattern.compile(">其他</span>((?!</tr>).)*download", Pattern.DOTALL).matcher(page.toString()).find());
	}

	@Test
	public void opensATaskWithItsStepsFilesAndFollowResults() throws Exception {
		Document page = open("/inspectiontaskdetails/" + inspected + "/basicInfo").getRenderedDocument();
		assertTrue(page.toString().contains("珠心算"));
		assertTrue(page.toString().contains("已改善"));
		// The checkbox posted as on must come back checked after the save.
		page = submit(page, "saveStep", "submitStep2", "on");
		assertTrue(page.getElementById("submitStep2").getAttribute("checked") != null);

		page = open(href(page, "uploadinspectiontaskfile/" + inspected)).getRenderedDocument();
		// Set before the submit so the upload module hands this file to the form.
		PageTests.UploadModule.file = new PageTests.Upload("門口.png", "image/png", PNG);
		page = submit(page, "save", "type", "PHOTO", "remark", "門口");
		assertTrue(page.toString().contains("門口.png"));
		// Captures the src of the preview image, whose path holds photo, K019's id and a numeric
		// file id.
		Matcher preview = Pattern.compile("src=\"([^\"]*photo/" + inspected + "/\\d+[^\"]*)\"").matcher(page.toString());
		assertTrue(preview.find());
		// The href is HTML-escaped in the page, so &amp; is turned back into & before fetching.
		assertArrayEquals(PNG, PageTests.download(tester, preview.group(1).replace("&amp;", "&")));

		page = open(href(page, "switchcategory/inspectionViolation")).getRenderedDocument();
		// After archive and refer are saved, the listing's result column for K019 reads 存檔,轉介.
		page = submit(page, "saveResults", "archive", "on", "refer", "on");
		assertTrue(page.getElementById("refer").getAttribute("checked") != null);
		page = submit(submit(open("/inspectiontasklisting").getRenderedDocument(), "clear"), "search", "no", "K019");
		assertTrue(page.toString().contains("存檔,轉介"));
	}

	@Test
	public void recordsViolationsAndMailsTheirNotice() throws Exception {
		Document page = open("/inspectiontaskdetails/" + listed + "/basicInfo").getRenderedDocument();
		// Setting both violation flags on K021 comes before the violation tab steps that follow.
		page = submit(page, "saveFollowUp", "hasViolation", "on", "hasFinalViolation", "on");
		page = open(href(page, "switchcategory/inspectionViolation")).getRenderedDocument();
		page = submit(page, "saveResults", "writtenReminder", "on");

		page = open(href(page, "createinspectionviolationstepone/" + listed + "/false")).getRenderedDocument();
		page = open(href(page, "createinspectionviolationsteptwo/" + listed + "/" + violationId + "/false")).getRenderedDocument();
		// The first save has no handler or remark and still shows the violation's name; the second
		// adds them, and the remark then appears.
		page = submit(page, "save", "violationCategory", "CATEGORY1", "method_0", "WRITTEN_NOTICE", "date", TODAY);
		assertTrue(page.toString().contains("未有張貼課程資料"));
		page = submit(page, "save", "violationCategory", "CATEGORY1", "method_0", "WRITTEN_NOTICE", "date", TODAY,
				"handler", "SUP14", "remark", "門外沒有課程資料");
		assertTrue(page.toString().contains("門外沒有課程資料"));

		// the listing's send link is switched off (isShowSend answers false): its handler's call
		ViolationService violationService = tester.getService(ViolationService.class);
		// Calls the service directly with K021's violations selected by YesOrNo.N, which is the
		// call the send link's handler makes.
		violationService.send(violationService.listNormalViolationByInspectionTaskId(listed, YesOrNo.N));
		page = open("/inspectiontaskdetails/" + listed + "/inspectionViolation").getRenderedDocument();
		// Waits up to 10 seconds for one message before reading the first one received.
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("巡查任務違規情況提示", mail.getSubject());
		assertEquals("centre@example.org", mail.getAllRecipients()[0].toString());
		String text = text(mail);
		// The body must list the violation with its num and name as "1. " plus the name, and give
		// its regulation.
		assertTrue(text, text.contains("晨曦中心") && text.contains("1. 未有張貼課程資料") && text.contains("第5條"));

		// Repeats the two-step creation on the final-violation pages, this time with penalties as
		// the method.
		page = open(href(page, "createinspectionviolationfinalstepone/" + listed)).getRenderedDocument();
		page = open(href(page, "createinspectionviolationfinalsteptwo/" + listed + "/" + violationId)).getRenderedDocument();
		page = submit(page, "save", "violationCategory", "CATEGORY1", "method_0", "PENALTIES", "date", TODAY);
		assertTrue(page.toString().contains("最終違規項目"));
		page = submit(page, "save", "violationCategory", "CATEGORY1", "method_0", "PENALTIES", "date", TODAY,
				"handler", "SUP14", "fileNo", "F-1");
		// The file number saved with the final violation must show again in its field.
		assertEquals("F-1", page.getElementById("fileNo").getAttribute("value"));
	}

	@Test
	public void recordsHowAViolationIsDealtWith() {
		Document page = open("/inspectiontaskdetails/" + dealt + "/inspectionViolation").getRenderedDocument();
		// Opens the form for a new deal-with record on K018's ordinary violations.
		page = open(href(page, "violationdealwithdetails/" + dealt + "/\\$N/false")).getRenderedDocument();
		page = submit(page, "save", "date", TODAY, "handler", "SUP14", "approveRight", "科長", "remark", "已致電");
		assertTrue(page.toString().contains("科長"));

		// Captures the path of the record just saved; group 1 is its numeric id.
		Matcher edit = Pattern.compile("violationdealwithdetails/" + dealt + "/(\\d+)/false").matcher(page.toString());
		assertTrue(edit.find());
		// The whole match is a relative path, so a slash is put in front to open the record for
		// editing.
		page = open("/" + edit.group()).getRenderedDocument();
		page = submit(page, "save", "date", TODAY, "handler", "SUP14", "approveRight", "科長", "remark", "已覆函");
		assertTrue(page.toString().contains("已覆函"));
		page = open("/" + edit.group()).getRenderedDocument();
		// Deleting by K018's id and the record id removes the edited remark from the page.
		page = open(href(page, "delete/" + dealt + "/" + edit.group(1))).getRenderedDocument();
		assertFalse(page.toString().contains("已覆函"));

		// The final deal-with record is saved through its own page and shows the approver entered.
		page = open(href(page, "violationdealwithfinaldetails/" + dealt)).getRenderedDocument();
		page = submit(page, "save", "date", TODAY, "handler", "SUP14", "approveRight", "處長", "remark", "罰款");
		assertTrue(page.toString().contains("處長"));
	}

	@Test
	public void printsTheRecordAndOfficialLetterFromTheTaskAndTheOrganization() throws Exception {
		Document page = open("/inspectiontaskdetails/" + printed + "/officialLetter").getRenderedDocument();
		// Saves the official-letter fields on K017 before any printing, since the record PDF must
		// show them.
		page = submit(page, "saveOfficialLetter", "sendDateOL", TODAY, "handlerOL", "陳主任", "numOL", "OL-017");
		page = open(href(page, "switchcategory/basicInfo")).getRenderedDocument();

		// The filled record must carry the task number, letter number and handler, and no leftover
		// referTypeAP text.
		String record = pdf(PageTests.download(tester, href(page, "basicinfo.download")));
		assertTrue(record, record.contains("K017") && record.contains("OL-017") && record.contains("陳主任"));
		assertFalse(record, record.contains("referTypeAP"));
		// The second download is a blank form: it names the task and organization but not the
		// letter number.
		String blank = pdf(PageTests.download(tester, href(page, "basicinfo.download2")));
		assertTrue(blank.contains("K017") && blank.contains("晨曦中心"));
		assertFalse(blank.contains("OL-017"));

		page = open("/organizationdetails/200").getRenderedDocument();
		page = open(href(page, "switchcategory/inspectionTask")).getRenderedDocument();
		// The organization's task tab offers the same record for K017, and it too holds the letter
		// number.
		assertTrue(pdf(PageTests.download(tester, href(page, "orginspectiontasklisting.download/" + printed))).contains("OL-017"));
	}

	@Test
	public void refusesIncompleteInput() {
		Document page = open("/createinspectiontask/200").getRenderedDocument();
		// Saving a new task without a date is refused with the required-value message.
		assertTrue(submit(page, "save", "beginTimeRule", "09:30").toString().contains("You must provide a value for 日期."));

		page = open("/uploadinspectiontaskfile/" + inspected).getRenderedDocument();
		// No file gives 請選擇檔案; a plain-text file given as a photo gives 只可上載圖片.
		PageTests.UploadModule.file = null;
		assertTrue(submit(page, "save", "type", "PHOTO").toString().contains("請選擇檔案"));
		PageTests.UploadModule.file = new PageTests.Upload("名單.txt", "text/plain", "名單".getBytes());
		assertTrue(submit(page, "save", "type", "PHOTO").toString().contains("只可上載圖片"));

		// The violation step refuses a save that has category and method but no date.
		page = open("/createinspectionviolationsteptwo/" + inspected + "/" + violationId + "/false").getRenderedDocument();
		assertTrue(submit(page, "save", "violationCategory", "CATEGORY1", "method_0", "WRITTEN_NOTICE").toString()
				.contains("You must provide a value for 日期."));

		page = open("/inspectiontaskdetails/" + dealt + "/inspectionViolation").getRenderedDocument();
		// Ticking showO makes 其他措施 required, so a save without it is refused.
		assertTrue(submit(page, "saveResultsFinal", "showO", "on").toString().contains("You must provide a value for 其他措施."));
	}
}
