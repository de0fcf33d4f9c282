/*
 * Admin form for one working-time entry of an inspector, entered as a date plus begin and end time
 * texts. beginRender fills those inputs from a stored entry. On submit, onPrepareForSubmit reloads
 * the entry and its editability. Validation then resolves the inspector for new entries, combines
 * the date with the times, checks their order and overlap, and writes them onto the entry, which
 * onSuccess only saves. Entries that inspectionService reports as not editable can be neither
 * saved nor deleted, and an autocomplete handler supplies inspector suggestions.
 */
package one.widebox.dsejims.pages;

import java.util.Date;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class WorkingTimeDetails extends AdminPage {
    @Component
    private Form detailsForm;
    @Inject
    private Messages messages;
    @Inject
    private InspectionService inspectionService;

    @Persist
    @Property
    private Long id;

    @Property
    private String inspectorInfo;

    @Property
    private Date date;

    @Property
    private String beginTimeText;

    @Property
    private String endTimeText;


    @Property
    private WorkingTime row;

    /**
     * Recomputed on both render and submit; a new entry is always editable, and a stored one is
     * editable as inspectionService decides.
     */
    @Property
    private boolean canEdit;

    public void onPrepareForSubmit() {
        row = inspectionService.findWorkingTime(id);

        canEdit = canEdit(row);
    }

    /**
     * Each failed check records an error and returns at once, so later checks only see input that
     * passed the earlier ones, and onSuccess does not run.
     */
    public void onValidateFromDetailsForm() {
        if (!canEdit) {
            detailsForm.recordError(messages.get("is-used"));
            return;
        }
        // The inspector is resolved from the autocomplete text only for new entries; a stored
        // entry keeps its inspector.
        if (row.getId() == null) {
            Inspector inspector = inspectionService.findInspectorByStaffInfo(inspectorInfo);
            if (inspector.getId() == null) {
                detailsForm.recordError(messages.get("inspector-not-exist"));
                return;
            }
            row.setInspector(inspector);
        }

        Date beginTime = StringHelper.parseTimeToOthers(date, beginTimeText);
        Date endTime = StringHelper.parseTimeToOthers(date, endTimeText);
        // Date.compareTo returns 1 only when the end is later, so an end equal to or before the
        // begin is rejected, e.g. 09:00 to 09:00.
        if (endTime.compareTo(beginTime) != 1) {
            detailsForm.recordError(messages.get("beginTime-after-endTime"));
            return;
        }
        row.setBeginTime(beginTime);
        row.setEndTime(endTime);

        // Checked after the new times are set on the row, so the overlap test sees the submitted
        // period.
        if (inspectionService.isWorkingTimeRepeated(row)) {
            detailsForm.recordError(messages.get("workingTime-repeated"));
            return;
        }
    }

    @CommitAfter
    public Object onSuccess() {
        boolean isAdd = row.getId() == null;
        inspectionService.saveOrUpdate(row);
        logPage((isAdd ? "Create" : "Update") + " Working Time", row);
        return WorkingTimeListing.class;
    }

    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "edit");
    }


    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }

        return null;
    }

    public Long onPassivate() {
        return id;
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        WorkingTime workingTime = inspectionService.findWorkingTime(id);
        // A non-editable entry is kept, and the page renders itself again instead of going to the
        // listing.
        if (canEdit(workingTime)) {
            logPage("Delete Working Time", workingTime);
            inspectionService.deleteWorkingTime(id);

            return WorkingTimeListing.class;
        } else {
            messages.get("used");
            return this;
        }
    }

    public void beginRender() {
        super.beginRender();
        row = inspectionService.findWorkingTime(id);
        boolean isAdd = row.getId() == null;
        // For a stored entry the date input comes from its begin time, and each time input shows
        // only the short time of that end.
        date = isAdd ? null : row.getBeginTime();
        beginTimeText = isAdd ? null : StringHelper.formatShortTimeOnly(row.getBeginTime());
        endTimeText = isAdd ? null : StringHelper.formatShortTimeOnly(row.getEndTime());
        canEdit = canEdit(row);
    }

    public Boolean canEdit(WorkingTime workingTime) {
        if (workingTime.getId() == null) {
            // a new working time is always editable
        } else {
            return inspectionService.canEditWorkingTime(workingTime);
        }

        return true;
    }

    public String getReadonlyCss() {
        return !canEdit ? "readonly" : "";
    }

    public boolean isShowCss() {
        // Only an explicit TRUE gives true; a null flag gives false.
        return Boolean.TRUE.equals(row.getInspectorStaff());
    }

    public List<String> onProvideCompletionsFromInspectorInfo(String partial) {
        return inspectionService.getCompletionsOfInspector(partial);
    }


}
