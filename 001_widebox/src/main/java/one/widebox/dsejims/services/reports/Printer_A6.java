/*
 * Builds a quarterly summary with one row per organization that has a grade record for the chosen
 * year and quarter, ordered by organization code and starting at row 3. All tasks dated within the
 * quarter are loaded once and grouped by organization number, and parse counts them for each
 * organization against the graded base inspection number. Each row also runs two more queries: one
 * counts the organization's pending tasks and one lists its locations. writeParpameters puts the
 * year and quarter in the title and today's date at column 10.
 */
package one.widebox.dsejims.services.reports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.QuarterSpecial;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class Printer_A6 extends SimpleExcelPrinter {

    @Inject
    private Dao dao;
    @Inject
    private Session session;

    @Inject
    private Messages messages;
    @Inject
    private InspectionService inspectionService;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        return 3;
    }

    /**
     * The left join plus the not-null code filter keeps only grades linked to an organization that
     * has a code; monthOfQuarter is the chosen quarter's value, the same value listRows uses as
     * the quarter's first month.
     */
    private List<OrganizationQuarterGrade> listOrganizationQuarterGrade(Integer year, int monthOfQuarter) {
        return session.createCriteria(OrganizationQuarterGrade.class)
                .createAlias("organization", "organization", JoinType.LEFT_OUTER_JOIN)
                .add(Restrictions.isNotNull("organization.ocode"))
                .add(Restrictions.eq("year", year))
                .add(Restrictions.eq("month", monthOfQuarter))
                .addOrder(Order.asc("organization.ocode"))
                .list();
    }

    /**
     * Returns tasks of any status and type from beginDate to the end of endDate, with an exclusive
     * bound at the day after endDate.
     */
    private List<InspectionTask> listInspectionTask(Date beginDate, Date endDate) {
        return dao.list(InspectionTask.class, Arrays.asList(Restrictions.ge("date", beginDate), Restrictions.lt("date", CalendarHelper.increaseDays(endDate, 1))));
    }

    /**
     * Groups tasks by organization number, keeping input order within each list; parse looks these
     * lists up by the organization code.
     */
    private Map<String, List<InspectionTask>> getOrganizationNoToListTaskMap(List<InspectionTask> list) {
        Map<String, List<InspectionTask>> map = new HashMap<String, List<InspectionTask>>();
        for (InspectionTask task : list) {
            if (map.containsKey(task.getOrganizationNo())) {
                map.get(task.getOrganizationNo()).add(task);
            } else {
                List<InspectionTask> list2 = new ArrayList<InspectionTask>();
                list2.add(task);
                map.put(task.getOrganizationNo(), list2);
            }
        }
        return map;
    }

    @Override
    protected Object[][] listRows(WritableWorkbook writableWorkbook, int i, ReportCondition condition) {
        Integer year = (Integer) (condition.get("year"));
        QuarterSpecial quarter = (QuarterSpecial) (condition.get("quarter"));
        String periodStr = year + "年" + messages.get("Quarter." + quarter);

        // The quarter's value serves as its first month: begin is day 1 of that month, and end is
        // the day before day 1 three months later. listInspectionTask adds that day back, so the
        // query runs up to, but not including, the first day of the following quarter.
        int monthOfQuarter = quarter.getValue();

        Date begin = CalendarHelper.createDate(year, monthOfQuarter, 1);
        Date end = CalendarHelper.increaseDays(CalendarHelper.createDate(year, monthOfQuarter + 3, 1), -1);

        List<OrganizationQuarterGrade> quarterGrades = listOrganizationQuarterGrade(year, monthOfQuarter);
        List<InspectionTask> listQuarter = listInspectionTask(begin, end);
        Map<String, List<InspectionTask>> mapQuarter = getOrganizationNoToListTaskMap(listQuarter);//巡查該季度任務

        // One row per graded organization, even when it has no tasks in the quarter.
        Object[][] cells = new Object[quarterGrades.size()][];
        for (int loop = 0; loop < cells.length; loop++) {
            OrganizationQuarterGrade quarterGrade = quarterGrades.get(loop);
            cells[loop] = parse(loop, quarterGrade, periodStr, mapQuarter);
        }
        return cells;
    }

    private Object[] parse(int i, OrganizationQuarterGrade quarterGrade, String periodStr, Map<String, List<InspectionTask>> mapQuarter) {
        Object[] row = new Object[11];
        Organization organization = quarterGrade.getOrganization();
        Long organizationId = organization.getId();
        String organizationNo = organization.getOcode();

        int loop = 0;
        row[loop++] = i + 1;
        row[loop++] = organizationNo;
        row[loop++] = organization.getName();
        row[loop++] = periodStr;

        GradeType type = quarterGrade.getType();
        row[loop++] = type != null ? messages.get("GradeType." + type) : "";

        Integer baseInspectionNum = quarterGrade.getBaseInspectionNum();
        // A missing base count is shown as 0 and is also used as 0 in the remaining count below.
        baseInspectionNum = baseInspectionNum == null ? 0 : baseInspectionNum;
        row[loop++] = baseInspectionNum;

        // An organization with no tasks in the quarter gets an empty list, so its task counts are
        // all zero.
        List<InspectionTask> inspectionTasksOfQuarter = mapQuarter.containsKey(organizationNo) ?
                mapQuarter.get(organizationNo) : new ArrayList<InspectionTask>();

        // Counts every task in the quarter regardless of status.
        int all = inspectionTasksOfQuarter.size();
        Integer[] countTasks = countTasks(inspectionTasksOfQuarter);

        row[loop++] = all;
        row[loop++] = countTasks[0];
        // The remaining count is the base count minus inspected tasks and can go negative; e.g.
        // base 3 with 5 inspected gives -2.
        row[loop++] = baseInspectionNum.intValue() - countTasks[0];

        // This count has no date filter, so it covers the organization's pending tasks in any
        // period, not only the quarter.
        int count = dao.count(InspectionTask.class, Arrays.asList(
                Restrictions.eq("organization.id", organizationId),
                Restrictions.eq("status", InspectionTaskStatus.PENDING)
        ));

        row[loop++] = count;

        List<OrganizationLocation> locations = dao.list(OrganizationLocation.class, Arrays.asList(
                Restrictions.eq("organization.id", organizationId)
        ));
        List<String> subdistrictNames = new ArrayList<String>();
        for (OrganizationLocation location : locations) {
            // Id and name are joined without a separator, and locations follow the order the query
            // returns them.
            subdistrictNames.add(location.getSubdistrictId() + location.getSubdistrictName());
        }

        row[loop++] = StringUtils.join(subdistrictNames, " / ");
        return row;
    }

    /**
     * FINISHED and INSPECTED both count into index 0 and CANCELLED into index 1; any other status
     * is counted in neither.
     */
    private Integer[] countTasks(List<InspectionTask> list) {
        /**
         * 0:已巡查
         * 1:已取消
         */
        Integer[] array = {0, 0};
        for (InspectionTask inspectionTask : list) {
            InspectionTaskStatus status = inspectionTask.getStatus();
            if (InspectionTaskStatus.FINISHED.equals(status) || InspectionTaskStatus.INSPECTED.equals(status)) {
                array[0] = array[0] + 1;
            } else if (InspectionTaskStatus.CANCELLED.equals(status)) {
                array[1] = array[1] + 1;
            }
        }
        return array;
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected void writeRow(WritableSheet currentSheet, int row, final Object[] cellValue) {
        for (int c = 0; c < cellValue.length; c++) {
            // Cells copy their formats from template row 3, the first detail row.
            writeCellByTemplate(currentSheet, row, c, cellValue[c], 3, c);
        }
    }

    @Override
    protected void writeParpameters(WritableWorkbook writableWorkbook, int i, ReportCondition condition) {
        WritableSheet currentSheet = writableWorkbook.getSheet(0);
        Integer year = (Integer) (condition.get("year"));
        QuarterSpecial quarter = (QuarterSpecial) (condition.get("quarter"));

        writeCell(currentSheet, 0, 0, String.format("機構巡查總結表(%s年%s)", year, messages.get("Quarter." + quarter)));
        // Today's date goes to column 10, the last of the 11 row columns.
        writeCell(currentSheet, 0, 10, StringHelper.format(CalendarHelper.today()));
    }

    @Override
    protected String getSheetName(int i,
                                  ReportCondition condition) {
        return "機構巡查總結表";
    }


}
