/*
 * Shows one violation record of an inspection task to the inspector assigned to that task. The
 * page context carries the task id and then the violation id: onActivate reads them, onPassivate
 * writes them back into generated links, and both are also kept in the session. Activation loads
 * the task through the inspector check, and rendering then loads the violation and redirects to
 * Home unless it belongs to that task. The getters turn the violation's enum fields into localized
 * labels or a CSS class for the template.
 */
package one.widebox.dsejims.pages.inspector;

import one.widebox.dsejims.base.InspectorPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.OrganizationViolationMethod;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.ViolationCategory;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.pages.Home;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.ViolationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MyInspectionViolationDetails extends InspectorPage {

    @Inject
    private Messages messages;

    @Inject
    private InspectionService inspectionService;

    @Inject
    private ViolationService violationService;

    @Inject
    private WebSupport webSupport;

    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private Long inspectionTaskId;

    @Persist
    @Property
    private Long id;

    @Property
    private OrganizationViolation row;

    @Property
    private InspectionTask inspectionTask;

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Clearing both kept ids first means a request with fewer context values does not fall
        // back on ids left from an earlier visit.
        this.inspectionTaskId = null;
        this.id = null;
        if (eventContext.getCount() > 0) {
            inspectionTaskId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }
        checkInspectorRight();
        return null;
    }


    private void checkInspectorRight() {
        inspectionTask = inspectionService.findInspectionTaskOfInspector(getCurrentInspectorId(), inspectionTaskId);
        // The check expects a task object back and treats a null id as a task not assigned to the
        // current inspector, which sends the user to Home.
        if (inspectionTask.getId() == null) {
            throw new RedirectException(Home.class);
        }
    }

    public Long[] onPassivate() {
        return new Long[]{inspectionTaskId, id};
    }

    @Override
    public void beginRender() {
        super.beginRender();
        row = violationService.findViolation(id);
        id = row.getId();
        // A violation with a null id, or with a task id other than the checked task's, is
        // rejected, so changing the second context value cannot open another task's violation.
        if (id == null || !inspectionTask.getId().equals(row.getInspectionTaskId())) {
            throw new RedirectException(Home.class);
        }
    }

    public String getInspectionTaskInfo() {
        return inspectionTask.getNo();
    }

    public String getViolationCategoryText() {
        ViolationCategory violationCategory = row.getViolationCategory();
        // The message key is the prefix plus the enum's toString; a missing value yields an empty
        // string rather than a lookup.
        return violationCategory == null ? "" : messages.get(new StringBuilder("ViolationCategory.").append(violationCategory).toString());
    }

    public String getMethodText() {
        OrganizationViolationMethod method = row.getMethod();
        return method == null ? "" : messages.get(new StringBuilder("OrganizationViolationMethod.").append(method).toString());
    }

    public String getStatusCss() {
        return EnumCssHelper.getOrganizationViolationStatusCss(row.getStatus());
    }


    public String getStatusText() {
        OrganizationViolationStatus status = row.getStatus();
        return status == null ? "" : messages.get(new StringBuilder("OrganizationViolationStatus.").append(status).toString());
    }
}
