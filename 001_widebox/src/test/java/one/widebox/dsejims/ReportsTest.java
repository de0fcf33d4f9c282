/*
 * Checks each report on the Reports page, signed in as a supervisor, against a fixture built once
 * in start. The fixture holds two organizations with one training each, an inspector, inspection
 * tasks, a quarter grade, monthly weights, a violation, a file process and a weight change record.
 * Some tests submit a tab's export form and read the returned bytes as an Excel sheet or a PDF.
 * Others resubmit, poll the tab until a background file link appears, and download that file. The
 * rest call the ReportPrinter services and BatchReportService directly. The PageTester gets
 * PageTests.ServletRequestModule, so its requests have a servlet request with a session.
 */
package one.widebox.dsejims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import one.widebox.dsejims.entities.FileProcess;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.OrganizationMonthlyWeight;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.FileProcessType;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.OrganizationViolationMethod;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.Quarter;
import one.widebox.dsejims.entities.enums.QuarterSpecial;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.enums.ViolationCategory;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.dsejims.services.reports.BatchReportService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.test.PageTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A supervisor makes each report of the Reports page; the bound printers and the batch A1 export give their files */
public class ReportsTest {
	private static PageTester tester;

	/**
	 * createDate months count from zero: period() spans createDate(2026, 2, 1) to (2026, 2, 31),
	 * and the A13 title reads 2026-03-01~2026-03-31.
	 */
	private static final Date MARCH_10 = CalendarHelper.createDate(2026, 2, 10);

	@BeforeClass
	public static void start() throws Exception {
		// ServletRequestModule makes every request report the method it holds (POST by default)
		// and gives a servlet request whose session has an id.
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp", PageTests.ServletRequestModule.class);
		Dao dao = tester.getService(Dao.class);
		OrganizationType type = new OrganizationType();
		type.setId("A");
		type.setName("補習社");
		dao.saveOrUpdate(type);
		Organization dawn = organization(200L, "R200", "晨曦中心", type);
		Organization dusk = organization(201L, "R201", "暮色中心", type);
		TrainingType trainingType = new TrainingType();
		trainingType.setId(1L);
		trainingType.setChiName("語言");
		dao.saveOrUpdate(trainingType);
		Training math = training(300L, "T300", "數學班", dawn, trainingType);
		training(301L, "T301", "英文班", dusk, trainingType);
		Inspector inspector = new Inspector();
		inspector.setLoginId("INS1");
		inspector.setName("陳督導");
		dao.saveOrUpdate(inspector);

		// A finished V1 task on 10 March with a written reminder result. A7 is expected to show it
		// as Y and 書面提醒, and the cancelled IT-002 as N.
		InspectionTask done = task("IT-001", MARCH_10, InspectionTaskStatus.FINISHED, dawn, math, inspector);
		done.setVersion(InspectionVersion.V1);
		done.setResults("WRITTEN_REMINDER");
		done.setResultsReview("WRITTEN_REMINDER");
		InspectionTask cancelled = task("IT-002", CalendarHelper.createDate(2026, 2, 11), InspectionTaskStatus.CANCELLED, dawn, math, inspector);
		// The cancel remark is what A5 is expected to print for the cancelled task.
		cancelled.setCancelRemark("機構停課");

		OrganizationQuarterGrade grade = new OrganizationQuarterGrade();
		grade.setOrganization(dawn);
		grade.setYear(2026);
		grade.setMonth(1);
		// A second-grade quarter grade for the organization dawn with base inspection number 3,
		// which A5 shows.
		grade.setType(GradeType.SECOND);
		grade.setBaseInspectionNum(3);
		dao.saveOrUpdate(grade);
		// Months 2..4 (March to May, months counting from zero) get weight21 20, 30 and 40,
		// summing to 90, the numbers A9 prints for 2026 Q1. Planned is 1, 0, 0 and inspected is 1,
		// 1, 0.
		for (int month = 2; month <= 4; month++) {
			OrganizationMonthlyWeight weight = new OrganizationMonthlyWeight();
			weight.setOrganization(dawn);
			weight.setYear(2026);
			weight.setMonth(month);
			weight.setPlanned(month == 2 ? 1 : 0);
			weight.setInspected(month == 4 ? 0 : 1);
			weight.setWeight21(month * 10);
			dao.saveOrUpdate(weight);
		}

		OrganizationViolation violation = new OrganizationViolation();
		violation.setOrganization(dawn);
		// createDate(2025, 10, 20) is 20 November 2025, so A8's range 2025-11-01..2025-11-30 picks
		// up this violation.
		violation.setInspectionTask(task("IT-000", CalendarHelper.createDate(2025, 10, 20), InspectionTaskStatus.FINISHED, dawn, math, inspector));
		violation.setDate(CalendarHelper.createDate(2025, 10, 20));
		violation.setStatus(OrganizationViolationStatus.NORMAL);
		violation.setViolationCategory(ViolationCategory.CATEGORY1);
		violation.setMethod(OrganizationViolationMethod.WRITTEN_NOTICE);
		violation.setRemark("未張貼收費表");
		dao.saveOrUpdate(violation);

		FileProcess fileProcess = new FileProcess();
		fileProcess.setOrganization(dawn);
		fileProcess.setType(FileProcessType.PUNISHMEN);
		fileProcess.setDate(CalendarHelper.createDate(2026, 2, 12));
		dao.saveOrUpdate(fileProcess);

		// Balance 40 is the value B4 is expected to show, with the risk label 中風險.
		OrgWeightChangeRecord record = new OrgWeightChangeRecord();
		record.setOrganization(dawn);
		record.setTime(MARCH_10);
		record.setRecordType(RecordType.INSPECTION);
		record.setItem(3);
		record.setDiff(5);
		record.setBalance(40);
		record.setRemark("巡查加權");
		dao.saveOrUpdate(record);
		// One commit for the whole fixture, before the supervisor signs in through /sso.
		tester.getService(HibernateSessionManager.class).commit();
		PageTests.signIn(tester, "SUP2", UserType.SUPERVISOR);
	}

	/**
	 * Every organization gets weight 35, which A7 shows as "(35)", and grade type SECOND.
	 */
	private static Organization organization(Long id, String ocode, String name, OrganizationType type) {
		Organization organization = new Organization(id);
		organization.setOcode(ocode);
		organization.setName(name);
		organization.setType(type);
		organization.setActive(OrganizationActive.Y);
		organization.setAllowP4(true);
		organization.setGradeType(GradeType.SECOND);
		organization.setWeight(35);
		organization.setTel("28000" + id);
		tester.getService(Dao.class).saveOrUpdate(organization);
		return organization;
	}

	/**
	 * Runs from createDate(2026, 2, 1) to (2026, 3, 30), that is 1 March to 30 April, so it covers
	 * the March report ranges.
	 */
	private static Training training(Long id, String no, String name, Organization organization, TrainingType type) {
		Training training = new Training(id);
		training.setTrainingNo(no);
		training.setTrainingName(name);
		training.setOrganization(organization);
		training.setType(type);
		training.setStatus(Training.STATUS_10);
		training.setNoStudentReg(12);
		training.setStartDateReal(CalendarHelper.createDate(2026, 2, 1));
		training.setEndDateReal(CalendarHelper.createDate(2026, 3, 30));
		tester.getService(Dao.class).saveOrUpdate(training);
		return training;
	}

	/**
	 * All tasks here are COURSE tasks tied to one organization, training and inspector, saved at
	 * once.
	 */
	private static InspectionTask task(String no, Date date, InspectionTaskStatus status, Organization organization,
			Training training, Inspector inspector) {
		InspectionTask task = new InspectionTask();
		task.setNo(no);
		task.setDate(date);
		task.setStatus(status);
		task.setType(InspectionTaskType.COURSE);
		task.setOrganization(organization);
		task.setTraining(training);
		task.setInspector(inspector);
		tester.getService(Dao.class).saveOrUpdate(task);
		return task;
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
	}

	/**
	 * Renders the Reports page and follows its switchcategory link, as a user picking a tab would.
	 */
	private static Document tab(String category) {
		Document page = tester.renderPage("reports");
		return PageTests.open(tester, PageTests.href(page, "switchcategory/" + category)).getRenderedDocument();
	}

	/**
	 * Dates are strings as typed into the form fields, so an empty string means a field left
	 * blank.
	 */
	private static Map<String, String> dates(String beginDate, String endDate) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("beginDate", beginDate);
		values.put("endDate", endDate);
		return values;
	}

	/** The bytes a form answers (a printed file) */
	private static byte[] submit(Document page, Map<String, String> values) throws Exception {
		return PageTests.bytes(tester.clickSubmitAndReturnResponse(page.getElementById("export"), values));
	}

	private static Sheet sheet(byte[] data) throws Exception {
		return Workbook.getWorkbook(new ByteArrayInputStream(data)).getSheet(0);
	}

	/** A report made in the background: the user reloads the page until its file is listed, then downloads it */
	private static Sheet madeInBackground(String category) throws Exception {
		for (int i = 0; i < 100; i++) {
			Document page = tab(category);
			if (page.toString().contains(":download/")) {
				return sheet(PageTests.download(tester, PageTests.href(page, ":download/\\d+")));
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no file of " + category);
	}

	@Test
	public void makesA7InTheBackgroundAndRefusesAnEmptyDate() throws Exception {
		Document page = tab("report_A7");
		// A blank begin date is refused and the form re-renders with the message.
		page = tester.clickSubmit(page.getElementById("export"), dates("", "2026-03-31"));
		assertTrue(page.toString().contains("請輸入開始日期及結束日期。"));

		// The response is not read: the file is produced in the background and fetched by polling.
		tester.clickSubmit(page.getElementById("export"), dates("2026-03-01", "2026-03-31"));
		Sheet a7 = madeInBackground("report_A7");
		int row = a7.findCell("IT-001").getRow();
		assertEquals("晨曦中心", a7.getCell(3, row).getContents());
		assertEquals("(35)", a7.getCell(1, row).getContents());
		assertEquals("Y", a7.getCell(11, row).getContents());
		assertEquals("書面提醒", a7.getCell(12, row).getContents());
		assertEquals("N", a7.getCell(11, a7.findCell("IT-002").getRow()).getContents());
	}

	@Test
	public void downloadsA8() throws Exception {
		// The November range holds only the violation, so 2 rows are a header and one data row.
		Sheet a8 = sheet(submit(tab("report_A8"), dates("2025-11-01", "2025-11-30")));
		assertEquals(2, a8.getRows());
		assertEquals("R200", a8.getCell(2, 1).getContents());
		assertEquals("第一類", a8.getCell(6, 1).getContents());
		assertEquals("書面通知", a8.getCell(8, 1).getContents());
	}

	@Test
	public void downloadsA9AndRefusesWhenNoOrganizationMatches() throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		values.put("organizationNo", "R200");
		values.put("year", "2026");
		values.put("quarter", "ONE");
		// The A9 export is a PDF; only its first page's text is checked.
		String a9 = new PdfTextExtractor(new PdfReader(submit(tab("report_A9"), values))).getTextFromPage(1);
		assertTrue(a9, a9.contains("R200"));
		assertTrue(a9, a9.contains("2026年第一季"));
		// The weight21 values 20, 30 and 40 of the three months and their sum 90, from the loop in
		// start.
		assertTrue(a9, a9.contains("2.1 20 30 40 90"));

		// R999 matches no organization, so the form re-renders with a message instead of a file.
		values.put("organizationNo", "R999");
		Document page = tester.clickSubmit(tab("report_A9").getElementById("export"), values);
		assertTrue(page.toString().contains("沒有符合條件的機構。"));
	}

	@Test
	public void showsB1AndB3Counts() throws Exception {
		Document page = tab("report_B1");
		Map<String, String> values = dates("2026-03-01", "2026-03-31");
		page = tester.clickSubmit(page.getElementById("search"), values);
		// inspectionCount is expected to be 1 for March, although two tasks (one finished, one
		// cancelled) fall in that month.
		assertEquals("1", page.getElementById("inspectionCount").getChildMarkup().trim());

		page = tab("report_B3");
		// (?s) lets .* span line breaks in the markup, and \s* lets the cells hold surrounding
		// whitespace.
		assertTrue(page.toString().matches("(?s).*<td>\\s*1\\s*</td><td>\\s*0\\s*</td>.*"));
		assertTrue(page.toString().contains("R200"));
	}

	@Test
	public void downloadsB2() throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		values.put("year", "2026");
		values.put("month", "1");
		Sheet b2 = sheet(submit(tab("report_B2"), values));
		// Month "1" is shown as 01 in the title cell, matching the quarter grade saved with month
		// 1.
		assertEquals("(2026年01月)", b2.getCell(1, 6).getContents());
		assertEquals("1", b2.getCell(3, 9).getContents());
		int row = b2.findCell("R200").getRow();
		// The grade heading sits two rows above the organization's row.
		assertEquals("第二級機構", b2.getCell(1, row - 2).getContents());
		assertEquals("1", b2.getCell(6, row).getContents());
	}

	@Test
	public void makesB4InTheBackground() throws Exception {
		tester.clickSubmit(tab("report_B4").getElementById("export"), dates("2026-03-01", "2026-03-31"));
		Sheet b4 = madeInBackground("report_B4");
		assertEquals("R200", b4.getCell(1, 1).getContents());
		assertEquals("40", b4.getCell(5, 1).getContents());
		assertEquals("中風險", b4.getCell(6, 1).getContents());
	}

	/**
	 * Printers are looked up by service id because several services share the ReportPrinter
	 * interface.
	 */
	private static ReportPrinter printer(String id) {
		return tester.getRegistry().getService(id, ReportPrinter.class);
	}

	/**
	 * Builds a fresh condition each time, because callers add keys to it.
	 */
	private static ReportCondition period() {
		ReportCondition condition = new ReportCondition();
		condition.put("beginDate", CalendarHelper.createDate(2026, 2, 1));
		condition.put("endDate", CalendarHelper.createDate(2026, 2, 31));
		return condition;
	}

	@Test
	public void theBoundPrintersGiveTheirFiles() throws Exception {
		Sheet a3 = sheet(printer("printer_A3").exportByteArray(period()));
		int row = a3.findCell("IT-001").getRow();
		assertEquals("第二級", a3.getCell(14, row).getContents());
		assertEquals("2", a3.getCell(17, row).getContents());

		ReportCondition condition = period();
		// The fixture saves one inspector, so the first of the list is 陳督導.
		condition.put("inspectorId", tester.getService(Dao.class).list(Inspector.class).get(0).getId());
		Sheet a4 = sheet(printer("printer_A4").exportByteArray(condition));
		assertEquals("資料收集人員姓名：陳督導", a4.getCell(5, 1).getContents());
		assertEquals("R200", a4.getCell(2, a4.findCell("IT-001").getRow()).getContents());

		Sheet a5 = sheet(printer("printer_A5").exportByteArray(period()));
		assertEquals("機構停課", a5.getCell(13, 2).getContents());
		assertEquals("3", a5.getCell(17, 2).getContents());

		condition = new ReportCondition();
		condition.put("year", 2026);
		condition.put("quarter", QuarterSpecial.ONE);
		Sheet a6 = sheet(printer("printer_A6").exportByteArray(condition));
		assertEquals("R200", a6.getCell(1, 3).getContents());
		assertEquals("2", a6.getCell(6, 3).getContents());
		assertEquals("2", a6.getCell(8, 3).getContents());

		// put replaces the QuarterSpecial under the same key with a Quarter value, because A12
		// reads a Quarter where A6 reads a QuarterSpecial.
		condition.put("quarter", Quarter.ONE);
		Sheet a12 = sheet(printer("printer_A12").exportByteArray(condition));
		assertEquals("2026年第一季", a12.getCell(3, 3).getContents());
		assertEquals("R201", a12.getCell(1, 4).getContents());

		Sheet a13 = sheet(printer("printer_A13").exportByteArray(period()));
		assertEquals("未巡查的機構名單(2026-03-01~2026-03-31)", a13.getCell(1, 0).getContents());
		assertEquals(3, a13.getRows());
		assertEquals("T301", a13.getCell(3, 2).getContents());
	}

	/** Needs A1.jasper (Printer_A1's design, A1.jrxml) */
	@Test
	public void exportsA1InTheBackgroundAndKeepsTheFile() throws Exception {
		// Folder names are compared as strings with this start time, so batch folders from earlier
		// runs are skipped.
		String begun = StringHelper.formatReportTime(new Date());
		// The progress entry must exist before the export starts, because the loop below polls its
		// isUploading flag.
		UploadProgressCache.createUploadProgress("batch-test");
		tester.getService(BatchReportService.class).exportA1InBackground(CalendarHelper.createDate(2026, 2, 1),
				CalendarHelper.createDate(2026, 2, 31), "batch-test");
		// Waits up to 300 × 100 ms (about 30 seconds) while the export reports it is still
		// running.
		for (int i = 0; i < 300 && UploadProgressCache.getUploadProgress("batch-test").isUploading(); i++) {
			Thread.sleep(100);
		}
		// The folder comes from the app.report.folder system property; listFiles gives null if it
		// is missing, which the next assertion reports.
		File[] bulks = new File(System.getProperty("app.report.folder")).listFiles();
		assertNotNull("no batch folder", bulks);
		File pdf = null;
		for (File bulk : bulks) {
			// When several folders qualify, the last one listed that holds IT-001.pdf is kept.
			if (bulk.getName().compareTo(begun) >= 0 && new File(bulk, "IT-001.pdf").isFile()) {
				pdf = new File(bulk, "IT-001.pdf");
			}
		}
		assertNotNull("no IT-001.pdf", pdf);
		String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
		assertTrue(text, text.contains("IT-001"));
	}
}
