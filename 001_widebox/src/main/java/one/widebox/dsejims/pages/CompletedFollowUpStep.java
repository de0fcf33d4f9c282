/*
 * Form page that marks one follow-up step of an organization as completed. The page context
 * carries the organization id and then the step id; both are persisted and written back by
 * onPassivate. Render requires admin or supervisor, an existing organization and a step that
 * exists and whose status is not NONE; otherwise it redirects Home. Submit repeats the role and
 * step checks. On success it sets completed to Y and status to NONE, saves the step, shows a
 * success alert and returns a link to FollowUpStepDetails with the same two ids.
 */
package one.widebox.dsejims.pages;

import java.util.Date;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class CompletedFollowUpStep extends AdminPage {
    @Component
    private Form updateForm;
    @Inject
    private Messages messages;
    @Inject
    private OrganizationService organizationService;
    @Inject
    private OrgWeightService orgWeightService;
    @Inject
    private WebSupport webSupport;
    @Inject
    private AlertManager alertManager;
    @Persist
    @Property
    private Long organizationId;
    @Persist
    @Property
    private Long id;
    @Property
    private FollowUpStep row;
    @Property
    private Organization organization;
    @Property
    private Date newExtDeadline;

    /**
     * row is not persisted, so submit reloads the step and checks it again; a step already at NONE
     * redirects Home instead of being completed twice.
     */
    public void onPrepareForSubmit() {
        if (!isAdminLevel() && !isSupervisorLevel())
            throw new RedirectException(Home.class);
        row = orgWeightService.findFollowUpStep(id);
        if (row.getId() == null || FollowUpStatus.NONE.equals(row.getStatus()))
            throw new RedirectException(Home.class);
    }

    public void onValidateFromUpdateForm() {

    }

    @CommitAfter
    public Object onSuccess() {
        // Setting status NONE is what the render and submit guards reject, so once completed the
        // step can no longer be opened on this page.
        row.setCompleted(YesOrNo.Y);
        row.setStatus(FollowUpStatus.NONE);
        orgWeightService.saveOrUpdateFollowUpStep(row);
        alertManager.info(messages.get("operation-successfully"));
        // Context order is organization id, then step id, the same order onActivate reads here.
        return webSupport.createPageRenderLink(FollowUpStepDetails.class, new Object[]{organizationId, id});
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        organizationId = null;
        id = null;

        // Position 0 is the organization id and position 1 the step id; a missing value leaves its
        // field null.
        if (eventContext.getCount() > 0) {
            organizationId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }

        return null;
    }

    public Long[] onPassivate() {
        return new Long[]{organizationId, id};
    }

    public void beginRender() {
        super.beginRender();

        if (!isAdminLevel() && !isSupervisorLevel())
            throw new RedirectException(Home.class);

        // The organization is checked only while rendering; the submit path checks only the role
        // and the step.
        organization = organizationService.findOrganization(organizationId);
        if (organization.getId() == null)
            throw new RedirectException(Home.class);


        row = orgWeightService.findFollowUpStep(id);
        if (row.getId() == null || FollowUpStatus.NONE.equals(row.getStatus()))
            throw new RedirectException(Home.class);

        // Takes the id from the loaded step, which the guard above has confirmed is non-null.
        id = row.getId();
    }


    public String getOrganizationInfo() {
        return organization.getOcode();
    }

    public String getRiskLevelText() {
        RiskLevel riskLevel = row.getRiskLevel();
        // Message key such as "RiskLevel." followed by the level; a null level shows as an empty
        // string.
        return riskLevel == null ? "" : messages.get(new StringBuilder("RiskLevel.").append(riskLevel).toString());
    }

    public String getStatusText() {
        FollowUpStatus status = row.getStatus();
        return status == null ? "" : messages.get(new StringBuilder("FollowUpStatus.").append(status).toString());
    }

}
