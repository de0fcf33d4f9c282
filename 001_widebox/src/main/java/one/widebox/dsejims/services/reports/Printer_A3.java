package one.widebox.dsejims.services.reports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jxl.Cell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.dtos.YearMonth;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrganizationMonthlyWeight;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class Printer_A3 extends SimpleExcelPrinter {

    private static final Integer SUB_TITLE_TEMPLATE_ROW = 3;
    private static final Integer HEADER_TEMPLATE_ROW = 4;
    private static final Integer HEADER_TEMPLATE_COL_TOTAL = 18;//表头总列数
    private static final Integer TEMPLATE_ROW = 5;
    @Inject
    private Messages messages;
    @Inject
    private Session session;
    @Inject
    private Dao dao;
    @Inject
    private AppService appService;

    protected int getDetailMaxRows() {
        return 0;
    }

    protected int getDetailStartRow() {
        return 1;
    }

    protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
        Object[][] cells = new Object[0][];

        return cells;
    }

    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            writeCellByTemplate(sheet, row, col, values[col], 1, col);
        }
    }

    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
        WritableSheet sheet = book.getSheet(0);
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");
        Integer year = CalendarHelper.getYear(beginDate);

        writeCell(sheet, 0, TEMPLATE_ROW, String.format("每週巡查計劃(%s年)", year));
        writeCell(sheet, 1, 0,
                String.format("資料收集人員期間：%s至%s", StringHelper.format(beginDate), StringHelper.format(endDate)));

        Integer month = CalendarHelper.getMonth(beginDate) + 1;
        int row = 1 + TEMPLATE_ROW;

        List<InspectionTask> listInspectionTask = listInspectionTask(beginDate, endDate);
        List<Date> dates = filerDate(listInspectionTask);
        Collections.sort(dates);
        //按日期依次写入
        for (Date date : dates) {
            //同一日期下按巡查人员分块写入
            Map<String, List<InspectionTask>> inspectorNoToListInspectionTaskMap = getInspectorNoToListInspectionTaskMap(listInspectionTask, date);
            Set<String> keySet = inspectorNoToListInspectionTaskMap.keySet();
            List<String> inspectorNos = new ArrayList<String>(keySet);
            Collections.sort(inspectorNos);
            for (String inspectorNo : inspectorNos) {
                List<InspectionTask> list = inspectorNoToListInspectionTaskMap.get(inspectorNo);
                //------------------写入子标题-------------------
                int n = list.size();
                writeSubTitleRow(sheet, row, date, n);
                //------------------写入表头-------------------
                writeHeaderRow(sheet, row + 1);
                //------------------写入巡查任务行-------------------
                writeInspectionTaskRow(sheet, list, row + 2, year, month);

                row += n + 3;
            }
        }

        //去除模板
        sheet.removeRow(TEMPLATE_ROW);
        sheet.removeRow(HEADER_TEMPLATE_ROW);
        sheet.removeRow(SUB_TITLE_TEMPLATE_ROW);
    }

    private List<InspectionTask> listInspectionTask(Date beginDate, Date endDate) {
        Criteria crit = session.createCriteria(InspectionTask.class).
                add(Restrictions.ne("type", InspectionTaskType.OTHER));//过滤掉其他
        crit.add(Restrictions.isNotNull("organization.id"));
        if (beginDate != null) {
            crit.add(Restrictions.ge("date", beginDate));
        }
        if (endDate != null) {
            crit.add(Restrictions.lt("date", CalendarHelper.increaseDays(endDate, 1)));
        }
        return crit.list();
    }

    private List<Date> filerDate(List<InspectionTask> listInspectionTask) {
        List<Date> dates = new ArrayList<Date>();
        for (InspectionTask inspectionTask : listInspectionTask) {
            if (!dates.contains(inspectionTask.getDate())) {
                dates.add(inspectionTask.getDate());
            }
        }
        return dates;
    }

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

    private void writeSubTitleRow(WritableSheet sheet, int row, Date date, int num) {
        writeCellByTemplate(sheet, row, 0, StringHelper.formatChinese(date), SUB_TITLE_TEMPLATE_ROW, 0);
        writeCellByTemplate(sheet, row, 2, StringHelper.formatDayOfWeek(date), SUB_TITLE_TEMPLATE_ROW, 2);
        writeCellByTemplate(sheet, row, 4, String.format("資料收集數：%s", num), SUB_TITLE_TEMPLATE_ROW, 4);
    }

    private void writeHeaderRow(WritableSheet sheet, int row) {
        for (int i = 0; i < HEADER_TEMPLATE_COL_TOTAL; i++) {
            Cell cell = sheet.getCell(i, HEADER_TEMPLATE_ROW);
            String contents = cell.getContents();
            writeCellByTemplate(sheet, row, i, contents, HEADER_TEMPLATE_ROW, i);
        }
    }

    private void writeInspectionTaskRow(WritableSheet sheet, List<InspectionTask> list, int startRow, Integer year, Integer month) {
        int row = startRow;

        boolean isFirstRow = true;
        for (InspectionTask inspectionTask : list) {
            Object[] cells = parseInspectionTask(inspectionTask, isFirstRow, year, month);

            for (int col = 0; col < cells.length; col++) {
                writeCellByTemplate(sheet, row, col, cells[col], TEMPLATE_ROW, col);
            }

            row++;
            isFirstRow = false;
        }

        mergeCells(sheet, startRow, 0, row - 1, 0);
    }

    private Object[] parseInspectionTask(InspectionTask inspectionTask, boolean isFirstRow, Integer year, Integer month) {
        Object[] row = new Object[HEADER_TEMPLATE_COL_TOTAL];

        row[0] = isFirstRow ?
                inspectionTask.getInspectorName() + "\n" + inspectionTask.getInspector2Name() :
                "";
        row[1] = inspectionTask.getSubdistrictName();//地区
        row[2] = inspectionTask.getOrganizationNo();//机构代号
        row[3] = inspectionTask.getOrganizationName();//机构名称
        row[4] = inspectionTask.getTrainingNo();//课程编号
        row[5] = inspectionTask.getTrainingName();//课程名称
        Organization organization = inspectionTask.getOrganization();
        row[6] = organization.getTel();//机构电话
        row[7] = inspectionTask.getOrganizationLocationName();//机构位置
        row[8] = inspectionTask.getTrainingStartDateRealText();//课程开始日期
        row[9] = inspectionTask.getTrainingEndDateRealText();//课程结束日期
        row[10] = inspectionTask.getBeginTime();//开始时间
        row[11] = inspectionTask.getEndTime();//结束时间
        row[12] = inspectionTask.getTrainingNoStudentReg();//学员登记数目
        row[13] = inspectionTask.getNo();

        Long organizationId = organization.getId();

        YearMonth yearMonth = appService.getBaseYearMonthOfInspectionMonth(year, month);

        OrganizationQuarterGrade grade = dao.findOne(OrganizationQuarterGrade.class, Arrays.asList(new SimpleExpression[]{
                Restrictions.eq("organization.id", organizationId),
                Restrictions.eq("year", yearMonth.getYear()),
                Restrictions.eq("month", yearMonth.getMonth())
        }));

        row[14] = getGradeTypeText(grade.getType());
        row[15] = grade.getBaseInspectionNum();
        OrganizationMonthlyWeight monthlyWeight1 = dao.findOne(OrganizationMonthlyWeight.class, Arrays.asList(new SimpleExpression[]{
                Restrictions.eq("organization.id", organizationId),
                Restrictions.eq("year", yearMonth.getYear()),
                Restrictions.eq("month", yearMonth.getMonth() + 1)
        }));

        OrganizationMonthlyWeight monthlyWeight2 = dao.findOne(OrganizationMonthlyWeight.class, Arrays.asList(new SimpleExpression[]{
                Restrictions.eq("organization.id", organizationId),
                Restrictions.eq("year", yearMonth.getYear()),
                Restrictions.eq("month", yearMonth.getMonth() + 2)
        }));
        int month3 = yearMonth.getMonth() + 3;
        int year3 = yearMonth.getYear();
        if (month3 > 12) {
            month3 -= 12;
            year3++;
        }
        OrganizationMonthlyWeight monthlyWeight3 = dao.findOne(OrganizationMonthlyWeight.class, Arrays.asList(new SimpleExpression[]{
                Restrictions.eq("organization.id", organizationId),
                Restrictions.eq("year", year3),
                Restrictions.eq("month", month3)
        }));

        int planned = MathHelper.sum(new Integer[]{monthlyWeight1.getPlanned(), monthlyWeight2.getPlanned(), monthlyWeight3.getPlanned()});
        int inspected = MathHelper.sum(new Integer[]{monthlyWeight1.getInspected(), monthlyWeight2.getInspected(), monthlyWeight3.getInspected()});

        row[16] = planned;
        row[17] = inspected;

        return row;
    }

    private String getGradeTypeText(GradeType type) {
        return type == null ? "" : messages.get("GradeType." + type);
    }

    protected String getSheetName(int index, ReportCondition condition) {
        return "輸入的更表";
    }
}
