/*
 * Form page for recording an already completed inspection task of type OTHER at one organization.
 * The organization id comes from the activation context, and onPassivate writes it back so links
 * and redirects keep it. Each request rebuilds an empty InspectionTask and reloads the
 * organization before the form writes into them. Validation ties the task to the logged-in user;
 * onSuccess fixes its type, status and plan time, saves it, updates the organization's last
 * inspection date and redirects to the task's details page.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.dsejims.services.UserService;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class CreateInspectionTask extends AdminPage {
    @Component
    private Form detailsForm;
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;
    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;
    @Inject
    private WebSupport webSupport;
    @Inject
    private OrganizationService organizationService;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private UserService userService;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Property
    private Organization organization;
    @Property
    private InspectionTask row;
    @Persist
    @Property
    private Long organizationId;
    @Persist
    @Property
    private Long inspectionTaskId;

    public void onPrepareForSubmit() {
        row = new InspectionTask();
        organization = organizationService.findOrganization(organizationId);
    }

    /**
     * A null user id records an error, which keeps onSuccess from running; the id is still copied
     * into row either way.
     */
    public void onValidateFromDetailsForm() {
        User user = userService.findUserByLoginId(getCurrentUserId());
        if (user.getId() == null) {
            detailsForm.recordError(messages.get("user-error"));
        }

        row.setUserId(user.getId());
    }

    @CommitAfter
    public Object onSuccess() {
        row.setType(InspectionTaskType.OTHER);
        row.setOrganizationId(organizationId);
        row.setStatus(InspectionTaskStatus.INSPECTED);
        row.setPlanTime(row.getDate());

        inspectionService.saveOrUpdate(row);
        organizationService.updateOrgLastInspectDate(organizationId);
        logPage("Create Inspection Task", row);
        alertManager.info(messages.get("operation-successfully"));
        return webSupport.createPageRenderLink(InspectionTaskDetails.class, row.getId());
    }

    /**
     * organizationId is reset first, so a request without context leaves it null rather than
     * keeping an earlier session value; returning null renders this page.
     */
    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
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
        row = new InspectionTask();
        organization = organizationService.findOrganization(organizationId);
    }

    public String getTypeText() {
        return messages.get("InspectionTaskType." + InspectionTaskType.OTHER);
    }

    public String getUserNameText() {
        return getCurrentUsername();
    }

    /**
     * Joins location and room as name(room); for location "Hall" and room "101" it gives
     * "Hall(101)".
     */
    public String getLocationText() {
        return row.getOrganizationLocationName() + "(" + row.getOrganizationRoomName() + ")";
    }

    @Override
    @AfterRender
    public void afterRender() {
        // Loads the formatOnlyTime module after each render.
        javaScriptSupport.require("formatOnlyTime");
    }

}
