/*
 * Lets admin- or supervisor-level users view, save or delete one violation of an organization,
 * addressed by organization id and violation id in the activation context. beginRender checks
 * access and the organization, loads the violation and rejects it when it has no id. Saving runs
 * through onPrepareForSubmit, which loads the row for the form, and onSuccess, which saves and
 * logs it. Deleting runs through onActionFromDelete. isShowSave and isShowDelete return true only
 * for an existing record with NORMAL status.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.dsejims.services.ViolationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class OrganizationViolationDetails extends AdminPage {

    @Inject
    private Messages messages;

    @Inject
    private OrganizationService organizationService;

    @Inject
    private ViolationService violationService;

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
    private OrganizationViolation row;

    @Property
    private Organization organization;

    public void onPrepareForSubmit() {
        row = violationService.findViolation(id);
    }


    public void onValidateFromDetailsForm() {
    }

    @CommitAfter
    public void onSuccess() {
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        // The log label is chosen from the id as it was before saveOrUpdate runs.
        boolean isAdd = (row.getId() == null);
        violationService.saveOrUpdate(row);
        logPage((isAdd ? "Create" : "Update") + " Organization Violation", row);
        alertManager.info(messages.get("operation-successfully"));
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

    @CommitAfter
    public void onActionFromDelete(Long organizationId, Long id) {
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        OrganizationViolation organizationViolation = violationService.findViolation(id);
        logPage("Delete Organization Violation", organizationViolation);
        violationService.deleteViolation(id);
        alertManager.info(messages.get("operation-successfully"));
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
        row = violationService.findViolation(id);
        // Copies the loaded row's id into the persisted field and redirects when it is null, so a
        // row without an id never renders.
        this.id = row.getId();
        if (id == null) {
            throw new RedirectException(Home.class);
        }
    }

    public String getOrganizationInfo() {
        return organization.getOcode();
    }

    public String getStatusCss() {
        return EnumCssHelper.getOrganizationViolationStatusCss(row.getStatus());
    }

    public String getStatusText() {
        OrganizationViolationStatus status = row.getStatus();
        return status == null ? "" : messages.get("OrganizationViolationStatus." + status);
    }

    /**
     * Same rule as isShowSave: the row must exist and have NORMAL status; e.g. a saved row with
     * any other status makes both return false.
     */
    public boolean isShowDelete() {
        if (row.getId() != null && OrganizationViolationStatus.NORMAL.equals(row.getStatus())) {
            return true;
        }
        return false;
    }

    public boolean isShowSave() {
        if (row.getId() != null && OrganizationViolationStatus.NORMAL.equals(row.getStatus())) {
            return true;
        }
        return false;
    }

    /**
     * True whenever the violation carries an inspection task id.
     */
    public boolean isTask() {
        if (row.getInspectionTaskId() != null) {
            return true;
        }
        return false;
    }

}
