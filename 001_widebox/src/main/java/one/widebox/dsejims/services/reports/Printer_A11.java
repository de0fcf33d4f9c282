/*
 * Builds a one-sheet Excel profile of a single organization on top of SimpleExcelPrinter. listRows
 * returns no rows, so all content comes from writeParpameters: fixed header cells with the
 * organization's details, then a training summary starting at row 13, then a monitoring section
 * with one row per month. Each section places its rows right after the previous section by passing
 * the running row index along. Almost every cell is written through writeCellByTemplate with a
 * template cell in row 0. removeUselessRows then deletes row 0 and column 8, which shifts all
 * written content up one row.
 */
package one.widebox.dsejims.services.reports;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.dtos.TrainingDto;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.OrganizationViolationMethod;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.enums.TrainingStatus;
import one.widebox.dsejims.entities.immutable.Attend;
import one.widebox.dsejims.entities.immutable.Bank;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.StudentReg;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingDate;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.entities.immutable.TrainingStudent;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class Printer_A11 extends SimpleExcelPrinter {

    /**
     * Pattern of four-digit year, a fixed character, two-digit month and another fixed character,
     * used for the date of each training group row.
     */
    private static final SimpleDateFormat CHINESE_DATE_FORMAT = new SimpleDateFormat("yyyy\u5e74MM\u6708");

    /**
     * Index of the column that removeUselessRows deletes, which is column 8.
     */
    private static final Integer MAX_COL = 8;

    @Inject
    private Messages messages;

    @Inject
    private Dao dao;

    @Inject
    private Session session;

    @Inject
    private InspectionService inspectionService;

    @Inject
    private AppService appService;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        return 1;
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    /**
     * Returns an empty table, because every cell of this report is written by writeParpameters
     * instead.
     */
    @Override
    protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
        Object[][] cells = new Object[0][];
        return cells;
    }

    /**
     * Each value takes the cell in row 1 of the same column as its template.
     */
    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            writeCellByTemplate(sheet, row, col, values[col], 1, col);
        }
    }

    /**
     * Expects the condition to hold an Organization under "organization". writeBaseRow places
     * values two columns apart, so rows 1 and 4 fill columns 1, 3 and 5, row 5 fills 1, 3, 5 and
     * 7, and rows 6 and 7 start at column 5 and fill 5 and 7. All row indexes here count row 0,
     * which is removed later.
     */
    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
        WritableSheet sheet = book.getSheet(0);

        Organization org = (Organization) condition.get("organization");
        writeBaseRow(sheet, 1, 1, new Object[]{org.getOcode(), org.getName(), org.getTypeName()});
        writeBaseRow(sheet, 4, 1, new Object[]{org.getAddr(), org.getTel(), org.getEmail()});
        writeBaseRow(sheet, 5, 1, new Object[]{org.getEntity(), org.getHead(), org.getHead(), org.getContactName()});
        writeBaseRow(sheet, 6, 5, new Object[]{org.getHeadEmail(), org.getContactEmail()});
        writeBaseRow(sheet, 7, 5, new Object[]{org.getHeadTel(), org.getContactTel()});

        writeBaseRow(sheet, 8, 1, new Object[]{StringHelper.formatChinese(org.getBusinessBeginDate()), StringHelper.formatChinese(org.getAcAutDate())});
        writeBaseRow(sheet, 9, 1, new Object[]{getBankName(org), org.getAcName(), org.getAcCode()});

        // The training section starts at row 13. writerTraining returns the row after its trailing
        // blank row, and the monitoring section starts there.
        int row = 13;
        Long orgId = org.getId();

        row = writerTraining(sheet, orgId, row);

        write(sheet, orgId, row);

    }

    /**
     * Looks the bank up by the organization's bank id and writes an empty string when the returned
     * Bank has no id.
     */
    private String getBankName(Organization org) {
        Bank bank = appService.findBank(org.getBankId());
        return bank.getId() == null ? "" : bank.getChiName();
    }


    /**
     * Writes the monitoring section: a title row, a seven-column header row, then one row per
     * calendar month. The months run from the organization's earliest StudentReg (lowest year,
     * then lowest month) up to the month before the current one. Returns the next free row. Each
     * month issues several count and list queries, so the cost grows with the number of months
     * covered.
     */
    private int write(WritableSheet sheet, Long orgId, int row) {

        List<StudentReg> studentRegs = dao.list(StudentReg.class,
                Arrays.asList(Restrictions.eq("orgId", orgId)),
                Arrays.asList(Order.asc("year"), Order.asc("month"))
        );

        writeTitleRow(sheet, row++, "\u4e94.\u76e3\u5bdf\u60c5\u6cc1");

        writeSubTitleRow(sheet, row++, new Object[]{"\u6708\u4efd", "\u5de1\u67e5\u6b21\u6578", "\u66f8\u9762\u544a\u8aa1\u6b21\u6578", "\u63a5\u6536\u6295\u8a34\u4e14\u5b89\u6392\u5de1\u67e5\u6578", "\u5831\u8b80\u5b78\u54e1\u6578", "\u5b8c\u6210\u7387", "\u5c08\u7528\u624b\u6a5f\u61c9\u7528\u7c3d\u5230\u6bd4\u7387"});

        // With no registrations there is no start month, so only a blank row follows the headers.
        if (studentRegs.isEmpty()) {
            writeEmptyRow(sheet, row++);
            return row;
        }

        StudentReg studentReg = studentRegs.get(0);
        Integer startYear = studentReg.getYear();
        Integer startMonth = studentReg.getMonth();

        // startMonth runs from 1 to 12 and wraps at 13, while createDate receives startMonth - 1.
        // monthOfToday gets +1 so that today's month is compared on the same 1-to-12 scale.
        Integer yearOfToday = CalendarHelper.yearOfToday();
        Integer monthOfToday = CalendarHelper.monthOfToday() + 1;

        // Because this is a do-while loop, the first month is always written, even when it is the
        // current month or a later one.
        do {
            // begin is included and end is excluded by every date filter below, so a record dated
            // exactly on the first of a month counts only in that month.
            Date begin = CalendarHelper.createDate(startYear, startMonth - 1, 1);
            Date end = CalendarHelper.createDate(startYear, startMonth, 1);

            int taskCount = dao.count(InspectionTask.class, Arrays.asList(
                    Restrictions.eq("organization.id", orgId),
                    Restrictions.ne("status", InspectionTaskStatus.CANCELLED),
                    Restrictions.ge("date", begin),
                    Restrictions.lt("date", end)
            ));

            int noticeCount = dao.count(OrganizationViolation.class, Arrays.asList(
                    Restrictions.eq("organization.id", orgId),
                    Restrictions.eq("method", OrganizationViolationMethod.WRITTEN_NOTICE),
                    Restrictions.ge("date", begin),
                    Restrictions.lt("date", end),
                    Restrictions.eq("status", OrganizationViolationStatus.NORMAL)
            ));


            int caseCount = dao.count(OrgWeightChangeRecord.class, Arrays.asList(
                    Restrictions.eq("organization.id", orgId),
                    Restrictions.eq("recordType", RecordType.MANUAL_C),
                    Restrictions.ge("time", begin),
                    Restrictions.lt("time", end)
            ));

            // Number of StudentReg rows for this exact year and month. The first month has at
            // least one such row; later months may have zero.
            int regCount = dao.count(StudentReg.class, Arrays.asList(
                    Restrictions.eq("orgId", orgId),
                    Restrictions.eq("year", startYear),
                    Restrictions.eq("month", startMonth)
            ));

            Attend attend = dao.findOne(Attend.class, Arrays.asList(
                    Restrictions.eq("orgId", orgId),
                    Restrictions.eq("year", startYear),
                    Restrictions.eq("month", startMonth)
            ));


            // Collects the ids of time rules whose date falls in the month and whose training
            // belongs to the organization. Grouping by id makes each id appear only once.
            List<Long> timeRuleIds = session.createCriteria(TimeRule.class)
                    .createAlias("training", "training", JoinType.LEFT_OUTER_JOIN)
                    .createAlias("training.organization", "organization", JoinType.LEFT_OUTER_JOIN)
                    .add(Restrictions.eq("organization.id", orgId))
                    .add(Restrictions.ge("date", begin))
                    .add(Restrictions.lt("date", end))
                    .setProjection(Projections.groupProperty("id"))
                    .list();
            // Adding ApplicationConstants.NEGATIVE_ONE keeps the IN list below non-empty in a
            // month with no time rules, because SQL does not accept an empty IN list.
            timeRuleIds.add(ApplicationConstants.NEGATIVE_ONE);
            List<TrainingRuleAttend> trainingRuleAttends = dao.list(TrainingRuleAttend.class,
                    Arrays.asList(Restrictions.in("ruleId", timeRuleIds)));

            Integer numBackupTotal = 0;
            Integer numCardTotal = 0;
            for (TrainingRuleAttend trainingRuleAttend : trainingRuleAttends) {
                numBackupTotal = MathHelper.sum(numBackupTotal, trainingRuleAttend.getNumBackup());
                numCardTotal = MathHelper.sum(numCardTotal, trainingRuleAttend.getNumCard());
            }

            // rate2 is numBackupTotal divided by numCardTotal, rounded half-up to two decimals,
            // and it is zero when no cards were counted. Example: 3 backups over 8 cards gives
            // 0.375, which rounds to 0.38; movePointRight(2) below turns it into 38 before "%" is
            // appended.
            BigDecimal rate2;
            if (numCardTotal.intValue() == 0) {
                rate2 = BigDecimal.ZERO;
            } else {
                rate2 = new BigDecimal(numBackupTotal).divide(new BigDecimal(numCardTotal), 2, RoundingMode.HALF_UP);
            }

            // The stored rate is written as it is, with "%" appended, whereas rate2 is scaled by
            // 100 first. A null rate is shown as 0%.
            BigDecimal rate = attend.getRate();
            rate = rate == null ? BigDecimal.ZERO : rate;

            writeMonitorRow(sheet, row++, new Object[]{
                    startYear + "\u5e74" + startMonth + "\u6708",
                    taskCount,
                    noticeCount,
                    caseCount,
                    regCount,
                    StringHelper.toString(rate) + "%",
                    StringHelper.toString(rate2.movePointRight(2)) + "%"
            });

            // Moves to the next month and rolls December over to January of the next year.
            // Example: with today in March and the first registration in January, January and
            // February are written; startMonth then becomes 3, the test 3 < 3 fails, and March is
            // not written.
            startMonth++;
            if (startMonth == 13) {
                startYear++;
                startMonth = 1;
            }


            // one row per month, from the first registration until the current month is reached
        } while (startYear.intValue() < yearOfToday.intValue()
                || (startYear.intValue() == yearOfToday.intValue() && startMonth.intValue() < monthOfToday.intValue()));

        writeEmptyRow(sheet, row++);

        return row;
    }

    /**
     * Groups the organization's approved and not-approved trainings by the concatenation of app
     * year, app phase and type name. Each group keeps the date and type of the first training
     * seen. It counts approved trainings and all others separately, and it sums the per-training
     * student and unfinished counts. Returns the groups in TrainingDto's natural order.
     */
    private List<TrainingDto> filterTraining(Long orgId) {
        Map<String, TrainingDto> map = new HashMap<>();
        List<Training> trainings = dao.list(Training.class, Arrays.asList(
                Restrictions.eq("organization.id", orgId),
                Restrictions.or(
                        Restrictions.eq("status", TrainingStatus.APPROVED.getValue()),
                        Restrictions.eq("status", TrainingStatus.NOT_APPROVED.getValue())
                )
        ));
        for (Training training : trainings) {
            String typeChiName = training.getTypeChiName();
            Integer status = training.getStatus();
            String key = new StringBuilder().append(training.getAppYear()).append(training.getAppPhase()).append(typeChiName).toString();


            // The group date is built by createDate from the parsed app year, with the app phase
            // as the month argument and 0 as the day. The unfinished count is the number of
            // TrainingDate rows of this training whose endDate is on or after that date.
            Date date = CalendarHelper.createDate(StringHelper.parseInt(training.getAppYear()), training.getAppPhase(), 0);
            Long trainingId = training.getId();
            // Two count queries run for every training, even when the training joins an existing
            // group.
            int stuNumTotal = dao.count(TrainingStudent.class, Arrays.asList(Restrictions.eq("trainingId", trainingId)));
            int unfinishedNum = dao.count(TrainingDate.class, Arrays.asList(Restrictions.eq("trainingId", trainingId), Restrictions.ge("endDate", date)));


            if (map.containsKey(key)) {
                TrainingDto dto = map.get(key);
                // Any status other than APPROVED goes to the not-approved count; the query above
                // loads only these two statuses.
                if (TrainingStatus.APPROVED.getValue() == status) {
                    dto.setApprovedNum(dto.getApprovedNum() + 1);
                } else {
                    dto.setNotApprovedNum(dto.getNotApprovedNum() + 1);
                }
                dto.setUnfinishedNum(MathHelper.sum(dto.getUnfinishedNum(), unfinishedNum));
                dto.setStuNumTotal(MathHelper.sum(dto.getStuNumTotal(), stuNumTotal));
            } else {
                TrainingDto dto = new TrainingDto();
                dto.setDate(date);
                dto.setType(typeChiName);
                // Both counters start at 0 and then the matching one is raised, so a new group
                // starts with exactly one training counted.
                dto.setApprovedNum(0);
                dto.setNotApprovedNum(0);
                dto.setUnfinishedNum(unfinishedNum);
                dto.setStuNumTotal(stuNumTotal);

                if (TrainingStatus.APPROVED.getValue() == status) {
                    dto.setApprovedNum(dto.getApprovedNum() + 1);
                } else {
                    dto.setNotApprovedNum(dto.getNotApprovedNum() + 1);
                }

                map.put(key, dto);
            }

        }

        // HashMap order is arbitrary, so the sort is what sets the row order of the training
        // section.
        List<TrainingDto> list = new ArrayList<>(map.values());
        Collections.sort(list);
        return list;
    }

    /**
     * Writes one row per training group, starting at the given row, and returns the row after a
     * trailing blank row. The columns hold the formatted date, the type name, the approved count,
     * and the unfinished-to-student ratio as a percentage; the not-approved count is not written.
     */
    private int writerTraining(WritableSheet sheet, Long orgId, int row) {

        List<TrainingDto> trainingDtos = filterTraining(orgId);

        for (TrainingDto trainingDto : trainingDtos) {
            Integer unfinishedNum = trainingDto.getUnfinishedNum();
            Integer stuNumTotal = trainingDto.getStuNumTotal();
            BigDecimal percentage = BigDecimal.ZERO;
            // The ratio stays 0 when either count is 0, which also avoids dividing by zero
            // students. Example: 1 unfinished over 3 students gives 0.33, which is written as 33%.
            if (unfinishedNum.intValue() != 0 && stuNumTotal.intValue() != 0) {
                percentage = new BigDecimal(unfinishedNum).divide(new BigDecimal(stuNumTotal), 2, RoundingMode.HALF_UP);
            }

            writeObjectRow(sheet, row++, new Object[]{
                    CHINESE_DATE_FORMAT.format(trainingDto.getDate()),
                    trainingDto.getType(),
                    trainingDto.getApprovedNum(),
                    StringHelper.toString(percentage.movePointRight(2)) + "%"
            });
        }

        writeEmptyRow(sheet, row++);
        return row;
    }

    /**
     * Writes each value two columns to the right of the previous one, starting at col, and every
     * value uses template cell (0, 0).
     */
    private void writeBaseRow(WritableSheet sheet, int row, int col, Object[] values) {
        for (Object value : values) {
            writeCellByTemplate(sheet, row, col, value, 0, 0);
            col += 2;
        }
    }

    /**
     * The date and type use template cell (0, 0); the count and the percentage use (0, 2).
     */
    private void writeObjectRow(WritableSheet sheet, int row, Object[] values) {
        writeCellByTemplate(sheet, row, 0, values[0], 0, 0);
        writeCellByTemplate(sheet, row, 1, values[1], 0, 0);
        writeCellByTemplate(sheet, row, 2, values[2], 0, 2);
        writeCellByTemplate(sheet, row, 3, values[3], 0, 2);
    }

    /**
     * The month label uses template cell (0, 0), and the six figures use (0, 2).
     */
    private void writeMonitorRow(WritableSheet sheet, int row, Object[] values) {
        writeCellByTemplate(sheet, row, 0, values[0], 0, 0);
        writeCellByTemplate(sheet, row, 1, values[1], 0, 2);
        writeCellByTemplate(sheet, row, 2, values[2], 0, 2);
        writeCellByTemplate(sheet, row, 3, values[3], 0, 2);
        writeCellByTemplate(sheet, row, 4, values[4], 0, 2);
        writeCellByTemplate(sheet, row, 5, values[5], 0, 2);
        writeCellByTemplate(sheet, row, 6, values[6], 0, 2);
    }


    private void writeEmptyRow(WritableSheet sheet, int row) {
        writeCellByTemplate(sheet, row, 0, "", 0, 0);
    }

    private void writeTitleRow(WritableSheet sheet, int row, Object value) {
        writeCellByTemplate(sheet, row, 0, value, 0, 0);
    }

    /**
     * Header cells use template cell (0, 1).
     */
    private void writeSubTitleRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            writeCellByTemplate(sheet, row, col, values[col], 0, 1);
        }
    }


    /**
     * Deleting row 0, the row that most writes in this class pass as their template row, moves
     * every other row up by one. Column MAX_COL is deleted as well.
     */
    protected void removeUselessRows(WritableWorkbook book, int index, int size) {
        WritableSheet sheet = book.getSheet(0);
        sheet.removeRow(0);
        sheet.removeColumn(MAX_COL);
    }

    @Override
    protected String getSheetName(int index, ReportCondition condition) {
        return "\u6a5f\u69cb\u9055\u898f\u8a18\u9304";
    }


}
