/*
 * Builds a one-sheet Excel list of organizations, with one 12-cell row per Organization taken from
 * the condition's "organizations" entry. listRows walks that list in order, and createRow turns
 * each organization into display values. Enum and yes/no fields become localized labels through
 * Messages. writeRow writes each cell against template row 1 in the same column.
 */
package one.widebox.dsejims.services.reports;

import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_Organization_List extends SimpleExcelPrinter {

    @Inject
    private Messages messages;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        // Row 1 both starts the detail rows and is the template row used in writeRow, so change
        // them together.
        return 1;
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected Object[][] listRows(WritableWorkbook book, int sheetIndex, ReportCondition condition) {
        // A missing "organizations" entry makes size() throw.
        @SuppressWarnings("unchecked")
        List<Organization> organizations = (List<Organization>) condition.get("organizations");
        int size = organizations.size();
        Object[][] rs = new Object[size][];
        for (int i = 0; i < size; i++) {
            Organization organization = organizations.get(i);
            rs[i] = createRow(organization);
        }

        return rs;
    }

    private Object[] createRow(Organization organization) {
        Object[] r = new Object[12];
        r[0] = organization.getOcode();
        String chiName = organization.getChiName();
        String porName = organization.getPorName();
        // Both names are trimmed through StringHelper before output.
        r[1] = StringHelper.trim(chiName);
        r[2] = StringHelper.trim(porName);
        r[3] = organization.getTypeName();
        r[4] = organization.getWeight();
        RiskLevel riskLevel = organization.getRiskLevel();
        // Enum cells become message keys such as "RiskLevel." plus the constant, and a null enum
        // yields an empty cell.
        r[5] = riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
        FollowUpStatus followUpStatus = organization.getFollowUpStatus();
        r[6] = followUpStatus == null ? "" : messages.get("FollowUpStatus." + followUpStatus);
        r[7] = organization.getLastInspectDateText();
        // Only Boolean.TRUE prints the Y label; false and null both print N, so an unset flag
        // reads as no.
        r[8] = messages.get("YesOrNo." + (Boolean.TRUE.equals(organization.getTrainingTypeRisk()) ? "Y" : "N"));
        r[9] = messages.get("YesOrNo." + (Boolean.TRUE.equals(organization.getAllowP4()) ? "Y" : "N"));
        r[10] = messages.get("YesOrNo." + (Boolean.TRUE.equals(organization.getNewJoin()) ? "Y" : "N"));
        OrganizationActive active = organization.getActive();
        r[11] = active == null ? "" : messages.get("OrganizationActive." + active);
        return r;
    }

    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] o) {
        for (int i = 0; i < o.length; i++) {
            // The template position (1, i) must match getDetailStartRow.
            writeCellByTemplate(sheet, row, i, o[i], 1, i);
        }
    }

    @Override
    protected void writeParpameters(WritableWorkbook book, int sheetOfBook, ReportCondition condition) {

    }

    @Override
    protected String getSheetName(int sheetOfBook, ReportCondition condition) {
        // The sheet name is fixed and does not depend on the sheet index or the condition.
        return "機構列表";
    }
}
