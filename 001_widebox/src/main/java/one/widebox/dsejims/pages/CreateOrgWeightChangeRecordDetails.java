/*
 * Creates a manual weight change record for an organization. The page shows the organization code
 * and its most recent change record, and the form submits a diff and a remark. Only admin-level or
 * supervisor-level users may use it; the check is repeated on submit because beginRender does not
 * run then. A successful save also creates a follow-up step before redirecting to the new record's
 * details.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class CreateOrgWeightChangeRecordDetails extends AdminPage {

    @Inject
    private OrganizationService organizationService;

    @Inject
    private OrgWeightService orgWeightService;

    @Inject
    private WebSupport webSupport;

    @Persist
    @Property
    private Long organizationId;

    @Property
    private Organization organization;

    @Property
    private OrgWeightChangeRecord orgWeightChangeRecord;

    /**
     * Bound from the form and not persisted, so these hold values only during the submitting
     * request.
     */
    @Property
    private Integer diff;

    @Property
    private String remark;

    @CommitAfter
    public Object onSuccess() {
        // Users without the right level are sent to Home and nothing is saved.
        if (!isAdminLevel() && !isSupervisorLevel()) {
            return Home.class;
        }
        OrgWeightChangeRecord record = orgWeightService.saveOrgWeightChangeRecord(organizationId, diff, remark);
        logPage("Create Org Weight Change Record", "diff = " + diff + ", remark = " + remark);
        // A null result from the save is answered with the application's 404 response, and no
        // follow-up step is created.
        if (record != null) {
            orgWeightService.createFollowUpStep(organizationId);
            return webSupport.createPageRenderLink(OrgWeightChangeRecordDetails.class, organizationId, record.getId());
        } else {
            return ApplicationConstants.HTTP_ERROR_404;
        }
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Cleared first so a session value is not reused when the URL carries no organization id.
        organizationId = null;
        if (eventContext.getCount() > 0) {
            organizationId = eventContext.get(Long.class, 0);
        }
        return null;
    }


    public Long onPassivate() {
        return organizationId;
    }


    @Override
    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }

        organization = organizationService.findOrganization(organizationId);
        if (organization.getId() == null) {throw new RedirectException(Home.class);}

        // Most recent existing record, loaded for display only; onSuccess does not read it.
        orgWeightChangeRecord = orgWeightService.getLastOrgWeightChangeRecord(organizationId);
    }

    public String getOrganizationInfo() {
        return organization.getOcode();
    }

}
