package one.widebox.dsejims.services.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class Printer_A13 extends SimpleExcelPrinter {
    @Inject
    private Dao dao;

    protected int getDetailMaxRows() {
        return 0;
    }

    protected int getDetailStartRow() {
        return 2;  //第3行
    }

    private List<Training> listTraining(Date beginDate, Date endDate) {
        List<Criterion> crits = new ArrayList<Criterion>();
        Date end = CalendarHelper.increaseDays(endDate, 1);
        crits.add(Restrictions.lt("startDateReal", end));
        crits.add(Restrictions.ge("endDateReal", beginDate));
        crits.add(Restrictions.in("status", Training.STATUS_LIST));
        crits.add(Restrictions.ge("noStudentReg", 0));
        crits.add(Restrictions.or(Restrictions.lt("type.id", TrainingType.DRIVE_TYPE_MIN_ID),
                Restrictions.gt("type.id", TrainingType.DRIVE_TYPE_MAX_ID)));
        return dao.list(Training.class, crits, Order.asc("trainingNo"));
    }

    private List<Long> listOrganizationIdByInspectionTask(Date beginDate, Date endDate) {
        List<Criterion> crits = new ArrayList<Criterion>();
        Date end = CalendarHelper.increaseDays(endDate, 1);
        crits.add(Restrictions.lt("date", end));
        crits.add(Restrictions.ge("date", beginDate));
        crits.add(Restrictions.ne("status", InspectionTaskStatus.CANCELLED));
        return dao.listByProjection(InspectionTask.class, crits, new ArrayList(),
                Projections.property("organization.id"));
    }

    private List<Training> filterTraining(Date beginDate, Date endDate) {
        List<Training> trainings = listTraining(beginDate, endDate);
        List<Long> organizationIds = listOrganizationIdByInspectionTask(beginDate, endDate);
        if (organizationIds.isEmpty()) {
            return trainings;
        } else {
            List<Training> result = new ArrayList<Training>();
            for (Training dto : trainings) {
                if (!organizationIds.contains(dto.getOrganizationId())) {
                    result.add(dto);
                }
            }
            return result;
        }
    }

    protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");

        List<Training> trainings = filterTraining(beginDate, endDate);
        Collections.sort(trainings, new Comparator<Training>() {

            @Override
            public int compare(Training o1, Training o2) {
                return new CompareToBuilder().
                        append(o1.getOrganizationOcode(), o2.getOrganizationOcode()).
                        append(o1.getTrainingNo(), o2.getTrainingNo()).
                        toComparison();
            }
        });

        int size = trainings.size();
        Object[][] cells = new Object[size][];
        for (int i = 0; i < size; i++) {
            cells[i] = parse(i, trainings.get(i));
        }

        return cells;
    }

    private Object[] parse(int i, Training training) {
        Object[] row = new Object[6];

        Organization organization = training.getOrganization();
        if (organization == null) {
            organization = new Organization();
        }

        row[0] = i + 1;
        row[1] = organization.getName();
        row[2] = organization.getOcode();
        row[3] = training.getTrainingNo();
        row[4] = training.getStartDateRealText();
        row[5] = training.getEndDateRealText();
        return row;
    }

    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            writeCellByTemplate(sheet, row, col, values[col], 2, col);
        }
    }

    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
        Date beginDate = (Date) condition.get("beginDate");
        Date endDate = (Date) condition.get("endDate");

        WritableSheet sheet = book.getSheet(0);
        writeCell(sheet, 0, 1, "未巡查的機構名單(" + StringHelper.format(beginDate) + "~" + StringHelper.format(endDate) + ")");
    }

    protected String getSheetName(int index, ReportCondition condition) {
        return "Sheet";
    }
}
