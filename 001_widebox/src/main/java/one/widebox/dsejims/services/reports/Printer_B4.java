/*
 * Exports organization weight change records to a one-sheet Excel report, one line per record.
 * listRows asks listOrgWeightChangeRecord for the records matching the report condition, and parse
 * turns each record into a row array. writeRow then writes each entry with the format of the same
 * column in template row 1. Risk level and follow-up status appear as texts from the injected
 * messages. writeParpameters writes nothing.
 */
package one.widebox.dsejims.services.reports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.RiskLevelHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class Printer_B4 extends SimpleExcelPrinter {

    /**
     * Template row whose cell formats every detail row copies; it is also the first detail row.
     */
    private static final Integer TEMPLATE_ROW = 1;
    @Inject
    private Dao dao;
    @Inject
    private Messages messages;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        return TEMPLATE_ROW;
    }


    /**
     * Builds the criteria from the condition. isEmpty is called on each of the three selectIds
     * lists, so each must be present. Each non-empty list adds one clause pairing its record type
     * with its items, and these clauses are ORed, so a record passes if it meets any of them. When
     * all three lists are empty, no type filter is added.
     */
    private List<OrgWeightChangeRecord> listOrgWeightChangeRecord(ReportCondition cond) {
        List<Integer> selectIds = (List<Integer>) cond.get("selectIds");
        List<Integer> selectIds2 = (List<Integer>) cond.get("selectIds2");
        List<Integer> selectIds3 = (List<Integer>) cond.get("selectIds3");
        String keywords = (String) cond.get("keywords");
        Date beginDate = (Date) cond.get("beginDate");
        Date endDate = (Date) cond.get("endDate");

        List<Criterion> crits = new ArrayList<Criterion>();
        Disjunction disjunction = Restrictions.disjunction();
        boolean flag = false;

        if (!selectIds.isEmpty()) {
            disjunction.add(Restrictions.and(Restrictions.eq("recordType", RecordType.ANALISYS), Restrictions.in("item", selectIds)));
            flag = true;
        }
        if (!selectIds2.isEmpty()) {
            // selecting inspection item 18 also selects items 19 to 22
            if (selectIds2.contains(18)) {
                // The extra ids go into the condition's own list, so the condition is changed. A
                // fixed-size or unmodifiable list throws UnsupportedOperationException here.
                selectIds2.add(19);
                selectIds2.add(20);
                selectIds2.add(21);
                selectIds2.add(22);
            }
            disjunction.add(Restrictions.and(Restrictions.eq("recordType", RecordType.INSPECTION), Restrictions.in("item", selectIds2)));
            flag = true;
        }
        if (!selectIds3.isEmpty()) {
            disjunction.add(Restrictions.and(Restrictions.eq("recordType", RecordType.Q), Restrictions.in("item", selectIds3)));
            flag = true;
        }
        if (flag) {
            crits.add(disjunction);
        }

        // The keywords match case-insensitively anywhere in remark or in supplement; a match in
        // either field is enough.
        if (keywords != null) {
            crits.add(Restrictions.or(
                    Restrictions.ilike("remark", keywords, MatchMode.ANYWHERE),
                    Restrictions.ilike("supplement", keywords, MatchMode.ANYWHERE)));
        }
        if (beginDate != null) {
            crits.add(Restrictions.ge("time", beginDate));
        }
        if (endDate != null) {
            // The end date counts as a whole day: with endDate at midnight, records up to just
            // before the next midnight pass.
            crits.add(Restrictions.lt("time", CalendarHelper.increaseDays(endDate, 1)));
        }
        // Records with no time are left out even when no dates are given.
        crits.add(Restrictions.isNotNull("time"));

        // Organizations come by descending id, and records within each organization newest first.
        List<OrgWeightChangeRecord> list = dao.list(OrgWeightChangeRecord.class, crits, Arrays.asList(Order.desc("organization.id"), Order.desc("time")));

        return list;
    }


    @Override
    protected Object[][] listRows(WritableWorkbook wb, int sheetIdx, ReportCondition cond) {
        List<OrgWeightChangeRecord> list = listOrgWeightChangeRecord(cond);

        int size = list.size();
        Object[][] cells = new Object[size][];
        for (int i = 0; i < size; i++) {
            cells[i] = parse(list.get(i));
        }
        return cells;
    }

    private Object[] parse(OrgWeightChangeRecord weightChangeRecord) {
        // The array has 20 slots but only 0–12 are filled. writeRow still writes slots 13–19 as
        // nulls with the template formats.
        Object[] rows = new Object[20];
        rows[0] = weightChangeRecord.getTimeText();
        Organization organization = weightChangeRecord.getOrganization();
        rows[1] = organization.getOcode();
        rows[2] = organization.getName();
        rows[3] = organization.getTypeName();
        rows[4] = weightChangeRecord.getDiff();
        rows[5] = weightChangeRecord.getBalance();
        rows[6] = getRiskLevelText(weightChangeRecord.getBalance());
        rows[7] = getFollowUpStatusText(organization.getFollowUpStatus());
        rows[8] = organization.getLastInspectDateText();
        rows[9] = organization.getFollowUpExtDeadlineText();
        String val = "";
        // Column 10 shows the answer id if set, else the inspection id, else nothing; the answer
        // id wins because it is checked second.
        Long inspectionId = weightChangeRecord.getInspectionId();
        if (inspectionId != null) {
            val = StringHelper.toString(inspectionId);
        }
        Long answerId = weightChangeRecord.getAnswerId();
        if (answerId != null) {
            val = StringHelper.toString(answerId);
        }
        rows[10] = val;
        rows[11] = StringHelper.trim(weightChangeRecord.getRemark());
        rows[12] = StringHelper.trim(weightChangeRecord.getSupplement());


        return rows;
    }

    /**
     * Maps the balance to a level through RiskLevelHelper. A null level gives an empty text,
     * otherwise the message for "RiskLevel." plus the level's string form.
     */
    public String getRiskLevelText(Integer weight) {
        RiskLevel riskLevel = RiskLevelHelper.getRiskLevel(weight);
        return riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
    }

    public String getFollowUpStatusText(FollowUpStatus followUpStatus) {
        return followUpStatus == null ? "" : messages.get("FollowUpStatus." + followUpStatus);
    }


    @Override
    protected int getTotalSheets(ReportCondition cond) {
        return 1;
    }


    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] data) {
        // Entry i goes to sheet column i, with the format of column i in template row 1.
        for (int i = 0; i < data.length; i++) {
            writeCellByTemplate(sheet, row, i, data[i], TEMPLATE_ROW, i);
        }
    }


    @Override
    protected void writeParpameters(WritableWorkbook wb, int totalSheets, ReportCondition cond) {

    }


    @Override
    protected String getSheetName(int sheetIdx, ReportCondition cond) {
        return "Sheet";
    }

}
