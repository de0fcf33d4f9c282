/*
 * Admin page that shows and edits one final organization violation inside an inspection task. The
 * task id and violation id arrive in the page context, are kept in the session, and are written
 * back on passivate. beginRender reloads both records and redirects Home when either id does not
 * resolve. On submit, onPrepareForSubmit reloads the violation so the form values are bound to a
 * loaded entity, and onSuccess saves it in a committed transaction. The delete action logs,
 * deletes and returns to the task page.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrganizationViolationFinal;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.services.InspectionService;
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

public class InspectionViolationFinalDetails extends AdminPage {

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
    private OrganizationViolationFinal row;

    @Property
    private InspectionTask inspectionTask;

    /**
     * Runs before form values are applied. Without it row would be null on submit, because
     * properties that are not persisted are reset after each request.
     */
    public void onPrepareForSubmit() {
        row = violationService.findViolationFinal(id);
    }

    @CommitAfter
    public void onSuccess() {
        violationService.saveOrUpdate(row);
        logPage("Update Organization Violation Final", row);
        alertManager.info(messages.get("operation-successfully"));
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Both ids are cleared first, so a shorter context does not leave an id persisted from an
        // earlier visit.
        inspectionTaskId = null;
        id = null;
        if (eventContext.getCount() > 0) {
            inspectionTaskId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }
        return null;
    }

    public Long[] onPassivate() {
        // The order, task id then violation id, matches the positions that onActivate reads.
        return new Long[]{inspectionTaskId, id};
    }

    @CommitAfter
    public Object onActionFromDelete(Long inspectionTaskId, Long id) {
        OrganizationViolationFinal violationFinal = violationService.findViolationFinal(id);
        logPage("Delete Organization Violation Final", violationFinal);
        violationService.deleteViolationFinal(id);
        return webSupport.createPageRenderLink(InspectionTaskDetails.class, inspectionTaskId);
    }

    @Override
    public void beginRender() {
        super.beginRender();
        inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
        // An unknown task is recognised by a null id on the returned object, not by a null return.
        if (inspectionTask.getId() == null) {
            throw new RedirectException(Home.class);
        }
        row = violationService.findViolationFinal(id);
        // id is replaced by the loaded row's id, so an unknown violation id becomes null in the
        // session and sends the user Home.
        id = row.getId();
        if (id == null) {
            throw new RedirectException(Home.class);
        }
    }

    public String getInspectionTaskInfo() {
        return inspectionTask.getNo();
    }

    public String getStatusCss() {
        return EnumCssHelper.getOrganizationViolationStatusCss(row.getStatus());
    }

    public String getStatusText() {
        OrganizationViolationStatus status = row.getStatus();
        // Message keys use the constant name, for example OrganizationViolationStatus.NORMAL.
        return status == null ? "" : messages.get("OrganizationViolationStatus." + status);
    }

    public boolean isShowSave() {
        // Saving is offered only while the status is NORMAL; a null status hides it.
        return OrganizationViolationStatus.NORMAL.equals(row.getStatus());
    }
}
