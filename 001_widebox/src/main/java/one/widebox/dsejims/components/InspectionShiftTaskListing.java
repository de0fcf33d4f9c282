/*
 * Lists one inspection shift's tasks in an editable grid form and lets the user change the planned
 * times of pending tasks, plus add, remove, clear, auto-assign or download the shift's tasks. Each
 * render reloads the shift and its tasks, applies a default sort by plan time and builds warning
 * text for tasks outside the shift window or planned too close together. On submit,
 * onPrepareForSubmit reloads the same rows so the grid's fields write onto them. Plan times are
 * then parsed against the shift's date, checked against each task's begin and end text, and only
 * pending tasks are saved in one transaction.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.TimeHelper;
import one.widebox.dsejims.pages.CreateInspectionTaskStepOne;
import one.widebox.dsejims.pages.InspectionShiftDetails;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class InspectionShiftTaskListing extends BaseComponent {
    /**
     * Threshold in minutes: when two consecutive tasks are this close or closer, both are flagged
     * in the warning.
     */
    private final static Integer FIVE_MINUTES = 5;

    /**
     * Every handler reads this id to reload the shift and its tasks, because state is not kept
     * between requests.
     */
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long inspectionShiftId;

    @Component
    private MyGrid grid;
    @Component
    private Form gridForm;
    @InjectPage
    private CreateInspectionTaskStepOne createInspectionTaskStepOne;

    @InjectService("timeTranslator")
    private FieldTranslator<Date> timeTranslator;
    @InjectService("printer_Inspection_Shift")
    private ReportPrinter printer_Inspection_Shift;

    @Inject
    private AlertManager alertManager;
    @Inject
    private WebSupport webSupport;
    @Inject
    private Messages messages;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private OrganizationService organizationService;
    @Inject
    private OrgWeightService orgWeightService;

    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private BeanModelSource beanModelSource;

    /**
     * Filled both in beginRender and onPrepareForSubmit, so the submitted grid values land on the
     * same task objects that onValidateFromGridForm and onSuccess loop over.
     */
    @Property
    private List<InspectionTask> rows;
    @Property
    private InspectionTask row;
    /**
     * Holds the numbers of tasks planned too close to a neighbour, joined into one string by
     * handleWarn.
     */
    @Property
    private String taskIds;
    /**
     * The shift's begin date as text; the time-only plan time input is appended to it before
     * parsing.
     */
    @Property
    private String dateStr;
    /**
     * Assigned only when handleWarn has at least one warning; isShow decides from it whether the
     * warning block appears.
     */
    @Property
    private String warns;

    /**
     * Runs before the form's fields are processed, so rows and dateStr must exist before the plan
     * time values are parsed into them.
     */
    public void onPrepareForSubmit() {
        InspectionShift shift = inspectionService.findInspectionShift(inspectionShiftId);
        dateStr = StringHelper.format(shift.getBeginTime());
        rows = inspectionService.listInspectionTaskByShiftId(inspectionShiftId);
    }

    /**
     * The grid field shows only the time part of the plan time, formatted by the injected time
     * translator.
     */
    public String onToClientFromPlanTime() {
        return timeTranslator.toClient(row.getPlanTime());
    }

    /**
     * Input holds only a time, so the shift date is prefixed; with date text D and input "09:30"
     * the translator parses "D 09:30".
     */
    public Date onParseClientFromPlanTime(String string) throws ValidationException {
        return timeTranslator.parse(dateStr + " " + string);
    }

    public void onValidateFromGridForm() {
        for (InspectionTask task : rows) {
            String planTimeText = task.getPlanTimeText();
            String beginTime = task.getBeginTime();
            String endTime = task.getEndTime();
            // This is a string comparison with both ends inclusive: a plan time text equal to
            // beginTime or endTime passes.
            if (planTimeText.compareTo(beginTime) < 0 || planTimeText.compareTo(endTime) > 0) {
                gridForm.recordError(messages.format("plan-time-error", task.getNo(), planTimeText, beginTime + " ~ " + endTime));
            }
        }
    }

    @CommitAfter
    public void onSuccess() {
        for (InspectionTask task : rows) {
            // Tasks that are no longer pending are not saved, so edits to them are dropped.
            if (InspectionTaskStatus.PENDING.equals(task.getStatus())) {
                inspectionService.saveOrUpdate(task);
            }
        }
        alertManager.info(messages.get("operation-successfully"));
        // Logs every row, including the non-pending ones that were not saved.
        logPage("Update Inspection Task", rows.toArray(new InspectionTask[0]));
    }

    @BeginRender
    public void beginRender() {
        InspectionShift shift = inspectionService.findInspectionShift(inspectionShiftId);
        dateStr = StringHelper.format(shift.getBeginTime());
        rows = inspectionService.listInspectionTaskByShiftId(inspectionShiftId);
        // Applies the plan time sort only when the user has chosen no sort and there is something
        // to show.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("planTime");
        }
        handleWarn(shift);
    }

    /**
     * Walks the tasks in the order the service returns them, comparing each one with the one
     * before it.
     */
    private void handleWarn(InspectionShift shift) {
        Date shiftBeginTime = shift.getBeginTime();
        Date shiftEndTime = shift.getEndTime();

        // The set keeps a task number from being listed twice when it belongs to two close pairs,
        // e.g. tasks A, B and C each four minutes apart give A, B and C once.
        Set<String> set = new HashSet<String>();
        StringBuffer sb = new StringBuffer();

        taskIds = "";
        Date preDate = null;
        Date currDate = null;
        String preTaskNumber = null;
        String currTaskNumber = null;
        for (InspectionTask task : rows) {
            currTaskNumber = task.getNo();
            currDate = task.getPlanTime();
            // Endpoints count as inside: a plan time exactly at the shift's begin or end time
            // gives no warning.
            if (currDate.before(shiftBeginTime) || currDate.after(shiftEndTime)) {
                sb.append(messages.format("prompt2", currTaskNumber, task.getPlanTimeText())).append("\r\n");
            }
            // The first task has no predecessor, so preDate is null and it is skipped; a
            // difference of 4 flags both tasks (5 >= 4), a difference of 6 does not.
            if (preDate != null && FIVE_MINUTES.compareTo(Integer.valueOf(TimeHelper.minusMinutes(currDate, preDate))) >= 0) {
                set.add(preTaskNumber);
                set.add(currTaskNumber);
            }
            preDate = currDate;
            preTaskNumber = currTaskNumber;
        }

        // Numbers are joined with the ideographic comma, and the set gives them no fixed order.
        taskIds = StringUtils.join(set, "、");
        if (!taskIds.isEmpty()) {
            sb.append(messages.format("prompt1", taskIds)).append("\r\n");
        }
        if (sb.length() > 0) {
            // Trimming drops the trailing line break added after the last message.
            warns = sb.toString().trim();
        }
    }


    public BeanModel<InspectionTask> getModel() {
        BeanModel<InspectionTask> model = beanModelSource.createDisplayModel(InspectionTask.class, messages);
        // Sorting is turned off on all columns of the display model.
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    public String getStatusText() {
        InspectionTaskStatus status = row.getStatus();
        // Looks up a message key such as "InspectionTaskStatus.PENDING"; a null status gives an
        // empty string.
        return status == null ? "" : messages.get(new StringBuilder("InspectionTaskStatus.").append(status).toString());
    }

    public String getStatusCss() {
        return EnumCssHelper.getInspectionTaskStatusCss(row.getStatus());
    }

    public Object onActionFromAdd(Long inspectionShiftId) {
        // Sets the filter flag on the injected page instance, then returns a render link with the
        // shift id as its context.
        createInspectionTaskStepOne.setFilterDrive(YesOrNo.Y);
        return webSupport.createPageRenderLink(CreateInspectionTaskStepOne.class, inspectionShiftId);
    }

    @CommitAfter
    public Object onActionFromClear(Long inspectionShiftId) {
        List<InspectionTask> tasks = inspectionService.listInspectionTaskByShiftId(inspectionShiftId);

        List<Long> organizationIds = new ArrayList<Long>();
        // An organization with several tasks is added once per task, so the id list can hold
        // duplicates.
        for (InspectionTask task : tasks) {
            organizationIds.add(task.getOrganizationId());
            inspectionService.deleteInspectionTask(task.getId());
        }

        InspectionShift shift = inspectionService.findInspectionShift(inspectionShiftId);
        Date beginTime = shift.getBeginTime();
        Integer year = CalendarHelper.getYear(beginTime);
        // The raw month is increased by one before use, e.g. a raw value of 0 is passed as 1.
        Integer month = CalendarHelper.getMonth(beginTime) + 1;
        // Weights are recalculated only after all tasks are deleted, so they reflect the emptied
        // shift.
        organizationService.calculateOrganizationWeight12AndWeight(organizationIds, year, month);
        for (Long organizationId : organizationIds) {
            orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(organizationId);
        }
        return webSupport.createPageRenderLink(InspectionShiftDetails.class, inspectionShiftId);
    }

    @CommitAfter
    public void onActionFromRemove(Long inspectionTaskId) {
        // Only the id is used here; the remove link itself is rendered only for pending rows
        // (isShowRemove).
        inspectionService.deleteInspectionTask(inspectionTaskId);
        alertManager.info(messages.get("operation-successfully"));
    }

    @CommitAfter
    public void onActionFromAutoAssign(Long inspectionShiftId) {
        inspectionService.autoAssignInspectionShift(inspectionShiftId);
        alertManager.info(messages.get("operation-successfully"));
    }

    public Object onActionFromDownload() {
        // Loads the data afresh, because an action request does not run beginRender and rows are
        // not filled.
        List<InspectionTask> inspectionTasks = inspectionService.listInspectionTaskByShiftId(inspectionShiftId);
        InspectionShift inspectionShift = inspectionService.findInspectionShift(inspectionShiftId);
        ReportCondition condition = new ReportCondition();
        condition.put("inspectionTasks", inspectionTasks);
        condition.put("inspectionShift", inspectionShift);
        return printer_Inspection_Shift.print(condition);
    }

    public boolean isShowDownload() {
        // Relies on rows filled in beginRender of the same render request.
        if (rows.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowClear() {
        // Clear is offered only when there is at least one task and every task is still pending.
        if (rows.size() > 0) {
            for (InspectionTask task : rows) {
                if (!InspectionTaskStatus.PENDING.equals(task.getStatus())) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowRemove() {
        return InspectionTaskStatus.PENDING.equals(row.getStatus());
    }

    public boolean isShowAutoAssign() {
        InspectionShift shift = inspectionService.findInspectionShift(inspectionShiftId);
        // Auto-assign is offered only for a shift with an id that has no tasks yet.
        return shift.getId() != null && !inspectionService.hasInspectionTask(inspectionShiftId);
    }

    public boolean isShow() {
        return StringHelper.isNotBlank(warns);
    }

    public boolean isPending() {
        return InspectionTaskStatus.PENDING.equals(row.getStatus());
    }

    public String getRiskLevelCss() {
        return EnumCssHelper.getRiskLevelCss(row.getOrganizationRiskLevel());
    }

    public String getRiskLevelText() {
        RiskLevel level = row.getOrganizationRiskLevel();
        return level == null ? "" : messages.get(new StringBuilder("RiskLevel.").append(level).toString());
    }

    public String getLastInspectDateText() {
        Organization org = row.getOrganization();
        if (org == null) {
            return "";
        } else {
            Date lastInspectDate = org.getLastInspectDate();
            // Returns the last inspect date wrapped in parentheses, or an empty string when the
            // organization or its date is missing.
            return lastInspectDate != null ? new StringBuilder("(").append(org.getLastInspectDateText()).append(")").toString() : "";
        }
    }

    @AfterRender
    public void afterRender() {
        // Loads the client-side "formatOnlyTime" module after the component has rendered.
        javaScriptSupport.require("formatOnlyTime");
    }
}
