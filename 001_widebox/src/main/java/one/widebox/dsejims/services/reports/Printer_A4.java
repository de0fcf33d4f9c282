/*
 * Builds a one-sheet weekly inspection plan from a template workbook, and because the base detail
 * mechanism gets no rows, writeParpameters writes all the output. It loads tasks in the date range
 * that are not OTHER and have an organization, optionally for one inspector. It orders their
 * distinct dates ascending and, for each date, groups the tasks by inspector login id in sorted
 * order. Each group becomes a block made of a subtitle row, a header row copied from the template
 * and one row per task, with column 0 merged over the task rows. Template rows 3, 4 and 5 supply
 * cell formats while writing and are removed at the end.
 */
package one.widebox.dsejims.services.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jxl.Cell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * 每周巡查計划
 */

public class Printer_A4 extends SimpleExcelPrinter {

    /**
     * Template rows whose formats are copied into every block; they sit above the first written
     * row and are deleted once writing is done.
     */
    private final static Integer SUB_TITLE_TEMPLATE_ROW = 3;
    private final static Integer HEADER_TEMPLATE_ROW = 4;
    /**
     * Number of columns copied from the header template and also the length of each task row built
     * by parseInspectionTask, so the two must stay equal.
     */
    private final static Integer HEADER_TEMPLATE_COL_TOTAL = 15;
    private final static Integer TEMPLATE_ROW = 5;
    @Inject
    private Messages messages;
    @Inject
    private Session session;
    @Inject
    private InspectionService inspectionService;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        return 1;
    }

    /**
     * Returns an empty array, so the base printer gets no detail lines and the sheet content comes
     * from writeParpameters instead.
     */
    @Override
    protected Object[][] listRows(WritableWorkbook writableWorkbook, int i, ReportCondition condition) {
        Object[][] cells = new Object[0][];
        return cells;
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected void writeRow(WritableSheet currentSheet, int row, final Object[] cellValue) {
        for (int c = 0; c < cellValue.length; c++) {
            writeCellByTemplate(currentSheet, row, c, cellValue[c], 1, c);
        }
    }

    @Override
    protected void writeParpameters(WritableWorkbook writableWorkbook, int i, ReportCondition condition) {
        WritableSheet currentSheet = writableWorkbook.getSheet(0);
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");
        Long inspectorId = (Long) condition.get("inspectorId");
        Inspector inspector = inspectionService.findInspector(inspectorId);

        // The title year is taken from beginDate only, so a range that crosses New Year shows the
        // starting year.
        Integer year = CalendarHelper.getYear(beginDate);
        writeCell(currentSheet, 1, 0, String.format("每週巡查計劃(%s年)", year));
        // When the found inspector has no id, the name cell shows 全部 (all) instead of a name.
        writeCell(currentSheet, 1, 5, String.format("資料收集人員姓名：%s", inspector.getId() == null ? "全部" : inspector.getName()));
        writeCell(currentSheet, 1, 8, String.format("%s至%s", StringHelper.format(beginDate), StringHelper.format(endDate)));

        // Writing starts at row 6, just below the last template row, so template cells can still
        // be read while blocks are written.
        int row = TEMPLATE_ROW + 1;
        List<InspectionTask> listInspectionTask = listInspectionTask(beginDate, endDate, inspectorId);
        List<Date> dates = filerDate(listInspectionTask);
        Collections.sort(dates);
        for (Date date : dates) {

            // Tasks are regrouped for each date by comparing calendar days, and the login-id keys
            // are sorted so the blocks for one date appear in a stable order.
            Map<String, List<InspectionTask>> inspectorNoToListInspectionTaskMap = getInspectorNoToListInspectionTaskMap(listInspectionTask, date);
            Set<String> keySet = inspectorNoToListInspectionTaskMap.keySet();
            List<String> inspectorNos = new ArrayList(keySet);
            Collections.sort(inspectorNos);

            for (String inspectorNo : inspectorNos) {

                List<InspectionTask> list = inspectorNoToListInspectionTaskMap.get(inspectorNo);
                writeSubTitleRow(currentSheet, row, date, list.size());
                writeHeaderRow(currentSheet, row + 1);
                writeInspectionTaskRow(currentSheet, list, row + 2);
                // Each block takes its task count plus three rows: subtitle, header, the tasks and
                // one blank separator. Example: a group of 2 tasks starting at row 6 fills rows 6
                // to 9, leaves row 10 empty, and the next block starts at row 11.
                row += list.size() + 3;

            }
        }

        // Removes the template rows from the bottom up, because deleting row 5 first keeps rows 4
        // and 3 at their indices; after the three removals every written row moves up by three.
        currentSheet.removeRow(TEMPLATE_ROW);
        currentSheet.removeRow(HEADER_TEMPLATE_ROW);
        currentSheet.removeRow(SUB_TITLE_TEMPLATE_ROW);
    }

    private List<InspectionTask> listInspectionTask(Date beginDate, Date endDate, Long inspectorId) {
        // Only tasks whose type is not OTHER and that are linked to an organization are loaded;
        // parseInspectionTask relies on that link when it reads the organization's telephone.
        Criteria crit = session.createCriteria(InspectionTask.class)
                .add(Restrictions.ne("type", InspectionTaskType.OTHER));
        crit.add(Restrictions.isNotNull("organization.id"));
        // Each filter is added only when its value is given, so a null value widens the search.
        if (inspectorId != null) {
            crit.add(Restrictions.eq("inspector.id", inspectorId));
        }
        if (beginDate != null) {
            crit.add(Restrictions.ge("date", beginDate));
        }
        if (endDate != null) {
            // The end bound is exclusive at the day after endDate, so tasks at any time on endDate
            // are included; e.g. endDate 10 March gives date < 11 March.
            crit.add(Restrictions.lt("date", CalendarHelper.increaseDays(endDate, 1)));
        }
        return crit.list();
    }

    /**
     * Collects each distinct task date in first-seen order using Date.equals, which compares exact
     * milliseconds; the caller sorts the result.
     */
    private List<Date> filerDate(List<InspectionTask> listInspectionTask) {
        List<Date> dates = new ArrayList<Date>();

        for (InspectionTask inspectionTask : listInspectionTask) {
            if (!dates.contains(inspectionTask.getDate())) {
                dates.add(inspectionTask.getDate());
            }
        }

        return dates;

    }

    /**
     * Builds a map for one day with inspector login ids as keys and that day's tasks as values, in
     * input order. Each list holds at least one task, because a key is only added together with a
     * task.
     */
    private Map<String, List<InspectionTask>> getInspectorNoToListInspectionTaskMap(List<InspectionTask> listInspectionTask, Date date) {
        Map<String, List<InspectionTask>> map = new HashMap<String, List<InspectionTask>>();
        for (InspectionTask inspectionTask : listInspectionTask) {
            if (CalendarHelper.isSameDay(inspectionTask.getDate(), date)) {
                if (map.containsKey(inspectionTask.getInspectorLoginId())) {
                    map.get(inspectionTask.getInspectorLoginId()).add(inspectionTask);
                } else {
                    List<InspectionTask> list = new ArrayList<InspectionTask>();
                    list.add(inspectionTask);
                    map.put(inspectionTask.getInspectorLoginId(), list);
                }
            }
        }
        return map;
    }

    private void writeSubTitleRow(WritableSheet currentSheet, int row, Date date, int num) {
        // The subtitle cells go to columns 0, 2 and 4, each taking its format from the same column
        // of the subtitle template row; num is the block's task count.
        writeCellByTemplate(currentSheet, row, 0, StringHelper.formatChinese(date), SUB_TITLE_TEMPLATE_ROW, 0);
        writeCellByTemplate(currentSheet, row, 2, StringHelper.formatDayOfWeek(date), SUB_TITLE_TEMPLATE_ROW, 2);
        writeCellByTemplate(currentSheet, row, 4, String.format("資料收集數：%s", num), SUB_TITLE_TEMPLATE_ROW, 4);
    }

    private void writeHeaderRow(WritableSheet currentSheet, int row) {

        // Copies both the text and the format of each header template cell, so editing the
        // template header changes every block's header.
        for (int i = 0; i < HEADER_TEMPLATE_COL_TOTAL; i++) {
            Cell cell = currentSheet.getCell(i, HEADER_TEMPLATE_ROW);
            String contents = cell.getContents();
            writeCellByTemplate(currentSheet, row, i, contents, HEADER_TEMPLATE_ROW, i);
        }
    }

    private void writeInspectionTaskRow(WritableSheet currentSheet, List<InspectionTask> list, int startRow) {
        int row = startRow;
        // Only the first task row carries the inspector names; later rows get an empty cell, so
        // the merge below shows a single value.
        boolean isFirstRow = true;

        for (InspectionTask inspectionTask : list) {
            Object[] cells = parseInspectionTask(inspectionTask, isFirstRow);
            for (int c = 0; c < cells.length; c++) {

                writeCellByTemplate(currentSheet, row, c, cells[c], TEMPLATE_ROW, c);

            }
            row++;
            isFirstRow = false;
        }

        // Merges column 0 from the first to the last task row of the block; with one task the
        // range is a single cell.
        mergeCells(currentSheet, startRow, 0, row - 1, 0);

    }

    private Object[] parseInspectionTask(InspectionTask inspectionTask, boolean isFirstRow) {
        Object[] row = new Object[HEADER_TEMPLATE_COL_TOTAL];
        // Column 0 holds both inspector names on two lines of one cell.
        row[0] = isFirstRow ? inspectionTask.getInspectorName() + "\n" + inspectionTask.getInspector2Name() : "";
        row[1] = inspectionTask.getSubdistrictName();
        row[2] = inspectionTask.getOrganizationNo();
        row[3] = inspectionTask.getOrganizationName();
        row[4] = inspectionTask.getTrainingNo();
        row[5] = inspectionTask.getTrainingName();
        Organization organization = inspectionTask.getOrganization();
        row[6] = organization.getTel();
        row[7] = inspectionTask.getOrganizationLocationName();
        row[8] = inspectionTask.getTrainingStartDateRealText();
        row[9] = inspectionTask.getTrainingEndDateRealText();
        row[10] = inspectionTask.getBeginTime();
        row[11] = inspectionTask.getEndTime();
        row[12] = inspectionTask.getTrainingNoStudentReg();
        row[13] = inspectionTask.getPlanTimeLogText();
        row[14] = inspectionTask.getNo();
        return row;
    }

    /**
     * Names the single sheet of this report.
     */
    protected String getSheetName(int i, ReportCondition condition) {
        return "輸出的更表";
    }
}
