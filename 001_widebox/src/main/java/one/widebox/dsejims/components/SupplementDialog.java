/*
 * Edits the supplementary answers of one inspection task in a form. beginRender loads the task by
 * taskId and, only for V2 tasks, init splits the live-record questions: the first two become
 * single numeric answers (16 and 17) and the rest form a checkbox list for 18, preselected from
 * the task's saved answers. On submit, onPrepareForSubmit reloads the task and its answer records,
 * because non-persistent fields are empty in the new request. onSuccess then saves them together
 * with the bound answers and selectedIds, which is @Persist so the ticks survive between render
 * and submit.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskLiveRecord;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.examples.LiveRecordExample;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.InspectionService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class SupplementDialog extends BaseComponent {
    /**
     * Position where the question-18 entries start in both lists; positions 0 and 1 hold questions
     * 16 and 17.
     */
    private static final Integer INDEX = 2;
    @Parameter(name = "targetId", value = "confirm-model", defaultPrefix = BindingConstants.LITERAL)
    @Property
    private String targetId;

    @Parameter(name = "taskId", required = true, allowNull = false)
    @Property
    private Long taskId;

    @Component
    private Form supplementForm;
    @Inject
    private InspectionService inspectionService;

    @Inject
    private AppService appService;

    @Property
    private InspectionTask task;
    @Property
    private List<LiveRecord> liveRecords;

    @Property
    private LiveRecord liveRecord16;

    @Property
    private LiveRecord liveRecord17;

    @Property
    private List<LiveRecord> liveRecordsFor18;

    @Property
    private LiveRecord row;

    @Property
    private Integer answerNum16;
    @Property
    private Integer answerNum17;

    @Property
    private List<InspectionTaskLiveRecord> additionalTaskLiveRecords;
    @Property
    private String answerOther;

    @Persist
    @Property
    private List<Long> selectedIds;

    public boolean isSelected() {
        return selectedIds.contains(row.getId());
    }

    /**
     * remove receives a boxed Long, so it removes by value, not by index. add runs only when the
     * id is absent, so no id is listed twice.
     */
    public void setSelected(boolean selected) {
        if (selected && !selectedIds.contains(row.getId())) {
            selectedIds.add(row.getId());
        } else if (!selected && selectedIds.contains(row.getId())) {
            selectedIds.remove(row.getId());
        }
    }

    public void onPrepareForSubmitFromSupplementForm() {
        task = inspectionService.findInspectionTask(taskId);
        InspectionTaskType type = task.getType();
        additionalTaskLiveRecords = listAdditionalTaskLiveRecords(type);
    }


    @CommitAfter
    public void onSuccessFromSupplementForm() {
        inspectionService.saveOrUpdate(task);
        inspectionService.saveOrUpdateInspectionTaskLiveRecord(additionalTaskLiveRecords, answerNum16, answerNum17, selectedIds, answerOther);
        selectedIds.clear();
        logPage("Update supplement", task);
    }

    public void beginRender() {
        task = inspectionService.findInspectionTask(taskId);
        if (isV2()) {
            init();
        }
    }

    /**
     * Needs at least two entries in both liveRecords and additionalTaskLiveRecords, or get(1)
     * throws. Answers are paired with questions by list position; for example, five live records
     * give liveRecordsFor18 the items at positions 2, 3 and 4.
     */
    private void init() {
        selectedIds = new ArrayList<Long>();
        InspectionTaskType type = task.getType();

        additionalTaskLiveRecords = listAdditionalTaskLiveRecords(type);

        liveRecords = appService.listLiveRecord(new LiveRecordExample(), Arrays.asList(Restrictions.eq("type", type),
                Restrictions.eq("version", InspectionVersion.V2),
                Restrictions.ne("step", LiveRecord.STEP_1),
                Restrictions.eq("status", DataStatus.VALID)));

        liveRecord16 = liveRecords.get(0);
        liveRecord17 = liveRecords.get(1);
        liveRecordsFor18 = new ArrayList<LiveRecord>();

        for (int i = INDEX; i < liveRecords.size(); i++) {
            LiveRecord liveRecord = liveRecords.get(i);
            liveRecordsFor18.add(liveRecord);
        }
        InspectionTaskLiveRecord additionalTaskLiveRecord16 = additionalTaskLiveRecords.get(0);
        InspectionTaskLiveRecord additionalTaskLiveRecord17 = additionalTaskLiveRecords.get(1);

        answerNum16 = additionalTaskLiveRecord16.getAnswerNum();
        answerNum17 = additionalTaskLiveRecord17.getAnswerNum();

        for (int i = INDEX; i < additionalTaskLiveRecords.size(); i++) {
            InspectionTaskLiveRecord taskLiveRecord = additionalTaskLiveRecords.get(i);
            Integer answerNum = taskLiveRecord.getAnswerNum();
            // Only answers equal to LIVE_RECORD_ANSWER_NUM_1 count as ticked. When the ticked
            // record is the "other" option, its free text is copied into answerOther, and a later
            // such record overwrites an earlier one.
            if (ApplicationConstants.LIVE_RECORD_ANSWER_NUM_1.equals(answerNum)) {
                Long liveRecordId = taskLiveRecord.getLiveRecordId();
                selectedIds.add(liveRecordId);
                if (LiveRecord.isAnswerOther(liveRecordId)) {
                    answerOther = taskLiveRecord.getAnswerOther();
                }
            }
        }
    }

    /**
     * Selects the task's answer records whose liveRecordId is at least COURSE_RECORD_ID_16, which
     * is the range that init and onSuccess work on.
     */
    private List<InspectionTaskLiveRecord> listAdditionalTaskLiveRecords(InspectionTaskType type) {
        return inspectionService.listInspectionTaskLiveRecord(Arrays.asList(
                Restrictions.eq("inspectionTask.id", taskId),
                Restrictions.ge("liveRecordId", LiveRecord.COURSE_RECORD_ID_16)
        ));
    }

    public boolean isV2() {
        return InspectionVersion.V2.equals(task.getVersion());
    }

    /**
     * Evaluated for each row of the question-18 list; it is true only for the record that
     * LiveRecord.isAnswerOther accepts.
     */
    public boolean isShowAnswerOther() {
        Long liveRecordId = row.getId();
        return LiveRecord.isAnswerOther(liveRecordId);
    }

}
