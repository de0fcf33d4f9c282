/*
 * Admin page for viewing one inspection shift, whose id comes from the activation context and is
 * also kept in the session. On render it loads the shift through InspectionService into row, which
 * the label, method text, replace-button CSS and delete-visibility getters all read. Deletion is
 * refused while the shift still has inspection tasks. The two replace actions pass the shift id to
 * ReplaceInspectorOfShift, with a flag that picks the first or the second inspector.
 */
package one.widebox.dsejims.pages;

import java.util.Date;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.services.InspectionService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class InspectionShiftDetails extends AdminPage {
    @Component
    private Form detailsForm;
    @InjectPage
    private ReplaceInspectorOfShift replaceInspectorOfShift;
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;
    @Inject
    private InspectionService inspectionService;
    /**
     * Shift id; kept in the session and also written into page URLs by onPassivate.
     */
    @Persist
    @Property
    private Long id;
    @Property
    private InspectionShift row;
    public String getDetailsLabel() {
        // A row without an id counts as a new shift, so the label uses the add message instead of
        // edit.
        return messages.get(row.getId() == null ? "add" : "edit");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Reset first so a request with no context does not reuse a previously persisted id; with
        // no context the id stays null.
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    /**
     * The Hibernate transaction is committed only when the handler returns normally, so the log
     * entry and the delete are stored together.
     */
    @CommitAfter
    public Object onActionFromDelete(Long id) {
        // A shift that still owns inspection tasks is not deleted; the page re-renders with an
        // info alert instead.
        if(inspectionService.hasInspectionTask(id)){
            alertManager.info(messages.get("delete-failure"));
            return this;
        }
        // The shift is loaded before deletion so the log entry can record what was removed.
        InspectionShift inspectionShift = inspectionService.findInspectionShift(id);
        logPage("Delete Inspection Shift", inspectionShift);
        inspectionService.deleteInspectionShift(id);
        return InspectionShiftListing.class;
    }

    public Object onActionFromReplace1(Long id){
        // Y selects replacement of the first inspector; onActionFromReplace2 sets N for the
        // second.
        replaceInspectorOfShift.setReplaceInspector1(YesOrNo.Y);
        replaceInspectorOfShift.setInspectionShiftId(id);
        return replaceInspectorOfShift;
    }

    public Object onActionFromReplace2(Long id){
        replaceInspectorOfShift.setReplaceInspector1(YesOrNo.N);
        replaceInspectorOfShift.setInspectionShiftId(id);
        return replaceInspectorOfShift;
    }


    @Override
    public void beginRender() {
        super.beginRender();
        row = inspectionService.findInspectionShift(id);
        // The id is taken back from the loaded row, so the persisted id and the URL match the
        // entity actually rendered.
        id = row.getId();
    }

    public String getMethodText() {
        InspectionShiftMethod method = row.getMethod();
        // A null method renders as empty text; otherwise the enum name is appended to form the
        // message key.
        return method == null ? "" : messages.get("InspectionShiftMethod." + method);
    }

    public String getReplaceCss(){
        String css = "btn btn-primary";
        String disabled = "disabled";
        // Replacement is disabled once the shift has started or any task has left the pending state
        if (row.getBeginTime() != null && new Date().after(row.getBeginTime())) {
            return css + " " + disabled;
        } else {
            // One task query runs each time this getter is called; any task whose status is not
            // PENDING, including a null status, disables the button.
            List<InspectionTask> tasks = inspectionService.listInspectionTaskByShiftId(row.getId());
            for (InspectionTask task : tasks) {
                if (!InspectionTaskStatus.PENDING.equals(task.getStatus())) {
                    return css + " " + disabled;
                }
            }
        }
        return css;
    }

    public boolean isShowDelete(){
        // Delete shows only for a saved shift with no inspection tasks, the same test
        // onActionFromDelete applies.
        if(row.getId() != null && !inspectionService.hasInspectionTask(id)){
            return true;
        }else {
            return false;
        }
    }
}
