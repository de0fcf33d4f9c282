/*
 * Shows one organization's monthly weights and quarter grade for a chosen year and quarter, and
 * prints the same selection as a report. The persisted year and quarter are the shared state. The
 * search and clear events change them, and beginRender fills any gap from today's date before
 * loading the grade and four weight records. The download action passes the same values to the
 * report printer. Because beginRender writes its defaults back into the persisted fields, a
 * download after a plain page view uses the quarter that was shown.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.entities.OrganizationMonthlyWeight;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.enums.QuarterSpecial;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;

@Import(stylesheet = "custom-table.css")
public class OrganizationMonthlyWeightListing extends BaseComponent {

    @Parameter(name = "organizationId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long organizationId;

    @Inject
    private OrganizationService organizationService;

    @Inject
    private Messages messages;

    @InjectService(value = "printer_A9")
    private ReportPrinter printer;

    @Persist
    @Property
    private Integer year;

    @Persist
    @Property
    private QuarterSpecial quarter;

    @Property
    private int monthOfQuarter;

    @Property
    private OrganizationQuarterGrade grade;

    @Property
    private OrganizationMonthlyWeight weight;

    @Property
    private OrganizationMonthlyWeight weight1;

    @Property
    private OrganizationMonthlyWeight weight2;

    @Property
    private OrganizationMonthlyWeight weight3;


    /**
     * Empty handler; the next render reads whatever year and quarter are persisted at that point.
     */
    public void onSelectedFromSearch() {

    }

    /**
     * Clearing both fields makes the next render fall back to the quarter derived from today's
     * date.
     */
    public void onSelectedFromClear() {
        year = null;
        quarter = null;
    }

    public Object onActionFromDownload() {
        List<Organization> orgs = new ArrayList<Organization>();
        Organization org = organizationService.findOrganization(organizationId);

        // An organization without an id yields no report, and returning null keeps the current
        // page.
        if (org.getId() == null) return null;

        orgs.add(org);

        ReportCondition condition = new ReportCondition();
        condition.put("organizations", orgs);
        condition.put("year", year);
        condition.put("quarter", quarter);
        condition.put("quarterStr", messages.get("Quarter."+quarter));
        // Sent as the same value beginRender stores in monthOfQuarter, so the report and the
        // screen agree.
        condition.put("monthOfQuarter", quarter.getValue());

        return printer.print(condition);
    }

    @BeginRender
    public void beginRender() {

        int month = 0;

        // If either field is missing, both are reset; a persisted year with no quarter still has
        // its year replaced by the current one.
        if (year == null || quarter == null) {
            year = CalendarHelper.yearOfToday();
            // After the +1, month is compared against 1 to 12, as the branch comments read with
            // January as 1.
            month = CalendarHelper.monthOfToday() + 1;

            // Jan
            if (month == 1) {
                // January belongs to the fourth quarter of the previous year, so a January in year
                // Y shows quarter FOUR of Y-1.
                year -= 1;
                quarter = QuarterSpecial.FOUR;
            }
            // Feb, Mar, Apr
            else if (month < 5) {
                quarter = QuarterSpecial.ONE;
            }
            // May, Jun, Jul
            else if (month < 8) {
                quarter = QuarterSpecial.TWO;
            }
            // Aug, Sep, Oct
            else if (month < 11) {
                quarter = QuarterSpecial.THREE;
            }
            // Nov, Dec
            else {
                quarter = QuarterSpecial.FOUR;
            }
        }

        monthOfQuarter = quarter.getValue();

        grade = organizationService.findOrganizationQuarterGrade(organizationId, year, monthOfQuarter);

        List<OrganizationMonthlyWeight> list = organizationService.listOrganizationMonthlyWeightByQuarter(quarter, year, organizationId);

        // The list must hold at least four entries, otherwise get throws
        // IndexOutOfBoundsException; index 0 goes to weight and indices 1 to 3 go to weight1 to
        // weight3.
        weight = list.get(0);
        weight1 = list.get(1);
        weight2 = list.get(2);
        weight3 = list.get(3);

    }

    public Integer getMonth1() {
        return monthOfQuarter + 1;
    }

    public Integer getMonth2() {
        return monthOfQuarter + 2;
    }

    public Integer getMonth3() {
        // Wraps past December to 1: a monthOfQuarter of 10 gives 11, 12 and then 1 rather than 13.
        return monthOfQuarter + 3 > 12 ? 1: (monthOfQuarter + 3);
    }

}
