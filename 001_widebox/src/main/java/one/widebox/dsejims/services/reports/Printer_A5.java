/*
 * Lists cancelled inspection tasks in a date range, one sheet row per task, starting at row 2.
 * Each row holds 15 task fields followed by four values about the task's organization for the
 * quarter its date maps to: grade, base inspection count, planned plus inspected, and inspected.
 * listRows builds the rows through parse, writeRow writes them with formats copied from template
 * row 2, and writeParpameters adds today's date to the header.
 */
package one.widebox.dsejims.services.reports;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.dtos.YearMonth;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrganizationMonthlyWeight;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class Printer_A5 extends SimpleExcelPrinter {

    @Inject
    private Messages messages;
    @Inject
    private AppService appService;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private OrganizationService organizationService;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        return 2;
    }

    @Override
    protected Object[][] listRows(WritableWorkbook writableWorkbook, int i, ReportCondition condition) {
        // Builds one row per cancelled task, in the order inspectionService returns them.
        List<InspectionTask> list = listInspectionTask(condition);
        Object[][] raw = new Object[list.size()][];
        for (int loop = 0; loop < raw.length; loop++) {
            raw[loop] = parse(list.get(loop), loop);
        }
        return raw;
    }

    /**
     * Selects only CANCELLED tasks dated from beginDate to the end of endDate; the upper bound is
     * exclusive at the day after endDate.
     */
    private List<InspectionTask> listInspectionTask(ReportCondition condition) {
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");
        List<SimpleExpression> criterionList = Arrays.asList(
                Restrictions.eq("status", InspectionTaskStatus.CANCELLED),
                Restrictions.ge("date", beginDate),
                Restrictions.lt("date", CalendarHelper.increaseDays(endDate, 1)));
        return inspectionService.listInspectionTask(criterionList);
    }

    private Object[] parse(InspectionTask inspectionTask, int i) {
        Object[] row = new Object[19];
        int loop = 0;
        // The first column is the 1-based row number, so the third task gets 3.
        row[loop++] = i + 1;
        row[loop++] = inspectionTask.getInspectorName();
        row[loop++] = inspectionTask.getInspector2Name();
        row[loop++] = inspectionTask.getDateText();
        // Subdistrict id and name share one cell, separated by a space.
        row[loop++] = inspectionTask.getSubdistrictId() + " " + inspectionTask.getSubdistrictName();
        row[loop++] = inspectionTask.getOrganizationNo();
        row[loop++] = inspectionTask.getOrganizationName();
        row[loop++] = inspectionTask.getTrainingNo();
        row[loop++] = inspectionTask.getTrainingName();
        row[loop++] = inspectionTask.getTrainingStartDateRealText();
        row[loop++] = inspectionTask.getTrainingEndDateRealText();
        row[loop++] = inspectionTask.getBeginTime();
        row[loop++] = inspectionTask.getEndTime();
        row[loop++] = inspectionTask.getCancelRemark();
        row[loop++] = inspectionTask.getNo();


        // The task's date is mapped to a base year and month, and that pair selects both the
        // monthly weights and the quarter grade below.
        YearMonth yearMonth = appService.getBaseYearMonthOfInspectionMonth(inspectionTask.getDate());

        Long organizationId = inspectionTask.getOrganizationId();

        List<OrganizationMonthlyWeight> monthlyWeights = organizationService.listOrganizationMonthlyWeightOfQuarter(organizationId, yearMonth.getYear(), yearMonth.getMonth());

        // Sums inspected and planned over every monthly weight of that quarter. Example: weights
        // (inspected 2, planned 1) and (inspected 1, planned 3) give inspected 3 and planned 4, so
        // columns 17 and 18 show 7 and 3.
        Integer inspected = 0, planned = 0;
        for (OrganizationMonthlyWeight monthlyWeight : monthlyWeights) {
            inspected = MathHelper.sum(new Integer[]{inspected, monthlyWeight.getInspected()});
            planned = MathHelper.sum(new Integer[]{planned, monthlyWeight.getPlanned()});
        }


        OrganizationQuarterGrade quarterGrade = organizationService.findOrganizationQuarterGrade(organizationId, yearMonth.getYear(), yearMonth.getMonth());

        // Columns 15 to 18 follow the 15 task fields; the grade label is looked up by its enum
        // name and left empty when no grade type is set.
        GradeType type = quarterGrade.getType();
        row[loop++] = type != null ? messages.get("GradeType." + type) : "";
        row[loop++] = quarterGrade.getBaseInspectionNum();
        row[loop++] = planned + inspected;
        row[loop++] = inspected;

        return row;
    }


    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected void writeRow(WritableSheet currentSheet, int row, final Object[] cellValue) {
        // Every cell copies its format from the same column of template row 2, which is also the
        // first detail row.
        for (int c = 0; c < cellValue.length; c++) {
            writeCellByTemplate(currentSheet, row, c, cellValue[c], 2, c);
        }
    }

    @Override
    protected void writeParpameters(WritableWorkbook writableWorkbook, int i, ReportCondition condition) {
        WritableSheet currentSheet = writableWorkbook.getSheet(0);
        Date today = CalendarHelper.today();
        // Today's date goes to column 18, the last of the 19 row columns.
        writeCell(currentSheet, 0, 18, StringHelper.format(today));
    }

    @Override
    protected String getSheetName(int i,
                                  ReportCondition condition) {
        return "未執行巡查資料";
    }


}
