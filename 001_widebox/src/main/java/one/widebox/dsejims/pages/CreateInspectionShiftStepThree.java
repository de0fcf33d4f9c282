/*
 * Third step of creating a manual inspection shift: it shows the two working-time entries picked
 * in the step before, proposes the time they share as the shift window, and saves one shift that
 * pairs both inspectors. The date and both working-time ids come in through the public setters and
 * persist in the session. Plain @Property fields do not survive between requests, so beginRender
 * (for display) and onPrepareForSubmit (for submit) reload both entities from those ids. On
 * submit, validation fills a new InspectionShift and records errors for a non-staff first
 * inspector or a clash for either inspector; onSuccess saves it, and the switch action swaps which
 * entry is first.
 */
package one.widebox.dsejims.pages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.dtos.TimeInterval;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.tapestry5.StringOptionModel;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class CreateInspectionShiftStepThree extends AdminPage {
    @Component
    private Form detailsForm;
    @Inject
    private Messages messages;
    @Inject
    private WebSupport webSupport;
    @Inject
    private AlertManager alertManager;
    @Inject
    private InspectionService inspectionService;
    /**
     * Time texts bound to the form; init fills them with the overlap bounds, and they persist so
     * the select model still sees them on later requests.
     */
    @Persist
    @Property
    private String beginTimeText;
    @Persist
    @Property
    private String endTimeText;
    @Property
    private WorkingTime workingTime;
    @Property
    private WorkingTime workingTime2;
    /**
     * Day of the shift, set by the previous step; parseTimeToOthers merges the chosen time texts
     * into this day.
     */
    @Persist
    private Date date;
    @Persist
    private Long workingTimeId;
    @Persist
    private Long workingTime2Id;
    @Property
    private InspectionShift row;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getWorkingTimeId() {
        return workingTimeId;
    }

    public void setWorkingTimeId(Long workingTimeId) {
        this.workingTimeId = workingTimeId;
    }

    public Long getWorkingTime2Id() {
        return workingTime2Id;
    }

    public void setWorkingTime2Id(Long workingTime2Id) {
        this.workingTime2Id = workingTime2Id;
    }

    /**
     * Runs before submitted values are applied, so row exists when the form fields write into it
     * and both working times exist when validation reads them.
     */
    public void onPrepareForSubmit() {
        row = new InspectionShift();
        workingTime = inspectionService.findWorkingTime(workingTimeId);
        workingTime2 = inspectionService.findWorkingTime(workingTime2Id);
    }

    public void onValidateFromDetailsForm() {
        // Only the first entry's inspector is checked here, and the early return skips the clash
        // checks so this is the only error shown.
        if (!workingTime.getInspectorStaff()) {
            detailsForm.recordError(messages.get("inspector-is-staff"));
            return;
        }
        row.setInspectorId(workingTime.getInspectorId());
        row.setInspector2Id(workingTime2.getInspectorId());

        Long inspectorId = row.getInspectorId();
        Long inspector2Id = row.getInspector2Id();

        Date beginTime = StringHelper.parseTimeToOthers(date, beginTimeText);
        Date endTime = StringHelper.parseTimeToOthers(date, endTimeText);

        row.setBeginTime(beginTime);
        row.setEndTime(endTime);

        // Each inspector is checked on its own, so up to two clash errors can be recorded; any
        // recorded error keeps onSuccess from running.
        boolean isRepeatedOfInspector1 = inspectionService.isInspectionShiftRepeated(inspectorId, beginTime, endTime);
        if (isRepeatedOfInspector1) {
            Inspector inspector = inspectionService.findInspector(inspectorId);
            detailsForm.recordError(messages.format("inspectionShift-repeated", inspector.getName()));
        }

        boolean isRepeatedOfInspector2 = inspectionService.isInspectionShiftRepeated(inspector2Id, beginTime, endTime);
        if (isRepeatedOfInspector2) {
            Inspector inspector = inspectionService.findInspector(inspector2Id);
            detailsForm.recordError(messages.format("inspectionShift-repeated", inspector.getName()));
        }
    }

    @CommitAfter
    public Object onSuccess() {
        row.setMethod(InspectionShiftMethod.MANUAL);
        inspectionService.saveOrUpdate(row);
        logPage("Create Inspection Shift", row);
        alertManager.info(messages.get("operation-successfully"));
        return webSupport.createPageRenderLink(InspectionShiftDetails.class, row.getId());
    }

    @Override
    public void beginRender() {
        super.beginRender();
        row = new InspectionShift();
        workingTime = inspectionService.findWorkingTime(workingTimeId);
        workingTime2 = inspectionService.findWorkingTime(workingTime2Id);
        init();
    }

    /**
     * Swapping the two persisted ids and returning this page makes it render again, so beginRender
     * reloads the entities in the new order and init recomputes the default times.
     */
    public Object onActionFromSwitch() {
        Long newWorkingTimeId = workingTime2Id;
        Long newWorkingTime2Id = workingTimeId;
        workingTimeId = newWorkingTimeId;
        workingTime2Id = newWorkingTime2Id;
        return this;
    }

    public String getDateText() {
        return StringHelper.format(date);
    }

    public String getInspectorText() {
        return workingTime.getInspectorName() + " " + workingTime.getBeginTimeShortText() + " ~ " + workingTime.getEndTimeShortText();
    }

    public String getInspector2Text() {
        return workingTime2.getInspectorName() + " " + workingTime2.getBeginTimeShortText() + " ~ " + workingTime2.getEndTimeShortText();
    }

    public boolean isShowCss() {
        return workingTime.getInspectorStaff();
    }

    public boolean isShow2Css() {
        return workingTime2.getInspectorStaff();
    }

    /**
     * The default times are replaced only when the two working times overlap; without an overlap
     * the texts persisted earlier stay as they were.
     */
    private void init() {
        TimeInterval interval = new TimeInterval(workingTime.getBeginTime(), workingTime.getEndTime());
        TimeInterval interval2 = new TimeInterval(workingTime2.getBeginTime(), workingTime2.getEndTime());
        TimeInterval overlap = interval.overlap(interval2);
        if (overlap != null) {
            beginTimeText = StringHelper.formatShortTimeOnly(overlap.getBeginTime());
            endTimeText = StringHelper.formatShortTimeOnly(overlap.getEndTime());
        }
    }

    /**
     * Keeps the TIME_LIST entries between the two texts with both ends included, compared as
     * strings; for begin "09:00" and end "10:00", both of those entries are kept. While either
     * text is null the list is empty.
     */
    @Override
    public SelectModel getTimeModel() {
        List<OptionModel> options = new ArrayList<OptionModel>();
        for (String time : ApplicationConstants.TIME_LIST) {
            if (beginTimeText != null && endTimeText != null && time.compareTo(beginTimeText) >= 0 && time.compareTo(endTimeText) <= 0) {
                options.add(new StringOptionModel(time));
            }
        }
        return new DefaultSelectModel(options);
    }

}
