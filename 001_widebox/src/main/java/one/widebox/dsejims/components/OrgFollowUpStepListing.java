/*
 * Shows the latest follow-up step for one organization as a grid of at most one row, loaded before
 * each render with a filter on the organization id. A recalculate action asks the service to
 * update that organization's last step inspection task count and status, and commits the
 * transaction afterwards.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.services.OrgWeightService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class OrgFollowUpStepListing extends BaseComponent {
    @Parameter(name = "organizationId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long organizationId;

    @Component
    private MyGrid grid;

    @Inject
    private OrgWeightService orgWeightService;

    @Property
    private List<FollowUpStep> rows;

    @Property
    private FollowUpStep row;

    @BeginRender
    public void beginRender() {
        // The service returns an object even when nothing matches, and a null id marks that case,
        // giving an empty grid instead of a blank row.
        FollowUpStep lastFollowUpStep = orgWeightService.lastFollowUpStep(getCriterion());
        rows = lastFollowUpStep.getId() == null ? new ArrayList<>() : Arrays.asList(lastFollowUpStep);
        if (rows.size() > 0 &&
                grid.getSortModel().getSortConstraints().size() == 0) {
            // Calling updateSort twice on the same column toggles it, so the default order is
            // descending by time.
            grid.getSortModel().updateSort("time");
            grid.getSortModel().updateSort("time");
        }
    }

    private List<Criterion> getCriterion() {
        List<Criterion> crits = new ArrayList<>();
        crits.add(Restrictions.eq("organization.id", organizationId));
        return crits;
    }

    /**
     * Takes the organization id from the action link context, not from the parameter.
     */
    @CommitAfter
    public void onActionFromRecalculate(Long orgId) {
        orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(orgId);
    }

}
