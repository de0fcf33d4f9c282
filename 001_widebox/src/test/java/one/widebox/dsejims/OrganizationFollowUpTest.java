/*
 * Drives the supervisor's organization pages through PageTester. start stores five public-view
 * organizations, synchronizes them into organizations, stores one violation type and signs in as a
 * supervisor. Each test uses its own organization, from 1301 to 1305, so their records never meet.
 * The tests reach pages through links on an organization's tabs, fill forms with submit and attach
 * files with upload. They then check the rendered HTML, the downloaded workbooks and files, or the
 * values a service returns.
 */
package one.widebox.dsejims;

import static one.widebox.dsejims.PageTests.href;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.InternalConstants;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.test.PageTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A supervisor records an organization's violations, quarter grades, weight changes, special cases and follow-ups */
public class OrganizationFollowUpTest {
	private static PageTester tester;
	private static Dao dao;
	/**
	 * The second step of creating a violation takes this id in its address.
	 */
	private static Long violationId;

	@BeforeClass
	public static void start() throws Exception {
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp", PageTests.ServletRequestModule.class,
				PageTests.UploadModule.class);
		dao = tester.getService(Dao.class);
		OrganizationType type = new OrganizationType();
		type.setId("A");
		type.setName("補習社");
		dao.saveOrUpdate(type);
		// Ids 1301 to 1305 with codes W1301 to W1305, one organization for each test.
		for (long id = 1301; id <= 1305; id++) {
			PvOrganization pv = new PvOrganization();
			pv.setId(id);
			pv.setOcode("W" + id);
			pv.setName("跟進中心" + id);
			pv.setType(type);
			pv.setActive(OrganizationActive.Y);
			pv.setAllowP4(true);
			dao.saveOrUpdate(pv);
		}
		Violation violation = new Violation();
		violation.setSeq(1);
		violation.setNum("5");
		violation.setName("未有張貼收費表");
		violation.setRegulation("第5條");
		dao.saveOrUpdate(violation);
		violationId = violation.getId();
		// Runs after the public-view rows are saved, because it copies them into the organizations
		// that the pages open.
		tester.getService(PvSynchronizeService.class).updateOrganizationFromPublicView();
		// Commits before sign-in so the page requests can read the fixtures.
		tester.getService(HibernateSessionManager.class).commit();
		PageTests.signIn(tester, "SUP13", UserType.SUPERVISOR);
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
	}

	private static Document open(String uri) {
		return PageTests.open(tester, uri).getRenderedDocument();
	}

	/** The organization's page with one tab shown */
	private static Document tab(long organizationId, String tab) {
		return open(href(open("/organizationdetails/" + organizationId), "switchcategory/" + tab));
	}

	/**
	 * Field names and values alternate in values; an odd count throws on the missing value.
	 */
	private static Document submit(Document page, String formId, String... values) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < values.length; i += 2) {
			map.put(values[i], values[i + 1]);
		}
		// as PageTests.open does: a refused form sets this attribute, which TestableRequest would keep
		tester.getService(TestableRequest.class).setAttribute(InternalConstants.BYPASS_ACTIVATION, null);
		return tester.submitForm(page.getElementById(formId), map);
	}

	/**
	 * The file is cleared in finally so that no later submit, in this test or another, sends it
	 * again.
	 */
	private static Document upload(Document page, String formId, String name, byte[] bytes) {
		PageTests.UploadModule.file = new PageTests.Upload(name, "application/octet-stream", bytes);
		try {
			return submit(page, formId);
		} finally {
			PageTests.UploadModule.file = null;
		}
	}

	@Test
	public void recordsEditsAndDeletesAViolation() {
		Document page = open(href(tab(1301, "organizationViolation"), "createorganizationviolationstepone/1301"));
		assertTrue(page.toString().contains("未有張貼收費表"));
		page = open(href(page, "createorganizationviolationsteptwo/1301/" + violationId));

		// An empty date is refused and nothing is stored, which shows as no details link for
		// organization 1301 on its violation tab.
		Document refused = submit(page, "detailsForm", "violationCategory", "CATEGORY1", "method_0", "WRITTEN_NOTICE", "date", "");
		assertTrue(refused.toString().contains("日期.</li>"));
		assertFalse(tab(1301, "organizationViolation").toString().contains("organizationviolationdetails/1301/"));

		// The page returned after the save shows the new record, so the next submit on it edits
		// that same record.
		page = submit(page, "detailsForm", "violationCategory", "CATEGORY1", "method_0", "WRITTEN_NOTICE", "date", "2026-11-02", "remark", "收費表");
		assertTrue(page.toString().contains("5. 未有張貼收費表"));
		page = submit(page, "detailsForm", "violationCategory", "CATEGORY2", "method_0", "PENALTIES", "date", "2026-11-03", "remark", "已罰款");
		assertTrue(page.toString().contains("已罰款"));
		// Deleting only marks the record: the tab still lists it with the deleted status, the
		// edited date and the second category.
		page = open(href(page, "delete/1301/\\d+"));
		assertTrue(page.toString().contains("已刪除"));

		String listing = tab(1301, "organizationViolation").toString();
		assertTrue(listing.contains("2026-11-03") && listing.contains("第二類") && listing.contains("已刪除"));
	}

	@Test
	public void uploadsQuarterGradesFromASheet() throws Exception {
		Document page = open(href(open("/organizationlisting"), "handleorganizationquartergrade"));
		Element downloadForm = page.getElementById("downloadForm");
		// The template is the download form's response; getCell takes the column first, so this is
		// the header in the third column of the first row.
		Sheet template = Workbook.getWorkbook(new ByteArrayInputStream(PageTests.bytes(tester.submitFormAndReturnResponse(downloadForm,
				new HashMap<String, String>())))).getSheet(0);
		assertEquals("機構編號", template.getCell(2, 0).getContents());

		// A text file is refused because it is not an Excel workbook.
		assertTrue(upload(page, "uploadForm", "grades.txt", "W1302 第三級".getBytes("UTF-8")).toString().contains("檔案不是Excel檔案"));

		ByteArrayOutputStream sheet = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(sheet);
		WritableSheet grades = book.createSheet("評級", 0);
		// A header row and one data row, in the template's column order: year, quarter month,
		// code, name, grade.
		String[][] rows = { { "年份", "季度月份", "機構編號", "機構名稱", "評級" }, { "2026", "10", "W1302", "跟進中心1302", "第三級" } };
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < rows[row].length; col++) {
				grades.addCell(new Label(col, row, rows[row][col]));
			}
		}
		book.write();
		book.close();
		// The upload only shows the rows for review; submitting the grid form starts the save.
		page = upload(page, "uploadForm", "grades.xls", sheet.toByteArray());
		assertTrue(page.toString().contains("跟進中心1302") && page.toString().contains("第三級"));

		page = submit(page, "gridForm");
		// The save runs apart from the request, so the loop waits for the progress entry to stop
		// uploading, for at most 100 polls of 100 ms each, about ten seconds.
		for (int i = 0; i < 100 && UploadProgressCache.getUploadProgress("page-tests").isUploading(); i++) {
			Thread.sleep(100);
		}
		assertTrue(open(href(page, "refreshzone")).toString().contains("儲存成功"));
		// The stored grade for organization 1302, with the year and quarter month 10 from the
		// sheet, must be the third grade.
		OrganizationQuarterGrade grade = tester.getService(OrganizationService.class).findOrganizationQuarterGrade(1302L, 2026, 10);
		assertEquals(GradeType.THIRD, grade.getType());
	}

	@Test
	public void createsWeightChangeRecordsWithFilesAndPrintsThem() throws Exception {
		Document page = open(href(tab(1303, "weightChangeRecord"), "createorgweightchangerecorddetails/1303"));
		// The first save creates a manual record with a weight difference of 30; the second submit
		// on the returned page adds meeting details to that record.
		page = submit(page, "detailsForm", "diff", "30", "remark", "人手加權");
		assertTrue(page.toString().contains("人手加權") && page.toString().contains("人手調整"));
		page = submit(page, "detailsForm", "meetingDate", "2026-11-20", "supplement", "會議決定");
		assertTrue(page.toString().contains("會議決定"));
		page = upload(page, "uploadForm", "minutes.txt", "會議記錄".getBytes("UTF-8"));
		// The uploaded bytes come back unchanged through the file's download link.
		assertEquals("會議記錄", new String(PageTests.download(tester, href(page, "download/\\d+")), "UTF-8"));

		page = open(href(tab(1303, "weightChangeRecord"), "createorgweightchangespecialrecorddetails/1303"));
		page = submit(page, "detailsForm", "recordType", "MANUAL_B", "meetingDate", "2026-11-21", "supplement", "刑事舉報");
		assertTrue(page.toString().contains("特別情況 項目"));

		page = open(href(tab(1303, "weightChangeRecord"), "fileprocessdetails/1303"));
		// A file-processing record with an exclusion type and a weight evaluation that the printed
		// sheet shows as 190.
		submit(page, "detailsForm", "type", "EXCLUSION", "date", "2026-11-22", "weightEvaluation", "W_190");

		page = tab(1303, "weightChangeRecord");
		assertTrue(page.toString().contains("人手調整B") && page.toString().contains("檔案處理"));
		// The printout holds the organization code in the second column of the first row. The last
		// record made, the file processing, is in row 5, and the first manual record is in row 7.
		Sheet printed = Workbook.getWorkbook(new ByteArrayInputStream(PageTests.download(tester, href(page, "download")))).getSheet(0);
		assertEquals("W1303", printed.getCell(1, 0).getContents());
		assertEquals("檔案處理", printed.getCell(5, 5).getContents());
		assertEquals("190", printed.getCell(3, 5).getContents());
		assertEquals("人手加權", printed.getCell(6, 7).getContents());
	}

	@Test
	public void recordsSpecialCasesAndOtherFollowUpsWithFiles() throws Exception {
		Document page = open(href(tab(1304, "specialCase"), "organizationspecialcasedetails/1304"));
		page = submit(page, "detailsForm", "type", "C", "date", "2026-11-05", "remark", "家長投訴");
		page = upload(page, "uploadForm", "complaint.txt", "投訴".getBytes("UTF-8"));
		assertTrue(page.toString().contains("complaint.txt"));
		page = submit(page, "detailsForm", "type", "C", "date", "2026-11-06", "remark", "家長再投訴");
		// The edit replaces the remark, so the tab shows the new one.
		assertTrue(tab(1304, "specialCase").toString().contains("家長再投訴"));
		// a case of January is counted again in the December before it
		submit(page, "detailsForm", "type", "C", "date", "2027-01-06", "remark", "家長再投訴");
		assertEquals(Integer.valueOf(12), tester.getService(OrganizationService.class).findOrganizationMonthlyWeight(1304L, 2026, 12).getMonth());

		page = open(href(tab(1304, "otherFollowUp"), "otherfollowupdetails/1304"));
		page = submit(page, "detailsForm", "type", "INTERVIEW", "date", "2026-11-07", "remark", "約見負責人");
		// An upload with an empty name and no bytes is refused as no file chosen.
		assertTrue(upload(page, "uploadForm", "", new byte[0]).toString().contains("請選擇檔案"));
		page = upload(page, "uploadForm", "interview.txt", "面談".getBytes("UTF-8"));
		assertTrue(page.toString().contains("interview.txt"));
		page = submit(page, "detailsForm", "type", "INTERVIEW", "date", "2026-11-08", "remark", "再約見負責人");
		assertTrue(tab(1304, "otherFollowUp").toString().contains("再約見負責人"));
		// Unlike a violation, a deleted follow-up disappears from its tab.
		page = open(href(page, "delete/1304/\\d+"));
		assertFalse(tab(1304, "otherFollowUp").toString().contains("再約見負責人"));
	}

	@Test
	public void updatesAndCompletesAFollowUpStep() {
		// The step is stored directly. createDate takes a zero-based month here, so 0 is January,
		// and the extended deadline starts out equal to the deadline.
		FollowUpStep step = new FollowUpStep();
		step.setOrganizationId(1305L);
		step.setTime(CalendarHelper.increaseDays(new Date(), 1));
		step.setWeight(120);
		step.setRiskLevel(RiskLevel.HIGH);
		step.setStatus(FollowUpStatus.PENDING);
		Date deadline = CalendarHelper.createDate(2027, 0, 31);
		step.setDeadline(deadline);
		step.setExtDeadline(deadline);
		step.setInspectionTaskNum(0);
		dao.saveOrUpdate(step);
		// Committed so the details page, opened in its own request, finds the step.
		tester.getService(HibernateSessionManager.class).commit();

		Document page = open(href(tab(1305, "followUpStep"), "followupstepdetails/1305/" + step.getId()));
		assertTrue(page.toString().contains("待審批"));
		page = open(href(page, "updatefollowupstepstatus/1305/" + step.getId()));
		// A new extended deadline before the current one is refused; a later one is saved and
		// shown on the returned page.
		assertTrue(submit(page, "updateForm", "newExtDeadline", "2027-01-15").toString().contains("新延長期限必須在跟進期限之後"));
		page = submit(page, "updateForm", "newExtDeadline", "2027-03-31");
		assertTrue(page.toString().contains("不成功") && page.toString().contains("2027-03-31"));

		// Completing the step removes the link to complete it again.
		page = submit(open(href(page, "completedfollowupstep/1305/" + step.getId())), "updateForm");
		assertTrue(page.toString().contains("符合"));
		assertFalse(page.toString().contains("completedfollowupstep"));
	}
}
