/*
 * Admin form for one violation-handling record of an inspection task, in either its review or its
 * non-review variant. The activation context carries the task id, the record id and a review flag
 * in that order; onPassivate writes them back in the same order, and @Persist keeps them for the
 * submit. beginRender and onPrepareForSubmit both load the task and the record, so the form binds
 * to a loaded entity. On success, save and delete run in committed transactions, are logged, and
 * lead back to the task's details page.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.ViolationDealWith;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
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
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ViolationDealWithDetails extends AdminPage {
    @Inject
    private Messages messages;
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

    /**
     * Selects the record variant: true maps to YesOrNo.Y and false to YesOrNo.N wherever a record
     * is loaded or created.
     */
    @Persist
    @Property
    private Boolean review;


    @Property
    private ViolationDealWith row;

    @Property
    private InspectionTask inspectionTask;


    public void onPrepareForSubmit() {
        inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
        row = violationService.findViolationDealWith(id, (review ? YesOrNo.Y : YesOrNo.N));
    }

    public void onValidateFromDetailsForm() {

    }

    @CommitAfter
    public Object onSuccess() {
        boolean isAdd = row.getId() == null;
        // Ownership fields are set only on creation, so later edits keep the original task,
        // variant, handler and deadline.
        if (isAdd) {
            row.setInspectionTaskId(inspectionTaskId);
            row.setReview(review ? YesOrNo.Y : YesOrNo.N);
            row.setHandler(getCurrentUsername());
            // The deadline is the task date moved forward by ApplicationConstants.FIFTEEN days,
            // using the task loaded in onPrepareForSubmit.
            row.setDeadline(CalendarHelper.increaseDays(inspectionTask.getDate(), ApplicationConstants.FIFTEEN));
        }
        violationService.saveOrUpdate(row);
        logPage((isAdd ? "Create" : "Update") + " Violation Deal With", row);
        return webSupport.createPageRenderLink(InspectionTaskDetails.class, inspectionTaskId);
    }


    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        inspectionTaskId = null;
        id = null;
        review = null;
        if (eventContext.getCount() > 0) {
            inspectionTaskId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }
        if (eventContext.getCount() > 2) {
            review = eventContext.get(Boolean.class, 2);
        }

        return null;
    }

    public Object[] onPassivate() {
        return new Object[]{inspectionTaskId, id, review};
    }

    @CommitAfter
    public Object onActionFromDelete(Long inspectionTaskId, Long id) {
        // Uses the ids from the action link rather than the persisted fields, and loads the record
        // first so the log entry holds its content before it is deleted.
        ViolationDealWith violationDealWith = violationService.findViolationDealWith(id);
        logPage("Delete Violation Deal With", violationDealWith);
        violationService.deleteViolationDealWith(id);
        return webSupport.createPageRenderLink(InspectionTaskDetails.class, inspectionTaskId);
    }

    public void beginRender() {
        super.beginRender();
        inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
        // A task without an id means the context named no stored task, so the page redirects home
        // instead of rendering an empty form.
        if (inspectionTask.getId() == null) {
            throw new RedirectException(Home.class);
        }

        row = violationService.findViolationDealWith(id, (review ? YesOrNo.Y : YesOrNo.N));
        // Copies the loaded record's id back into the persisted field, so the next submit reloads
        // this same record, or stays null for a new one.
        id = row.getId();
        if (id == null) {
            // Pre-fills the handler shown on a new record with the current user's name.
            row.setHandler(getCurrentUsername());
        }
    }

    public String getInspectionTaskInfo() {
        return inspectionTask.getNo();
    }

    public boolean canEdit() {
        // Every status except FINISHED counts as editable, a null status included.
        return !InspectionTaskStatus.FINISHED.equals(inspectionTask.getStatus());
    }

    public String getInspectionTaskDetailsText(){
        // Picks the heading message key by variant: review or inspectionViolation.
        return messages.get(review?"review":"inspectionViolation");
    }

}
