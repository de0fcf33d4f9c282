/*
 * Lets admin- or supervisor-level users view, create or edit a special case of one organization,
 * addressed by organization id and case id in the activation context. beginRender checks access
 * and the organization, then loads the case and copies its id back into the persisted id. On
 * submit, onPrepareForSubmit loads the case and onSuccess repeats the checks. It then fills the
 * audit fields, saves the case and redirects to this page with the saved case's id.
 */
package one.widebox.dsejims.pages;

import java.util.Date;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.OrganizationSpecialCase;
import one.widebox.dsejims.entities.enums.OrganizationSpecialCaseType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class OrganizationSpecialCaseDetails extends AdminPage {

    @Inject
    private Messages messages;

    @Inject
    private OrganizationService organizationService;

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
    private OrganizationSpecialCase row;

    @Property
    private Organization organization;

    /**
     * Loaded before the submitted fields are applied so the form writes into it; onSuccess then
     * uses row.getId() to decide whether this is a new case.
     */
    public void onPrepareForSubmit() {
        row = organizationService.findOrganizationSpecialCase(id);
    }


    public void onValidateFromDetailsForm() {

    }

    @CommitAfter
    public Object onSuccess() {
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        if (organizationService.findOrganization(organizationId).getId() == null) {
            throw new RedirectException(Home.class);
        }
        // A case without an id is new, and only then are its organization and creation time set;
        // update time and user are set on every save.
        boolean isAdd = (row.getId() == null);
        if (isAdd) {
            row.setOrganizationId(organizationId);
            row.setCreateTime(new Date());
        }
        row.setUpdateTime(new Date());
        row.setUpdateUserId(getCurrentUserId());
        organizationService.saveOrUpdate(row);
        logPage((isAdd ? "Create" : "Update") + " Organization Special Case", row);
        alertManager.info(messages.get("operation-successfully"));
        // Reads row.getId() after saveOrUpdate, so the redirect carries whatever id the row holds
        // once saved, with organizationId first as onActivate expects.
        return webSupport.createPageRenderLink(OrganizationSpecialCaseDetails.class, organizationId, row.getId());
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        organizationId = null;
        id = null;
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

    @Override
    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        organization = organizationService.findOrganization(organizationId);
        if (organization.getId() == null) {
            throw new RedirectException(Home.class);
        }
        row = organizationService.findOrganizationSpecialCase(id);
        // Keeps the persisted id in step with the loaded row, so links and the next submit use the
        // row's own id.
        this.id = row.getId();
    }

    public String getOrganizationInfo() {
        return organization.getOcode();
    }

    public String getTypeText() {
        OrganizationSpecialCaseType type = row.getType();
        return type == null ? "" : messages.get("OrganizationSpecialCaseType." + type);
    }
}
