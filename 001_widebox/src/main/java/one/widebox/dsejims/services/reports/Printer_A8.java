/*
 * Builds a one-sheet Excel list of organization violation records whose status is NORMAL, sorted
 * by date and then by organization code. Organization code, organization name and a date range can
 * each narrow the list. listRows gets the records from listViolation, and parse maps each one to a
 * 15-column row, using Messages to turn the category and method enums into text. writeRow writes
 * each cell with getDetailStartRow, row 1, as its template, and writeParpameters writes no header
 * values.
 */
package one.widebox.dsejims.services.reports;

import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.OrganizationViolationMethod;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.ViolationCategory;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class Printer_A8 extends SimpleExcelPrinter {

	@Inject
	private Messages messages;

	@Inject
	private Session session;

	protected int getDetailMaxRows() {
		return 0;
	}

	protected int getDetailStartRow() {
		return 1;
	}

	@Override
	protected void writeParpameters(WritableWorkbook book, int sheetIndex,
			ReportCondition condition) {
	}

	protected String getSheetName(int sheetIndex, ReportCondition condition) {
		return "機構違規記錄細項";

	}

	@Override
	protected Object[][] listRows(WritableWorkbook book, int sheetIndex,
			ReportCondition condition) {
		List<OrganizationViolation> list = listViolation(condition);
		int size = list.size();
		Object[][] cells = new Object[size][];
		for (int i = 0; i < size; i++) {
			cells[i] = parse(list.get(i), i);
		}
		return cells;
	}

	/**
	 * Every filter is optional: blank strings and null dates add no restriction, so an empty
	 * condition lists all NORMAL violations.
	 */
	private List<OrganizationViolation> listViolation(ReportCondition condition) {
		String organizationNo = (String) condition.get("organizationNo");
		String organizationName = (String) condition.get("organizationName");
		Date beginDate = (Date) condition.get("beginDate");
		Date endDate = (Date) condition.get("endDate");

		// The alias is always created here because the second sort key reads organization.ocode.
		Criteria crit = session.createCriteria(OrganizationViolation.class)
				.createAlias("organization", "organization")
				.addOrder(Order.asc("date"))
				.addOrder(Order.asc("organization.ocode"));

		crit.add(Restrictions.eq("status", OrganizationViolationStatus.NORMAL));
		if (StringHelper.isNotBlank(organizationNo)) {
			crit.add(Restrictions.eq("organization.ocode", organizationNo));
		}
		if (StringHelper.isNotBlank(organizationName)) {
			crit.add(Restrictions.eq("organization.name", organizationName));
		}
		if (beginDate != null) {
			crit.add(Restrictions.ge("date", beginDate));
		}
		if (endDate != null) {
			// Using the day after endDate with a strict less-than keeps records from any time on
			// endDate itself.
			crit.add(Restrictions
					.lt("date", CalendarHelper.increaseDays(endDate, 1)));
		}
		return crit.list();
	}

	private Object[] parse(OrganizationViolation oViolation, int i) {
		Object[] row = new Object[15];
		// Column 0 is a 1-based sequence number taken from the zero-based list position.
		row[0] = i + 1;
		row[1] = oViolation.getDateText();
		row[2] = oViolation.getOrganizationNo();
		row[3] = oViolation.getOrganizationName();
		row[4] = oViolation.getTrainingNo();
		row[5] = oViolation.getTrainingName();
		row[6] = getViolationCategoryText(oViolation.getViolationCategory());
		row[7] = oViolation.getViolationNameText();
		// The argument's type makes this call pick the OrganizationViolationMethod overload, so it
		// reads keys of the form OrganizationViolationMethod.<name>.
		row[8] = getViolationCategoryText(oViolation.getMethod());
		row[9] = oViolation.getDateText();
		row[10] = oViolation.getRemark();
		row[11] = oViolation.getApprovalDateText();
		// The file number is trimmed before it is written.
		row[12] = StringHelper.trim(oViolation.getFileNo());
		row[13] = oViolation.getCategoryName();
		row[14] = oViolation.getHandler();
		return row;
	}

	/**
	 * A null value gives an empty cell; otherwise the enum name is added after the
	 * ViolationCategory. prefix to form the message key.
	 */
	private String getViolationCategoryText(ViolationCategory violationCategory) {
		return violationCategory == null ? ""
				: messages
						.get("ViolationCategory." + violationCategory.toString());
	}

	private String getViolationCategoryText(
			OrganizationViolationMethod organizationViolationMethod) {
		return organizationViolationMethod == null ? "" : messages
				.get("OrganizationViolationMethod."
						+ organizationViolationMethod.toString());
	}

	@Override
	protected int getTotalSheets(ReportCondition condition) {
		return 1;
	}

	@Override
	protected void writeRow(WritableSheet sheet, int rowIndex, Object[] row) {
		for (int cols = 0; cols < row.length; cols++) {
			Object cell = row[cols];
			// The template is the same row that getDetailStartRow gives as the first detail row,
			// so every column copies row 1's cell in that column.
			writeCellByTemplate(sheet, rowIndex, cols, cell, getDetailStartRow(),
					cols);
		}

	}

}
