/*
 * Feeds a JasperReports template with one map per organization, showing its quarter grade, three
 * month labels, and its monthly inspection counts and weights. getDataSource reads the
 * organizations, year and quarter values from the ReportCondition, and createRow builds each map
 * from two OrganizationService lookups. No report parameters are passed, so every value, including
 * today's date, travels in the rows. The output file name is fixed except for an extension chosen
 * by the output format.
 */
package one.widebox.dsejims.services.reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.dsejims.entities.OrganizationMonthlyWeight;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.enums.QuarterSpecial;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.utils.CalendarHelper;

/**
 * 機構排更權重
 */
public class Printer_A9 extends JasperReportPrinter5 {
	@Inject
	private OrganizationService organizationService;

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rows = new ArrayList<>();
		// The organizations list must be present; an empty list gives an empty data source.
		// monthOfQuarter is unboxed to int, so a missing value throws NullPointerException.
		List<Organization> organizations = (List<Organization>) condition
				.get("organizations");
		Integer year = (Integer) condition.get("year");
		QuarterSpecial quarter = (QuarterSpecial) condition.get("quarter");
		String quarterStr = (String) condition.get("quarterStr");
		int monthOfQuarter = (Integer) condition.get("monthOfQuarter");
		// The date is formatted once, so all rows carry the same print date.
		String dateStr = StringHelper.format(CalendarHelper.today());

		for (Organization organization : organizations) {
			rows.add(createRow(organization, year, monthOfQuarter, quarter,
					quarterStr, dateStr));
		}
		return new JRMapCollectionDataSource(rows);
	}

	private Map<String, Object> createRow(Organization organization,
			Integer year, int monthOfQuarter, QuarterSpecial quarter,
			String quarterStr, String dateStr) {
		Map<String, Object> row = new HashMap<>();
		row.put("dateStr", dateStr);

		row.put("orgNo", organization.getOcode());
		row.put("orgName", organization.getName());
		// With year 2020 and quarterStr "Q1", this gives "2020年Q1".
		row.put("quarter", year + "年" + quarterStr);
		Long organizationId = organization.getId();

		OrganizationQuarterGrade grade = organizationService
				.findOrganizationQuarterGrade(organizationId, year,
						Integer.valueOf(monthOfQuarter));
		// The grade is used directly with no null check, so the service must return one for every
		// organization.
		row.put("baseInspectionNum", grade.getBaseInspectionNum());
		// The labels count on from monthOfQuarter, and only the third wraps past 12. With 9 they
		// read 10月, 11月, 12月; with 10 they read 11月, 12月, 1月.
		row.put("month1", (monthOfQuarter + 1) + "月");
		row.put("month2", (monthOfQuarter + 2) + "月");
		row.put("month3", (monthOfQuarter + 3 > 12 ? 1 : monthOfQuarter + 3)
				+ "月");

		List<OrganizationMonthlyWeight> list = organizationService
				.listOrganizationMonthlyWeightByQuarter(quarter, year,
						organizationId);
		// The list needs at least four entries, or get throws IndexOutOfBoundsException. Entry 0
		// supplies weight1, weight2, the fourth key of each group below, and weight55. Entries 1
		// to 3 supply inspected1 to inspected3 and the first three keys of each group, in that
		// order.
		OrganizationMonthlyWeight weight = list.get(0);
		OrganizationMonthlyWeight weight1 = list.get(1);
		OrganizationMonthlyWeight weight2 = list.get(2);
		OrganizationMonthlyWeight weight3 = list.get(3);

		row.put("inspected1", weight1.getInspectedSum());
		row.put("inspected2", weight2.getInspectedSum());
		row.put("inspected3", weight3.getInspectedSum());

		row.put("weight1", weight.getWeight11());
		row.put("weight2", weight.getWeight12());

		// From here the keys run in groups of four, one group per getter from getWeight21 to
		// getWeight61: thirteen groups covering weight3 to weight54.
		row.put("weight3", weight1.getWeight21());
		row.put("weight4", weight2.getWeight21());
		row.put("weight5", weight3.getWeight21());
		row.put("weight6", weight.getWeight21());

		row.put("weight7", weight1.getWeight22());
		row.put("weight8", weight2.getWeight22());
		row.put("weight9", weight3.getWeight22());
		row.put("weight10", weight.getWeight22());

		row.put("weight11", weight1.getWeight31());
		row.put("weight12", weight2.getWeight31());
		row.put("weight13", weight3.getWeight31());
		row.put("weight14", weight.getWeight31());

		row.put("weight15", weight1.getWeight32());
		row.put("weight16", weight2.getWeight32());
		row.put("weight17", weight3.getWeight32());
		row.put("weight18", weight.getWeight32());

		row.put("weight19", weight1.getWeight33());
		row.put("weight20", weight2.getWeight33());
		row.put("weight21", weight3.getWeight33());
		row.put("weight22", weight.getWeight33());

		row.put("weight23", weight1.getWeight34());
		row.put("weight24", weight2.getWeight34());
		row.put("weight25", weight3.getWeight34());
		row.put("weight26", weight.getWeight34());

		row.put("weight27", weight1.getWeight41());
		row.put("weight28", weight2.getWeight41());
		row.put("weight29", weight3.getWeight41());
		row.put("weight30", weight.getWeight41());

		row.put("weight31", weight1.getWeight42());
		row.put("weight32", weight2.getWeight42());
		row.put("weight33", weight3.getWeight42());
		row.put("weight34", weight.getWeight42());

		row.put("weight35", weight1.getWeight43());
		row.put("weight36", weight2.getWeight43());
		row.put("weight37", weight3.getWeight43());
		row.put("weight38", weight.getWeight43());

		row.put("weight39", weight1.getWeight51());
		row.put("weight40", weight2.getWeight51());
		row.put("weight41", weight3.getWeight51());
		row.put("weight42", weight.getWeight51());

		row.put("weight43", weight1.getWeight52());
		row.put("weight44", weight2.getWeight52());
		row.put("weight45", weight3.getWeight52());
		row.put("weight46", weight.getWeight52());

		row.put("weight47", weight1.getWeight53());
		row.put("weight48", weight2.getWeight53());
		row.put("weight49", weight3.getWeight53());
		row.put("weight50", weight.getWeight53());

		row.put("weight51", weight1.getWeight61());
		row.put("weight52", weight2.getWeight61());
		row.put("weight53", weight3.getWeight61());
		row.put("weight54", weight.getWeight61());

		row.put("weight55", weight.getWeight());
		return row;
	}

	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		// The map is empty because the template gets all its data from the row maps.
		Map<String, Object> map = new HashMap<>();
		return map;
	}

	@Override
	protected String getOutputFilename(ReportCondition condition,
			ReportOutputFormat outputFormat) {
		// Only the extension changes: it comes from getFilenameSurfix for the chosen output
		// format.
		return "機構排更權重." + getFilenameSurfix(outputFormat);
	}

	@Override
	protected String getReportName(ReportCondition condition) {
		return "A9";
	}
}
