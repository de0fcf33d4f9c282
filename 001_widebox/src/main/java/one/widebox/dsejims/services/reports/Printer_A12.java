/*
 * Produces a one-sheet list of organizations for a chosen year and quarter, with one numbered row
 * per organization. listRows loads the qualifying organizations and every OrganizationLocation
 * once, matches the locations to each organization in memory, and hands each pair to parse to
 * build a row. writeParpameters writes today's date into the header. Detail rows start at row 3
 * and use the cell in row 3 of the same column as their template.
 */
package one.widebox.dsejims.services.reports;

import java.util.ArrayList;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.Quarter;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class Printer_A12 extends SimpleExcelPrinter {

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
        return 3;
    }

    /**
     * Selects active organizations with allowP4 set and a type id other than "D", ordered by
     * ocode. That ordering sets the row order and the numbering.
     */
    private List<Organization> listOrganization() {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("active", OrganizationActive.Y));
        crits.add(Restrictions.eq("allowP4", true));
        crits.add(Restrictions.ne("type.id", "D"));
        return dao.list(Organization.class, crits, Order.asc("ocode"));
    }

    /**
     * Linear scan that keeps the order of candidates. organizationId must not be null, because
     * equals is called on it.
     */
    private List<OrganizationLocation> filterByOrganizationId(List<OrganizationLocation> candidates, Long organizationId) {
        List<OrganizationLocation> result = new ArrayList<OrganizationLocation>();
        for (OrganizationLocation dto : candidates) {
            if (organizationId.equals(dto.getOrganizationId())) {
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * Expects an Integer "year" and a Quarter "quarter" in the condition. The period label shared
     * by every row is the year, a fixed suffix, and the Quarter.<name> message.
     */
    protected Object[][] listRows(WritableWorkbook book, int index, ReportCondition condition) {
        Integer year = (Integer) condition.get("year");
        Quarter quarter = (Quarter) condition.get("quarter");
        String periodStr = year + "\u5e74" + messages.get("Quarter." + quarter);

        List<Organization> organizations = listOrganization();
        // All locations are loaded in a single query and then filtered per organization in memory.
        List<OrganizationLocation> organizationLocations = dao.list(OrganizationLocation.class);

        int size = organizations.size();
        Object[][] cells = new Object[size][];
        for (int i = 0; i < size; i++) {
            Organization organization = organizations.get(i);
            cells[i] = parse(i, organization, periodStr, filterByOrganizationId(organizationLocations, organization.getId()));
        }

        return cells;
    }

    /**
     * Fills slots 0 to 5 of an 11-slot row with the 1-based position, the ocode, the name, the
     * period label, the grade type message (empty when unset), and the subdistricts joined with "
     * / ". Each subdistrict is written as its id followed directly by its name. An organization
     * with no locations gets an empty string.
     */
    private Object[] parse(int i, Organization organization, String periodStr, List<OrganizationLocation> locations) {
        Object[] row = new Object[11];

        String organizationNo = organization.getOcode();
        row[0] = i + 1;
        row[1] = organizationNo;
        row[2] = organization.getName();
        row[3] = periodStr;
        GradeType type = organization.getGradeType();
        row[4] = type != null ? messages.get("GradeType." + type) : "";
        List<String> subdistrictNames = new ArrayList<String>();
        for (OrganizationLocation location : locations) {
            subdistrictNames.add(new StringBuilder().append(location.getSubdistrictId()).append(location.getSubdistrictName()).toString());
        }
        row[5] = StringUtils.join(subdistrictNames, " / ");

        return row;
    }


    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    /**
     * Every entry of the row array is written, including slots 6 to 10, which parse leaves unset.
     */
    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] values) {
        for (int col = 0; col < values.length; col++) {
            writeCellByTemplate(sheet, row, col, values[col], 3, col);
        }
    }

    /**
     * Writes today's date, formatted by StringHelper.format, into row 0, column 5.
     */
    @Override
    protected void writeParpameters(WritableWorkbook book, int index, ReportCondition condition) {
        WritableSheet sheet = book.getSheet(0);
        writeCell(sheet, 0, 5, StringHelper.format(CalendarHelper.today()));
    }

    @Override
    protected String getSheetName(int index, ReportCondition condition) {
        return "\u6a5f\u69cb\u5de1\u67e5\u7e3d\u7d50\u8868";
    }

}
