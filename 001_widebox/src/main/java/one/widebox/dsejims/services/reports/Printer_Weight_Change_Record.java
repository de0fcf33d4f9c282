/*
 * Builds a one-sheet Excel report of one organization's weight change records. writeParpameters
 * fills header cells from the condition's "org" entry. listRows turns the "weightChangeRecords"
 * list into 7-cell rows: id, time, change, running balance, a risk level derived from that
 * balance, the record type label and the remark. Detail rows start at row 5, which is also the
 * template row that writeRow uses.
 */
package one.widebox.dsejims.services.reports;

import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.RiskLevelHelper;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_Weight_Change_Record extends SimpleExcelPrinter {

    @Inject
    private Messages messages;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        // This value must agree with template row 5 in writeRow; the rows above it hold the
        // organization header.
        return 5;
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected Object[][] listRows(WritableWorkbook book, int sheetIndex, ReportCondition condition) {
        // The condition must supply this list, since a null entry fails at size().
        @SuppressWarnings("unchecked")
        List<OrgWeightChangeRecord> weightChangeRecords = (List<OrgWeightChangeRecord>) condition.get("weightChangeRecords");
        int size = weightChangeRecords.size();
        Object[][] rs = new Object[size][];
        for (int i = 0; i < size; i++) {
            OrgWeightChangeRecord record = weightChangeRecords.get(i);
            rs[i] = createRow(record);
        }

        return rs;
    }

    private Object[] createRow(OrgWeightChangeRecord record) {
        Object[] r = new Object[7];
        r[0] = record.getId();
        r[1] = record.getTimeText();
        r[2] = record.getDiff();
        Integer balance = record.getBalance();
        r[3] = balance;
        // Risk level is recomputed from the balance by RiskLevelHelper instead of being read from
        // the record, and a null result leaves the cell empty.
        RiskLevel riskLevel = RiskLevelHelper.getRiskLevel(balance);
        r[4] = riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
        RecordType recordType = record.getRecordType();
        r[5] = recordType == null ? "" : messages.get("RecordType." + recordType);
        r[6] = record.getRemark();
        return r;
    }

    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] o) {
        for (int i = 0; i < o.length; i++) {
            writeCellByTemplate(sheet, row, i, o[i], 5, i);
        }
    }

    @Override
    protected void writeParpameters(WritableWorkbook book, int sheetOfBook, ReportCondition condition) {
        // This always uses sheet 0, which matches getTotalSheets returning 1. The condition must
        // hold an "org" Organization.
        WritableSheet sheet = book.getSheet(0);
        Organization org = (Organization) condition.get("org");
        // Writes the code, getName, getPorName and the type name at coordinates (0,1) through
        // (3,1).
        writeCell(sheet, 0, 1, org.getOcode());
        writeCell(sheet, 1, 1, org.getName());
        writeCell(sheet, 2, 1, org.getPorName());
        writeCell(sheet, 3, 1, org.getTypeName());
    }

    @Override
    protected String getSheetName(int sheetOfBook, ReportCondition condition) {
        // The sheet name is fixed for every report.
        return "權重變動記錄列表";
    }
}
