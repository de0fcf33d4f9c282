/*
 * Builds a one-sheet Excel report of inspection tasks in a date range. Tasks of type OTHER are
 * left out, and the report can be narrowed to one organization by code or by name. listRows reads
 * the filter values from the ReportCondition, listInspectionTask runs the Hibernate query, and
 * parse turns each task into a 19-column row, making two more queries per task for its violation
 * handling records. Codes stored as comma-separated strings become display text through the
 * injected Messages. writeRow writes every cell using TEMPLATE_ROW in the same column as its
 * template, and writeParpameters puts today's date on the first sheet.
 */
package one.widebox.dsejims.services.reports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.ViolationDealWith;
import one.widebox.dsejims.entities.ViolationDealWithFinal;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.MeasureType;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * 機構巡查記錄
 */
public class Printer_A7 extends SimpleExcelPrinter {
	/**
	 * getDetailStartRow and writeRow both use this row: data rows start here, and every cell takes
	 * this row as its template, so changing it moves both.
	 */
	private static final Integer TEMPLATE_ROW = 3;
	@Inject
	private Dao dao;
	@Inject
	private Session session;
	@Inject
	private Messages messages;

	protected int getDetailMaxRows() {
		return 0;
	}

	protected int getDetailStartRow() {
		return TEMPLATE_ROW;
	}

	/**
	 * Both dates are used without a null check, so callers must supply them. The upper bound is
	 * the day after endDate with a strict less-than, which keeps tasks at any time on endDate
	 * itself; for an endDate of 31 March the bound is anything before 1 April.
	 */
	private List<InspectionTask> listInspectionTask(Date beginDate,
			Date endDate, String organizationNo, String organizationName) {
		Criteria crit = session.createCriteria(InspectionTask.class);
		crit.add(Restrictions.ge("date", beginDate));
		crit.add(Restrictions
				.lt("date", CalendarHelper.increaseDays(endDate, 1)));
		crit.add(Restrictions.ne("type", InspectionTaskType.OTHER));

		// The organization alias is created only when one of the two organization filters needs
		// its fields.
		if (StringHelper.isNotBlank(organizationNo)
				|| StringHelper.isNotBlank(organizationName)) {
			crit.createAlias("organization", "organization");
		}

		if (StringHelper.isNotBlank(organizationNo)) {
			crit.add(Restrictions.eq("organization.ocode", organizationNo));
		}

		if (StringHelper.isNotBlank(organizationName)) {
			crit.add(Restrictions.eq("organization.name", organizationName));
		}

		// No order is added, so rows come out in whatever order the query returns them.
		return crit.list();
	}

	@Override
	protected Object[][] listRows(WritableWorkbook book, int sheetIndex,
			ReportCondition condition) {

		Date beginDate = (Date) condition.get("beginDate");
		Date endDate = (Date) condition.get("endDate");
		String organizationNo = (String) condition.get("organizationNo");
		String organizationName = (String) condition.get("organizationName");

		List<InspectionTask> inspectionTasks = listInspectionTask(beginDate,
				endDate, organizationNo, organizationName);
		int size = inspectionTasks.size();
		Object[][] cells = new Object[size][];

		for (int i = 0; i < size; i++) {
			cells[i] = parse(inspectionTasks.get(i), i);
		}
		return cells;
	}

	/**
	 * i is the zero-based list position, and column 0 shows it as a 1-based sequence number. The
	 * array length must match the template's columns, since writeRow writes every element.
	 */
	private Object[] parse(InspectionTask inspectionTask, int i) {
		Object[] row = new Object[19];
		row[0] = i + 1;
		Organization organization = inspectionTask.getOrganization();
		// A weight of 3 is shown as "(3)".
		row[1] = "(" + organization.getWeight() + ")";
		row[2] = organization.getOcode();
		row[3] = organization.getName();
		row[4] = inspectionTask.getSubdistrictName();
		row[5] = inspectionTask.getDateText();
		row[6] = inspectionTask.getTrainingNo();
		row[7] = inspectionTask.getTrainingName();
		row[8] = inspectionTask.getBeginArrivalTimeText();
		row[9] = inspectionTask.getEndArrivalTimeText();
		row[10] = inspectionTask.getNo();
		row[11] = getStatusText(inspectionTask);
		row[12] = getResultsText(inspectionTask.getResults());
		row[13] = getResultsText(inspectionTask.getResultsReview());

		// Records are sorted by date descending, so the joined remarks in columns 14 and 15 list
		// the newest first. Column 14 takes records with review N and column 15 takes those with
		// review Y.
		List<ViolationDealWith> violationDealWiths = dao.list(
				ViolationDealWith.class,
				Arrays.asList(Restrictions.eq("inspectionTask.id",
						inspectionTask.getId())), Order.desc("date"));
		row[14] = getViolationDealWithRemark(violationDealWiths, YesOrNo.N);
		row[15] = getViolationDealWithRemark(violationDealWiths, YesOrNo.Y);

		row[16] = getResultsText(inspectionTask.getResultsFinal());
		row[17] = getMeasuresText(inspectionTask.getMeasuresFinal(),
				inspectionTask.getMeasureOther());

		// This is the same per-task query for the final records, also newest first, with no split
		// by review.
		List<ViolationDealWithFinal> violationDealWithFinals = dao
				.list(ViolationDealWithFinal.class,
						Arrays.asList(Restrictions.eq("inspectionTask.id",
								inspectionTask.getId())), Order.desc("date"));
		row[18] = getViolationDealWithFinalRemark(violationDealWithFinals);
		return row;
	}

	/**
	 * For "A,,O" with measureOther "x", the blank entry is skipped, A is looked up as message key
	 * MeasureType.A, and O is replaced by the free text, giving "<text for A>,x". Blank or null
	 * input gives an empty string.
	 */
	private String getMeasuresText(String measures, String measureOther) {
		if (StringHelper.isBlank(measures))
			return "";

		List<String> list = new ArrayList<>();
		String[] split = measures.split(",");
		for (String str : split) {
			if (StringHelper.isNotBlank(str)) {
				if (MeasureType.O.toString().equals(str)) {
					list.add(measureOther);
				} else {
					list.add(messages.get("MeasureType." + str));
				}
			}
		}
		return StringUtils.join(list, ",");
	}

	private String getViolationDealWithFinalRemark(
			List<ViolationDealWithFinal> violationDealWithFinals) {
		List<String> remarks = new ArrayList();
		String remark;
		for (ViolationDealWithFinal violationDealWithFinal : violationDealWithFinals) {
			remark = violationDealWithFinal.getRemark();
			if (StringHelper.isNotBlank(remark)) {
				remarks.add(remark);
			}
		}

		// CRLF separators put each remark on its own line inside one cell; an empty list joins to
		// an empty string.
		return StringUtils.join(remarks, "\r\n");
	}

	private String getViolationDealWithRemark(
			List<ViolationDealWith> violationDealWiths, YesOrNo review) {
		List<String> remarks = new ArrayList();
		String remark;
		for (ViolationDealWith violationDealWith : violationDealWiths) {
			// Records whose review flag is null never match, because equals is called on the
			// requested flag.
			if (review.equals(violationDealWith.getReview())) {
				remark = violationDealWith.getRemark();
				if (StringHelper.isNotBlank(remark)) {
					remarks.add(remark);
				}
			}
		}

		return StringUtils.join(remarks, "\r\n");
	}

	private String getResultsText(String results) {
		if (StringHelper.isBlank(results))
			return "";
		List<String> list = new ArrayList<>();
		String[] split = results.split(",");
		for (String str : split) {
			if (StringHelper.isNotBlank(str)) {
				// Each non-blank code maps to message key FollowResults.<code>, so "B,C" gives the
				// two texts joined by a comma.
				list.add(messages.get("FollowResults." + str));
			}
		}
		return StringUtils.join(list, ",");
	}

	/**
	 * FINISHED or INSPECTED gives "Y", CANCELLED gives "N", and any other status, including null,
	 * leaves the cell empty.
	 */
	private String getStatusText(InspectionTask inspectionTask) {
		if (InspectionTaskStatus.FINISHED.equals(inspectionTask.getStatus())
				|| InspectionTaskStatus.INSPECTED.equals(inspectionTask
						.getStatus())) {
			return "Y";
		} else if (InspectionTaskStatus.CANCELLED
				.equals(inspectionTask.getStatus())) {
			return "N";
		} else {
			return "";
		}
	}

	@Override
	protected int getTotalSheets(ReportCondition condition) {
		return 1;
	}

	@Override
	protected void writeRow(WritableSheet sheet, int rowIndex, Object[] row) {
		for (int cols = 0; cols < row.length; cols++) {
			Object cell = row[cols];
			// The template cell is TEMPLATE_ROW in the same column, so each column takes its
			// formatting from the template sheet.
			writeCellByTemplate(sheet, rowIndex, cols, cell, TEMPLATE_ROW, cols);
		}
	}

	@Override
	protected void writeParpameters(WritableWorkbook book, int sheetIndex,
			ReportCondition condition) {
		// sheetIndex is ignored: the date always goes to the first sheet at position (0, 13),
		// formatted by StringHelper.
		WritableSheet sheet = book.getSheet(0);
		writeCell(sheet, 0, 13, StringHelper.format(CalendarHelper.today()));
	}

	@Override
	protected String getSheetName(int sheetIndex, ReportCondition condition) {
		return "機構巡查記錄";
	}

}
