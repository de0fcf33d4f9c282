/*
 * Shows one inspection task, picked by id, as a read-only details view, and offers actions that
 * change its status, delete it or print it as a report. beginRender loads the task, its
 * live-record answers and the matching attendance rule. It then builds the live-record lookup map,
 * which the row count and the combined item-18 answer text both read, so these steps must run in
 * that order. The getters and show flags called during rendering only read this state. On form
 * submit, onPrepareForSubmit reloads only the task and its answer list. Any age or registration
 * risk flags for the training are joined into one warning alert.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskLiveRecord;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationSituation;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.pages.InspectionTaskListing;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.CacheService;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;

public class InspectionTaskBasicInfo extends BaseComponent {

    /**
     * Required and never null; every lookup in this component uses this task id.
     */
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long inspectionTaskId;

    @Component
    private Form detailsForm;

    /**
     * The named report service used by both download actions.
     */
    @InjectService("printer_A1")
    private ReportPrinter printer_A1;

    @Inject
    private Messages messages;

    @Inject
    private WebSupport webSupport;

    @Inject
    private AlertManager alertManager;

    @Inject
    private InspectionService inspectionService;

    @Inject
    private OrganizationService organizationService;

    @Inject
    private AppService appService;

    @Inject
    private CacheService cacheService;
    @Inject
    private BeanModelSource beanModelSource;

    @Property
    private InspectionTask row;

    @Property
    private Training training;

    @Property
    private TrainingRuleAttend trainingRuleAttend;

    @Property
    private InspectionTaskLiveRecord inspectionTaskLiveRecord;

    /**
     * Answer records for the task, walked in list order; that order sets liveRecordsSize and the
     * order of names in liveRecord18AnswerText.
     */
    @Property
    private List<InspectionTaskLiveRecord> inspectionTaskLiveRecords;

    /**
     * Live-record definitions keyed by id, built for the task's version and type; read for names,
     * options and steps.
     */
    @Property
    private Map<Long, LiveRecord> liveRecordMap;

    /**
     * Number of answer records up to and including the first item-18 record; drives the supplement
     * row span.
     */
    @Property
    private Integer liveRecordsSize;

    /**
     * Names of the selected item-18-or-later answers joined with "、", or empty when none apply.
     */
    @Property
    private String liveRecord18AnswerText;

    /**
     * Runs before the form's submit events, so the success and validate handlers have the task and
     * answers; the map and derived fields are not rebuilt here.
     */
    public void onPrepareForSubmit() {
        row = inspectionService.findInspectionTask(inspectionTaskId);
        inspectionTaskLiveRecords = inspectionService.listInspectionTaskLiveRecordByInspectionTaskId(inspectionTaskId);
    }

    public void onValidateFromDetailsForm() {

    }

    @CommitAfter
    public void onSuccessFromDetailsForm() {

    }

    /**
     * Prints the A1 report for this task with "veiw" set to true; onActionFromDownload2 is the
     * same apart from that flag.
     */
    public Object onActionFromDownload() {
        ReportCondition condition = new ReportCondition();
        condition.put("inspectionTask", inspectionService.findInspectionTask(inspectionTaskId));
        condition.put("veiw", true);
        return printer_A1.print(condition);
    }

    public Object onActionFromDownload2() {
        ReportCondition condition = new ReportCondition();
        condition.put("inspectionTask", inspectionService.findInspectionTask(inspectionTaskId));
        condition.put("veiw", false);
        return printer_A1.print(condition);
    }

    /**
     * Picks the "add" message for an unsaved task (null id) and "edit" otherwise.
     */
    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "edit");
    }

    @BeginRender
    public void beginRender() {
        row = inspectionService.findInspectionTask(inspectionTaskId);
        inspectionTaskLiveRecords = inspectionService.listInspectionTaskLiveRecordByInspectionTaskId(inspectionTaskId);
        // The training id is used both for the attendance rule lookup and for the two risk-list
        // checks below.
        Long trainingId = row.getTrainingId();
        Long timeRuleId = row.getTimeRuleId();
        trainingRuleAttend = inspectionService.findTrainingRuleAttend(trainingId, timeRuleId);
        // Must come before handleLiveRecord18AnswerText, which reads the map to turn selected ids
        // into names.
        initLiveRecordMap();
        handleLiveRecordsSize();
        handleLiveRecord18AnswerText();
        List<Long> ageRiskTraningIds = cacheService.listAgeRiskTraningId();
        List<Long> regRiskTraningIds = cacheService.listRegRiskTraningId();
        // Both risks present give one alert with the two messages joined by "、"; no risk gives no
        // alert.
        List<String> warns = new ArrayList<String>();
        if (ageRiskTraningIds.contains(trainingId)) {
            warns.add(messages.get("age-risk"));
        }

        if (regRiskTraningIds.contains(trainingId)) {
            warns.add(messages.get("reg-risk"));
        }

        if (!warns.isEmpty()) {
            alertManager.warn(StringUtils.join(warns, "、"));
        }

        // Set last; isShowWarning5 reads training.getReserved().
        training = row.getTraining();
    }

    /**
     * Only course tasks collect anything: records whose id is at least COURSE_RECORD_ID_18 and
     * whose answerNum equals LIVE_RECORD_ANSWER_NUM_1 are kept in list order. The answer-other id
     * adds its free text only when that text is not blank. Each other id adds its name from the
     * map. For other task types the result is an empty string.
     */
    private void handleLiveRecord18AnswerText() {
        boolean isCourse = isCourse();
        List<String> answers = new ArrayList<String>();
        String answerOther = "";
        List<Long> selecteds = new ArrayList<Long>();
        for (InspectionTaskLiveRecord inspectionTaskLiveRecord : inspectionTaskLiveRecords) {
            Long liveRecordId = inspectionTaskLiveRecord.getLiveRecordId();
            Integer answerNum = inspectionTaskLiveRecord.getAnswerNum();
            // The free text is taken whatever the task type; if several records match, the last
            // one wins.
            if (LiveRecord.isAnswerOther(liveRecordId)) {
                answerOther = inspectionTaskLiveRecord.getAnswerOther();
            }
            boolean isTrue = ApplicationConstants.LIVE_RECORD_ANSWER_NUM_1.equals(answerNum);
            // compareTo(...) <= 0 means liveRecordId is greater than or equal to
            // COURSE_RECORD_ID_18.
            if (isCourse && LiveRecord.COURSE_RECORD_ID_18.compareTo(liveRecordId) <= 0) {
                if (isTrue) {
                    selecteds.add(liveRecordId);
                }
            }
        }

        for (Long selected : selecteds) {
            if (LiveRecord.isAnswerOther(selected)) {
                if (StringHelper.isNotBlank(answerOther)) {
                    answers.add(answerOther);
                }
                continue;
            }

            // Needs an entry in liveRecordMap for each selected id, because getName is called on
            // the result without a null check.
            LiveRecord liveRecord = liveRecordMap.get(selected);
            String name = liveRecord.getName();
            answers.add(name);
        }

        // An empty list joins to "", and getAnswerText then shows "- -".
        liveRecord18AnswerText = StringUtils.join(answers, "、");
    }

    /**
     * Counts records in order and stops after the first item-18 record, counting it too. For
     * example, item 18 in fifth position gives 5. With no item-18 record the count equals the list
     * size, and an empty list gives 0.
     */
    private void handleLiveRecordsSize() {
        liveRecordsSize = 0;
        for (InspectionTaskLiveRecord inspectionTaskLiveRecord : inspectionTaskLiveRecords) {
            Long liveRecordId = inspectionTaskLiveRecord.getLiveRecordId();
            liveRecordsSize++;
            if (LiveRecord.isLiveRecord18(liveRecordId)) {
                break;
            }
        }
    }

    private void initLiveRecordMap() {
        liveRecordMap = appService.getLiveRecordMap(row.getVersion(), row.getType(), null);
    }

    @CommitAfter
    public void onActionFromComplete(Long id) {
        inspectionService.completeInspectionTask(id);
        logPage("Set complete of Inspection Task", "inspectionTaskId = " + id);
        alertManager.info(messages.get("operation-successfully"));
    }

    @CommitAfter
    public void onActionFromInspect(Long id) {
        inspectionService.inspectedInspectionTask(id);
        logPage("Set inspect of Inspection Task", "inspectionTaskId = " + id);
        alertManager.info(messages.get("operation-successfully"));
    }

    @CommitAfter
    public void onActionFromCancel(Long id) {
        inspectionService.cancelInspectionTask(id);
        logPage("Set cancel of Inspection Task", "inspectionTaskId = " + id);
        alertManager.info(messages.get("operation-successfully"));
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        // The task is loaded before the delete so that the log entry can record its contents.
        InspectionTask inspectionTask = inspectionService.findInspectionTask(id);
        logPage("Delete Inspection Task", inspectionTask);
        inspectionService.deleteInspectionTask(id);
        alertManager.info(messages.get("operation-successfully"));
        // Returning the page class makes Tapestry send the user to the task listing after the
        // delete.
        return InspectionTaskListing.class;
    }

    public String getStatusText() {
        InspectionTaskStatus status = row.getStatus();
        // A null status shows as empty; otherwise the message key is "InspectionTaskStatus." plus
        // the enum value.
        return status == null ? "" : messages.get("InspectionTaskStatus." + status);
    }

    public String getStatusCss() {
        return EnumCssHelper.getInspectionTaskStatusCss(row.getStatus());
    }

    /**
     * Each of these label getters uses the licence-exam key only for LICENSE_EXAM; every other
     * type, null included, gets the course key.
     */
    public String getTrainingNoLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "licenseExamNo-label" : "courseNo-label");
    }

    public String getTrainingNameLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "licenseExamName-label" : "courseTitle-label");
    }

    public String getNoStudentLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "licenseExamNoStudentReg-label" : "admissionQuota-label");
    }

    public String getNoStudentRegLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "actual-licenseExamNoStudentReg-label" : "actual-admissionQuota-label");
    }

    public String getBeginTimeLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "licenseExamTime-label" : "classTime-label");
    }

    public String getTeacherNameLabel() {
        return messages.get(InspectionTaskType.LICENSE_EXAM.equals(row.getType()) ? "invigilatorName-label" : "teacherName-label");
    }

    public String getTypeText() {
        InspectionTaskType type = row.getType();
        return type == null ? "" : messages.get("InspectionTaskType." + type);
    }

    public String getLocationText() {
        return row.getOrganizationLocationName() + "(" + row.getOrganizationRoomName() + ")";
    }

    public String getSituationText() {
        OrganizationSituation situation = row.getSituation();
        return situation == null ? "" : messages.get("OrganizationSituation." + situation);
    }

    public Integer getSupplementRowSpan() {
        return liveRecordsSize;
    }

    /**
     * Two rows per counted record plus two more; for example, 5 records give 12.
     */
    public Integer getSupplementRows() {
        return liveRecordsSize * 2 + 2;
    }

    /**
     * Builds a fresh display model on each call, with sorting turned off on every column.
     */
    public BeanModel<LiveRecord> getModel() {
        BeanModel<LiveRecord> model = beanModelSource.createDisplayModel(LiveRecord.class, messages);
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    public boolean isOtherTask() {
        return InspectionTaskType.OTHER.equals(row.getType());
    }

    /**
     * Looks up the staff member by login id on every call and returns that staff member's name.
     */
    public String getUserNameText() {
        String userLoginId = row.getUserLoginId();
        Staff staff = inspectionService.findStaffByLoginId(userLoginId);
        return staff.getName();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Filters of ShowXXX
    ///////////////////////////////////////////////////////////////////////////////


    public boolean isShow() {
        // True for any status other than PENDING and CANCELLED, null status included.
        if (!InspectionTaskStatus.PENDING.equals(row.getStatus()) && !InspectionTaskStatus.CANCELLED.equals(row.getStatus())) {
            return true;
        }
        return false;
    }

    public boolean isDisableCheckbox() {
        // The checkbox is enabled only for a saved task whose status is FINISHED.
        if (row.getId() == null || !InspectionTaskStatus.FINISHED.equals(row.getStatus())) {
            return true;
        }
        return false;
    }

    public boolean isShowSave() {
        if (row.getId() != null && InspectionTaskStatus.PENDING.equals(row.getStatus())) {
            return true;
        }
        return false;
    }

    public boolean isShowComplete() {
        if (row.getId() != null && InspectionTaskStatus.INSPECTED.equals(row.getStatus())) {
            return true;
        }
        return false;
    }

    /**
     * Shown for a saved task in two cases: it is CANCELLED and the user has admin level, or it is
     * FINISHED with blank follow results.
     */
    public boolean isShowInspect() {
        if (row.getId() != null) {
            InspectionTaskStatus status = row.getStatus();
            if (InspectionTaskStatus.CANCELLED.equals(row.getStatus()) && isAdminLevel()) {
                return true;
            }

            if (InspectionTaskStatus.FINISHED.equals(status) && StringHelper.isBlank(row.getResults())) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowCancel() {
        if (row.getId() != null && InspectionTaskStatus.PENDING.equals(row.getStatus())) {
            return true;
        }
        return false;
    }

    public boolean isShowDelete() {
        // Deletion is offered only for a saved task that is CANCELLED or PENDING.
        if (row.getId() != null && (InspectionTaskStatus.CANCELLED.equals(row.getStatus()) || InspectionTaskStatus.PENDING.equals(row.getStatus()))) {
            return true;
        }
        return false;
    }

    public boolean isShowSupplement() {
        // True only for the answer record whose idx is 1, so the supplement cell is rendered once.
        if (inspectionTaskLiveRecord.getIdx() == 1) {
            return true;
        }
        return false;
    }

    public boolean isShowEditSupplement() {
        if(row.getId() != null && InspectionTaskStatus.PENDING.equals(row.getStatus()) || InspectionTaskStatus.INSPECTED.equals(row.getStatus())){
            return true;
        }
        return false;
    }

    public boolean isShowWarning1() {
        InspectionTaskStatus status = row.getStatus();
        // Warnings 1 to 3 apply only once the task is past PENDING and is not CANCELLED; they
        // compare planned figures with the counts recorded on the task.
        if (!InspectionTaskStatus.PENDING.equals(status) && !InspectionTaskStatus.CANCELLED.equals(status)) {
            if (row.getTrainingNoStudentReg() != row.getStudentNum()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowWarning2() {
        InspectionTaskStatus status = row.getStatus();
        if (!InspectionTaskStatus.PENDING.equals(status) && !InspectionTaskStatus.CANCELLED.equals(status)) {
            if (trainingRuleAttend.getNumM() != row.getMaleNum()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowWarning3() {
        InspectionTaskStatus status = row.getStatus();
        if (!InspectionTaskStatus.PENDING.equals(status) && !InspectionTaskStatus.CANCELLED.equals(status)) {
            if (trainingRuleAttend.getNumF() != row.getFemaleNum()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowWarning4() {
        return inspectionService.isShowWarningTeacherName(row);
    }

    /**
     * With no makeup count there is no warning. When the training has no reserved value, any
     * makeup above 0 warns. Otherwise the warning shows when makeup exceeds reserved; for example,
     * reserved 2 and makeup 3 give true.
     */
    public boolean isShowWarning5() {
        Integer makeupNum = row.getMakeupNum();
        if (makeupNum == null) {
            return false;
        }

        Integer reserved = training.getReserved();
        if (reserved == null && makeupNum > 0) {
            return true;
        }

        if (reserved != null && makeupNum > reserved) {
            return true;
        }

        return false;
    }

    public String getAnswerText() {
        Long liveRecordId = inspectionTaskLiveRecord.getLiveRecordId();
        // The answer-other row shows the combined item-18 text, or "- -" when that text is blank.
        if (LiveRecord.isAnswerOther(liveRecordId)) {
            return (StringHelper.isBlank(liveRecord18AnswerText)) ? "- -" : liveRecord18AnswerText;
        }

        // V2 shows the option text whose property name is "option" followed by the answer number,
        // so answer 2 reads option2. Any exception in that lookup, such as no such property, falls
        // back to "- -".
        if (isV2()) {
            Integer answerNum = inspectionTaskLiveRecord.getAnswerNum();
            LiveRecord liveRecord = liveRecordMap.get(liveRecordId);
            try {
                return (String) PropertyUtils.getProperty(liveRecord, "option" + answerNum);
            } catch (Exception e) {
                return "- -";
            }
        } else {
            // Older versions store a Boolean: "是" for true, "否" for false, and "- -" when
            // unanswered.
            Boolean answer = inspectionTaskLiveRecord.getAnswer();
            return answer == null ? "- -" : (answer ? "是" : "否");
        }
    }

    public String getAnswerCss() {
        // The answer-other row is greyed only when its combined text is blank. Other rows are
        // styled as positive when either the Boolean answer is true or the answer number equals
        // LIVE_RECORD_ANSWER_NUM_1, which covers both versions.
        if (LiveRecord.isAnswerOther(inspectionTaskLiveRecord.getLiveRecordId())) {
            if (StringHelper.isBlank(liveRecord18AnswerText))
                return "label label-default";
            else
                return "";
        }

        return EnumCssHelper.getInspectionTaskLiveRecordCss(Boolean.TRUE.equals(inspectionTaskLiveRecord.getAnswer()) || ApplicationConstants.LIVE_RECORD_ANSWER_NUM_1.equals(inspectionTaskLiveRecord.getAnswerNum()));
    }

    public String getTeacherRejectSignText() {
        return row.getTeacherRejectSign() != null ? messages.get("YesOrNo." + row.getTeacherRejectSign()) : "";
    }

    public String getInspectorRejectSignText() {
        return row.getInspectorRejectSign() != null ? messages.get("YesOrNo." + row.getInspectorRejectSign()) : "";
    }

    public boolean isV2() {
        return InspectionVersion.V2.equals(row.getVersion());
    }

    /**
     * Hides answers with no definition in liveRecordMap and answers whose definition is at step 3.
     */
    public boolean isShowLiveRecord() {
        Long liveRecordId = inspectionTaskLiveRecord.getLiveRecordId();
        LiveRecord liveRecord = liveRecordMap.get(liveRecordId);
        if (liveRecord == null) {
            return false;
        }

        Integer step = liveRecord.getStep();
        if (LiveRecord.STEP_3 != step) {
            return true;
        }

        return false;
    }

    private boolean isCourse() {
        return InspectionTaskType.COURSE.equals(row.getType());
    }

    public boolean isShowLiveRecord18() {
        Long liveRecordId = inspectionTaskLiveRecord.getLiveRecordId();
        return LiveRecord.isAnswerOther(liveRecordId);
    }
}
