/*
 * Creates, edits or deletes one working-time slot of the current inspector. Rendering loads the
 * slot for the persisted id and fills the date and time text fields from it. On submit the slot is
 * loaded again, editability is rechecked, and the date and time texts are combined into begin and
 * end times, which must be in order and must not repeat another slot before onSuccess saves and
 * returns to the listing. A new slot gets the current inspector's id and the AUTO method, while an
 * existing slot keeps its own.
 */
package one.widebox.dsejims.pages.inspector;

import java.util.Date;
import java.util.Objects;

import one.widebox.dsejims.base.InspectorPage;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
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

public class MyWorkingTimeDetails extends InspectorPage {

    @Component
    private Form detailsForm;

    @Inject
    private Messages messages;

    @Inject
    private InspectionService inspectionService;

    @Persist
    @Property
    private Long id;

    @Persist
    @Property
    private Date date;

    @Persist
    @Property
    private String beginTimeText;

    @Persist
    @Property
    private String endTimeText;

    @Property
    private WorkingTime row;

    @Property
    private boolean canEdit;

    public void onPrepareForSubmit() {
        row = inspectionService.findWorkingTime(id);
        // Recomputed on submit because non-persisted fields are lost between render and submit,
        // and validation relies on this value.
        canEdit = canEdit(row);
    }

    public void onValidateFromDetailsForm() {
        if (!canEdit) {
            detailsForm.recordError(messages.get("is-used"));
            return;
        }
        Date beginTime = StringHelper.parseTimeToOthers(date, beginTimeText);
        Date endTime = StringHelper.parseTimeToOthers(date, endTimeText);
        // Only an end strictly after the begin passes; equal times are rejected, as is an end
        // earlier than the begin.
        if (endTime.compareTo(beginTime) != 1) {
            detailsForm.recordError(messages.get("beginTime-after-endTime"));
            return;
        }
        if (row.getId() == null) {
            row.setInspectorId(getCurrentInspectorId());
        }
        // The new times are set on the row before the repeat check, so the service compares the
        // edited interval rather than the stored one.
        row.setBeginTime(beginTime);
        row.setEndTime(endTime);
        if (inspectionService.isWorkingTimeRepeated(row)) {
            detailsForm.recordError(messages.get("workingTime-repeated"));
        }
    }

    @CommitAfter
    public Object onSuccess() {
        boolean isAdd = row.getId() == null;
        if (isAdd) {
            row.setMethod(InspectionShiftMethod.AUTO);
        }
        inspectionService.saveOrUpdate(row);
        // Logs Create Working Time or Update Working Time, depending on whether the row had an id
        // before saving.
        logPage(new StringBuilder(isAdd ? "Create" : "Update").append(" Working Time").toString(), row);
        return MyWorkingTimeListing.class;
    }


    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "edit");
    }

    @Override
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
        // Deletion is skipped when the slot is missing, is no longer editable or belongs to
        // another inspector, and each of these cases still returns to the listing.
        if (workingTime.getId() == null || !canEdit(workingTime)
                || !Objects.equals(getCurrentInspectorId(), workingTime.getInspectorId())) {
            return MyWorkingTimeListing.class;
        }
        logPage("Delete Working Time", workingTime);
        inspectionService.deleteWorkingTime(id);
        return MyWorkingTimeListing.class;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        row = inspectionService.findWorkingTime(id);
        boolean isAdd = row.getId() == null;
        // The date field takes the full begin timestamp; for a new slot, all three fields start
        // empty.
        this.date = isAdd ? null : row.getBeginTime();
        this.beginTimeText = isAdd ? null : StringHelper.formatShortTimeOnly(row.getBeginTime());
        this.endTimeText = isAdd ? null : StringHelper.formatShortTimeOnly(row.getEndTime());

        this.canEdit = canEdit(row);
    }

    /**
     * A new slot without an id is always editable, and an existing one is editable only when the
     * service allows it.
     */
    public Boolean canEdit(WorkingTime workingTime) {
        if (workingTime.getId() != null && !inspectionService.canEditWorkingTime(workingTime)) {
            return false;
        }
        return true;
    }

    public String getReadonlyCss() {
        return canEdit ? "" : "readonly";
    }

}
