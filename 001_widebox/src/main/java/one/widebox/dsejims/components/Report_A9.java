/*
 * Prints the quarterly report A9 for a filtered set of organizations. beginRender picks a default
 * year and quarter from today's date when either is unset. onSuccess loads the matching
 * organizations through listOrg and passes them with the period to the printer. An empty match
 * stops with an alert instead of printing.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.QuarterSpecial;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class Report_A9 extends BaseComponent {
    @InjectService("printer_A9")
    private ReportPrinter printer_A9;

    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;
    @Inject
    private Dao dao;
    @Persist
    @Property
    private String organizationNo;
    @Persist
    @Property
    private String organizationName;
    @Persist
    @Property
    private String typeId;
    @Persist
    @Property
    private OrganizationActive active;
    @Persist
    @Property
    private Integer year;
    @Persist
    @Property
    private QuarterSpecial quarter;

    @BeginRender
    public void beginRender() {
        // Both values are reset together when either is missing, so a partly set period is
        // replaced by the default one.
        if (year == null || quarter == null) {
            year = CalendarHelper.yearOfToday();
            // The month is taken as monthOfToday() plus one. Month 1 gives the fourth quarter of
            // the previous year, so year drops by one and quarter becomes FOUR. Month 6 gives TWO,
            // and month 11 gives FOUR.
            int month = CalendarHelper.monthOfToday() + 1;
            if (month == 1) {
                year--;
                quarter = QuarterSpecial.FOUR;
            } else if (month < 5) {
                quarter = QuarterSpecial.ONE;
            } else if (month < 8) {
                quarter = QuarterSpecial.TWO;
            } else if (month < 11) {
                quarter = QuarterSpecial.THREE;
            } else quarter = QuarterSpecial.FOUR;
        }
    }

    public Object onSuccess() {
        List<Organization> orgs = listOrg();
        if (orgs.size() == 0) {
            alertManager.error(messages.get("org-null"));
            return this;
        }
        ReportCondition condition = new ReportCondition();
        condition.put("organizations", orgs);
        condition.put("year", year);
        condition.put("quarter", quarter);
        // The display label is looked up in the messages under "Quarter." followed by the
        // quarter's string form.
        condition.put("quarterStr", messages.get("Quarter." + quarter));
        condition.put("monthOfQuarter", quarter.getValue());
        return printer_A9.print(condition);
    }

    /**
     * Passes one exact-match equality criterion to the DAO for each filter that is set, with
     * results ordered by ocode ascending; with no filters set, every organization is returned.
     * Number and name must match in full, not in part.
     */
    private List<Organization> listOrg() {
        List<Criterion> criterions = new ArrayList<Criterion>();
        if (StringHelper.isNotBlank(organizationNo))
            criterions.add(Restrictions.eq("ocode", organizationNo));
        if (StringHelper.isNotBlank(organizationName))
            criterions.add(Restrictions.eq("name", organizationName));
        if (StringHelper.isNotBlank(typeId))
            criterions.add(Restrictions.eq("type.id", typeId));
        if (active != null)
            criterions.add(Restrictions.eq("active", active));
        return dao.list(Organization.class, criterions, Order.asc("ocode"));
    }
}
