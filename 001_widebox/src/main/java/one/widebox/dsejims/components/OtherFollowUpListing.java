/*
 * Filters one organization's other follow-ups by type, date range and remark, and lists them in a
 * grid sorted by date descending by default. Filter values are persisted, and search and clear
 * reset the grid to its first page. Every render turns the current filters into Hibernate criteria
 * and reloads the rows.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.OtherFollowUp;
import one.widebox.dsejims.entities.enums.OtherFollowUpType;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class OtherFollowUpListing extends BaseComponent {

    @Parameter(name = "organizationId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long organizationId;

    @Component
    private MyGrid grid;

    @Inject
    private OrganizationService organizationService;

    @Property
    private List<OtherFollowUp> rows;

    @Property
    private OtherFollowUp row;

    @Persist
    @Property
    private OtherFollowUpType type;

    @Persist
    @Property
    private Date beginDate;

    @Persist
    @Property
    private Date endDate;

    @Persist
    @Property
    private String remark;

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        // Resetting the page and then nulling all four filters makes the next render list every
        // follow-up of the organization.
        grid.setCurrentPage(1);

        type = null;
        beginDate = null;
        endDate = null;
        remark = null;
    }

    @BeginRender
    public void beginRender() {
        rows = organizationService.listOtherFollowUp(getCriterion());

        // Runs only when rows exist and no sort is set, so the user's own column choice is never
        // overwritten.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            // the second call flips the sort to descending
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    private List<Criterion> getCriterion() {
        List<Criterion> crits = new ArrayList<Criterion>();

        // This base restriction is present in every query, before any optional filter is added.
        crits.add(Restrictions.eq("organization.id", organizationId));

        if (type != null) {
            crits.add(Restrictions.eq("type", type));
        }

        if (beginDate != null) {
            // The lower bound is inclusive: a record dated exactly on beginDate matches.
            crits.add(Restrictions.ge("date", beginDate));
        }

        if (endDate != null) {
            // Shifting the end by one day and using less-than keeps the whole end day: an end of
            // the 5th matches everything up to, but not including, the 6th.
            crits.add(Restrictions.lt("date", CalendarHelper.increaseDays(endDate, 1)));
        }

        if (remark != null) {
            crits.add(Restrictions.ilike("remark", remark, MatchMode.ANYWHERE));
        }

        return crits;
    }

}
