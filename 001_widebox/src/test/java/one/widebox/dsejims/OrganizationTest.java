/*
 * Drives the supervisor's organization listing and details pages through PageTester. start saves
 * 22 organizations directly, one of them with only a Portuguese name, and adds organization 100
 * through public-view synchronization. It then hangs a location, a quarter grade, a daily weight,
 * a student registration, violations and sign-in counts on organization 100 and signs in as a
 * supervisor. The tests search and page the listing, switch organization 100's tabs, and read back
 * the workbooks and the PDF it prints.
 */
package one.widebox.dsejims;

import static one.widebox.dsejims.PageTests.href;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import one.widebox.dsejims.entities.OrgDailyWeight;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.OrganizationViolationMethod;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.StudentReg;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.dsejims.services.QuartzService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.test.PageTester;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A supervisor finds organizations, opens one and switches its tabs, and prints its sheets */
public class OrganizationTest {
	private static PageTester tester;

	@BeforeClass
	public static void start() throws Exception {
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp");
		Dao dao = tester.getService(Dao.class);
		OrganizationType type = new OrganizationType();
		type.setId("A");
		type.setName("補習社");
		dao.saveOrUpdate(type);
		// With 23 organizations in all, the listing test expects O020 on the first page and O100
		// only on the second.
		for (long i = 1; i <= 21; i++) {
			dao.saveOrUpdate(organization(i, String.format("O%03d", i), "中心" + i, type));
		}
		// Code O099 with no Chinese name; the Portuguese-name test checks that the name stays
		// blank after a job saves it.
		Organization portuguese = organization(22L, "O099", null, type);
		portuguese.setPorName("Centro Estrela");
		dao.saveOrUpdate(portuguese);
		PvOrganization pv = new PvOrganization();
		pv.setId(100L);
		pv.setOcode("O100");
		pv.setName("星光中心");
		pv.setType(type);
		pv.setActive(OrganizationActive.Y);
		pv.setAllowP4(true);
		dao.saveOrUpdate(pv);
		// Copies public-view row 100 into the organization that the tabs and printouts are checked
		// against.
		tester.getService(PvSynchronizeService.class).updateOrganizationFromPublicView();
		Organization star = dao.findById(Organization.class, 100L);
		OrganizationLocation location = new OrganizationLocation(1000L);
		location.setOrganization(star);
		location.setName("星光總校");
		location.setAddr("高士德大馬路1號");
		dao.saveOrUpdate(location);
		OrganizationQuarterGrade grade = new OrganizationQuarterGrade();
		grade.setOrganization(star);
		grade.setYear(2026);
		grade.setMonth(7);
		grade.setType(GradeType.SECOND);
		grade.setBaseInspectionNum(3);
		dao.saveOrUpdate(grade);
		OrgDailyWeight dailyWeight = new OrgDailyWeight();
		dailyWeight.setOrganization(star);
		dailyWeight.setDate(CalendarHelper.increaseDays(CalendarHelper.today(), -2));
		// Dated two days before today, so the chart tab's series ends with this weight followed by
		// two nulls.
		dailyWeight.setWeight(47);
		dao.saveOrUpdate(dailyWeight);
		// since the month before last students registered; last month a written notice, two penalties and sign-ins by backup only
		Date lastMonth = lastMonth(), monthBefore = CalendarHelper.increaseMonths(lastMonth, -1);
		StudentReg reg = new StudentReg();
		reg.setId(100L);
		reg.setOrgId(100L);
		reg.setYear(CalendarHelper.getYear(monthBefore));
		// getMonth counts from zero, as monthText's added one also shows, so this stores the
		// calendar month number.
		reg.setMonth(CalendarHelper.getMonth(monthBefore) + 1);
		dao.saveOrUpdate(reg);
		// All three are dated last month; for that month the sheets expect a count of 1, so the
		// two penalties add nothing to it.
		for (OrganizationViolationMethod method : new OrganizationViolationMethod[] { OrganizationViolationMethod.WRITTEN_NOTICE,
				OrganizationViolationMethod.PENALTIES, OrganizationViolationMethod.PENALTIES }) {
			OrganizationViolation violation = new OrganizationViolation();
			violation.setOrganization(star);
			violation.setMethod(method);
			violation.setDate(lastMonth);
			violation.setStatus(OrganizationViolationStatus.NORMAL);
			dao.saveOrUpdate(violation);
		}
		Training training = new Training(1100L);
		training.setOrganization(star);
		dao.saveOrUpdate(training);
		// Last month has 2 backup and no card sign-ins. The month before has 1 + 3 = 4 backup and
		// 4 + 4 = 8 card sign-ins, for which the sheets show 50%.
		ruleAttend(training, 1101L, lastMonth, 2, 0);
		ruleAttend(training, 1102L, monthBefore, 1, 4);
		ruleAttend(training, 1103L, monthBefore, 3, 4);
		tester.getService(HibernateSessionManager.class).commit();
		PageTests.signIn(tester, "SUP1", UserType.SUPERVISOR);
	}

	/**
	 * Saves a time rule on the given date, then its attendance counts under the same rule id.
	 */
	private static void ruleAttend(Training training, Long ruleId, Date date, int numBackup, int numCard) {
		TimeRule rule = new TimeRule(ruleId);
		rule.setTraining(training);
		rule.setDate(date);
		tester.getService(Dao.class).saveOrUpdate(rule);
		TrainingRuleAttend ruleAttend = new TrainingRuleAttend();
		ruleAttend.setTrainingId(training.getId());
		ruleAttend.setRuleId(ruleId);
		ruleAttend.setNumBackup(numBackup);
		ruleAttend.setNumCard(numCard);
		tester.getService(Dao.class).saveOrUpdate(ruleAttend);
	}

	/**
	 * Builds the month label the sheets use; a date in July gives the year followed by 年7月, after
	 * adding one to the zero-based month.
	 */
	private static String monthText(Date month) {
		return CalendarHelper.getYear(month) + "年" + (CalendarHelper.getMonth(month) + 1) + "月";
	}

	/**
	 * The first day of last month: the first day of the current month less one month.
	 */
	private static Date lastMonth() {
		return CalendarHelper.increaseMonths(CalendarHelper.firstDayOfMonth(CalendarHelper.yearOfToday(), CalendarHelper.monthOfToday()), -1);
	}

	/**
	 * Builds an organization without saving it, so start can set more fields before the save.
	 */
	private static Organization organization(Long id, String ocode, String name, OrganizationType type) {
		Organization organization = new Organization(id);
		organization.setOcode(ocode);
		organization.setName(name);
		organization.setType(type);
		return organization;
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
	}

	private static TestableResponse open(String uri) {
		return PageTests.open(tester, uri);
	}

	@Test
	public void findsOrganizationsPagesAndDownloadsTheList() throws Exception {
		// The first page shows O020 but not O100, which only the pager's second page shows.
		Document page = tester.renderPage("organizationlisting");
		assertTrue(page.toString().contains("O020"));
		assertFalse(page.toString().contains("O100"));
		assertTrue(open(href(page, "grid.pager/2")).getRenderedDocument().toString().contains("O100"));

		Map<String, String> values = new HashMap<String, String>();
		values.put("name", "星光");
		// Searching by part of the name leaves only organization 100.
		page = tester.clickSubmit(page.getElementById("search"), values);
		assertTrue(page.toString().contains("星光中心"));
		assertFalse(page.toString().contains("O001"));

		// The download follows the current search: a header row plus one organization row, with
		// weight 20 and low risk in the fifth and sixth columns.
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(PageTests.download(tester, href(page, "download")))).getSheet(0);
		assertEquals(2, sheet.getRows());
		assertEquals("O100", sheet.getCell(0, 1).getContents());
		assertEquals("星光中心", sheet.getCell(1, 1).getContents());
		assertEquals("20", sheet.getCell(4, 1).getContents());
		assertEquals("低風險", sheet.getCell(5, 1).getContents());

		// Clear drops the search, so the first organizations come back.
		page = tester.clickSubmit(page.getElementById("clear"), values);
		assertTrue(page.toString().contains("O001"));
	}

	@Test
	public void showsThePortugueseNameOfAnOrganizationWithoutAChineseNameAndKeepsItsChineseNameBlank() {
		// a job that saves every organization
		tester.getService(QuartzService.class).calculateOrgWithRiskTrainingType();
		tester.getService(HibernateSessionManager.class).commit();
		// Reads the column straight from the table, because the page shows the Portuguese name
		// either way; the value must still be null after the job.
		assertNull(tester.getService(Session.class).createSQLQuery("select NAME_C from T_ORGANIZATION where ID = 22").uniqueResult());

		Map<String, String> values = new HashMap<String, String>();
		values.put("ocode", "O099");
		// Searching by code finds the organization and shows its Portuguese name in place of the
		// missing Chinese one.
		Document page = tester.clickSubmit(tester.renderPage("organizationlisting").getElementById("search"), values);
		assertTrue(page.toString().contains("Centro Estrela"));
	}

	@Test
	public void opensAnOrganizationAndSwitchesItsTabs() {
		Document page = open("/organizationdetails/100").getRenderedDocument();
		assertTrue(page.toString().contains("星光中心"));

		assertTrue(open(href(page, "switchcategory/basicInfo")).getRenderedDocument().toString().contains("低風險"));
		assertTrue(open(href(page, "switchcategory/location")).getRenderedDocument().toString().contains("星光總校"));
		assertTrue(open(href(page, "switchcategory/quarterGrade")).getRenderedDocument().toString().contains("第二級"));
		// The weight must stand alone between tags, not inside a larger number.
		assertTrue(open(href(page, "switchcategory/dailyWeight")).getRenderedDocument().toString().matches("(?s).*>\\s*47\\s*<.*"));
		Document chart = open(href(page, "switchcategory/dailyWeightChart")).getRenderedDocument();
		// The series ends with 47 and then two nulls for the days after the stored weight.
		assertTrue(chart.toString().contains("47,null,null]"));
		// These tabs are only checked to render with status 200.
		for (String tab : new String[] { "inspectionTask", "monthlyWeight", "monthlyDataAnalysis" }) {
			assertEquals(tab, 200, open(href(page, "switchcategory/" + tab)).getStatus());
		}
	}

	@Test
	public void printsTheOrganizationsSheets() throws Exception {
		Document page = open("/organizationdetails/100").getRenderedDocument();
		page = open(href(page, "switchcategory/basicInfo")).getRenderedDocument();

		// The first sheet opens with the organization code, and its grade row is found by the
		// month label.
		Sheet a10 = Workbook.getWorkbook(new ByteArrayInputStream(PageTests.download(tester, href(page, "download")))).getSheet(0);
		assertEquals("O100", a10.getCell(1, 0).getContents());
		assertEquals("第二級", a10.getCell(3, a10.findCell("2026年7月").getRow()).getContents());
		Sheet a11 = Workbook.getWorkbook(new ByteArrayInputStream(PageTests.download(tester, href(page, "download2")))).getSheet(0);
		assertEquals("星光中心", a11.getCell(3, 0).getContents());
		// last month's row counts the written notice alone, and backup sign-ins without card sign-ins give no rate;
		// the month before sums the sign-ins of both its time rules
		for (Sheet sheet : new Sheet[] { a10, a11 }) {
			// Both sheets lay out their month rows the same way: column 2 holds the violation
			// count and column 6 the sign-in rate.
			int row = sheet.findCell(monthText(lastMonth())).getRow();
			assertEquals("1", sheet.getCell(2, row).getContents());
			assertEquals("0%", sheet.getCell(6, row).getContents());
			assertEquals("50%", sheet.getCell(6, sheet.findCell(monthText(CalendarHelper.increaseMonths(lastMonth(), -1))).getRow()).getContents());
		}
		// Only the first PDF page is read; it must show the risk level with weight 20 and the
		// initial manual-adjustment row.
		String c1 = new PdfTextExtractor(new PdfReader(PageTests.download(tester, href(page, "downloadC1")))).getTextFromPage(1);
		assertTrue(c1.contains("風險等級 低風險 權重 20"));
		assertTrue(c1.contains("人手調整 20 20 低風險 初始化"));
	}
}
