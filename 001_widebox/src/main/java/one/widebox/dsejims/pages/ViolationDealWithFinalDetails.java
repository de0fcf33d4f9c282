/*
 * Admin form for the final violation-handling record of an inspection task. The activation context
 * carries the task id and then the record id; onPassivate writes them back in the same order, and
 * @Persist keeps them for the submit. Rendering and onPrepareForSubmit each load the task and the
 * record, and rendering sends the user home when the task does not exist. On success a record
 * without an id gets its task, handler and deadline before it is saved. Save and delete are
 * logged, committed, and lead back to the task's details page.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.ViolationDealWithFinal;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.ViolationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ViolationDealWithFinalDetails extends AdminPage {

    @Inject
    private InspectionService inspectionService;
    @Inject
    private ViolationService violationService;
    @Inject
    private WebSupport webSupport;

    @Persist
    @Property
    private Long inspectionTaskId;

    @Persist
    @Property
    private Long id;


    @Property
    private ViolationDealWithFinal row;

    @Property
    private InspectionTask inspectionTask;


    public void onPrepareForSubmit() {
        inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
        row = violationService.findViolationDealWithFinal(id);
    }

    public void onValidateFromDetailsForm() {

    }

    @CommitAfter
    public Object onSuccess() {
        boolean isAdd = row.getId() == null;
        // Only new records get task, handler and deadline, so an edit never moves a record to
        // another task or resets its deadline.
        if (isAdd) {
            row.setInspectionTaskId(inspectionTaskId);
            row.setHandler(getCurrentUsername());
            // The deadline is the task date plus ApplicationConstants.FIFTEEN days, using the task
            // loaded in onPrepareForSubmit.
            row.setDeadline(CalendarHelper.increaseDays(inspectionTask.getDate(), ApplicationConstants.FIFTEEN));
        }
        violationService.saveOrUpdate(row);
        logPage((isAdd ? "Create" : "Update") + " Violation Deal With Final", row);
        return webSupport.createPageRenderLink(InspectionTaskDetails.class, inspectionTaskId);
    }


    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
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
        return new Long[]{inspectionTaskId, id};
    }

    /**
     * Takes its ids from the action link, not the persisted fields, and loads the record first so
     * the log keeps its content.
     */
    @CommitAfter
    public Object onActionFromDelete(Long inspectionTaskId, Long id) {
        ViolationDealWithFinal violationDealWith = violationService.findViolationDealWithFinal(id);
        logPage("Delete Violation Deal With Final", violationDealWith);
        violationService.deleteViolationDealWithFinal(id);
        return webSupport.createPageRenderLink(InspectionTaskDetails.class, inspectionTaskId);
    }

    public void beginRender() {
        super.beginRender();
        inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
        if (inspectionTask.getId() == null) {
            throw new RedirectException(Home.class);
        }

        row = violationService.findViolationDealWithFinal(id);
        // Syncs the persisted id with the record actually loaded, so the next submit targets the
        // same record.
        id = row.getId();
        if (id == null) {
            row.setHandler(getCurrentUsername());
        }
    }


    public String getInspectionTaskInfo() {
        return inspectionTask.getNo();
    }

    public boolean canEdit() {
        // Any status other than FINISHED, null included, counts as editable.
        return !InspectionTaskStatus.FINISHED.equals(inspectionTask.getStatus());
    }

}
