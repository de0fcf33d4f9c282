/*
 * Maps one answer row of an inspection task to T_INSPECTION_TASK_LIVE_RECORD, linked eagerly to
 * its InspectionTask through INSPECTION_TASK_ID. It keeps a position (idx), a name and a plain
 * liveRecordId, and stores the answer as a Boolean, a number and free text. Transient getters pass
 * through the task's organization and training details, returning an empty string when no task is
 * linked, and getNameText builds the numbered label for display.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity(name = "T_INSPECTION_TASK_LIVE_RECORD")
public class InspectionTaskLiveRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private InspectionTask inspectionTask;
    /**
     * A raw id column with no association mapping, so nothing here loads or checks the record it
     * refers to.
     */
    private Long liveRecordId;
    private Integer idx;
    private String name;
    private Boolean answer;
    private Integer answerNum;
    private String answerOther;

    public InspectionTaskLiveRecord() {
    }

    public InspectionTaskLiveRecord(Long id) {
        this.id = id;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "INSPECTION_TASK_ID")
    public InspectionTask getInspectionTask() {
        return inspectionTask;
    }

    public void setInspectionTask(InspectionTask inspectionTask) {
        this.inspectionTask = inspectionTask;
    }

    @Transient
    public Long getInspectionTaskId() {
        return this.inspectionTask == null ? null : this.inspectionTask.getId();
    }

    /**
     * Links the record to a new InspectionTask built from the id, without loading it; null clears
     * the link.
     */
    public void setInspectionTaskId(Long id) {
        setInspectionTask(id == null ? null : new InspectionTask(id));
    }

    @Transient
    public String getOrganizationNo() {
        return this.inspectionTask == null ? "" : this.inspectionTask.getOrganizationNo();
    }

    @Transient
    public String getTrainingNo() {
        return this.inspectionTask == null ? "" : this.inspectionTask.getTrainingNo();
    }

    @Transient
    public String getTrainingName() {
        return this.inspectionTask == null ? "" : this.inspectionTask.getTrainingName();
    }

    @Column(name = "LIVE_RECORD_ID")
    public Long getLiveRecordId() {
        return liveRecordId;
    }

    public void setLiveRecordId(Long liveRecordId) {
        this.liveRecordId = liveRecordId;
    }

    @Column(name = "IDX")
    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    @Column(name = "NAME")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
    }

    // Names without a dot get the index prefixed
    @Transient
    public String getNameText() {
        // Example: idx 3 with name Fire exits gives 3. Fire exits, while 3.1 Fire exits comes back
        // unchanged. name must be non-null or contains throws, and a null idx prints as the text
        // null.
        return name.contains(".") ? name : idx + ". " + name;
    }

    @Column(name = "ANSWER")
    public Boolean getAnswer() {
        return answer;
    }

    public void setAnswer(Boolean answer) {
        this.answer = answer;
    }

    @Column(name = "ANSWER_OTHER")
    public String getAnswerOther() {
        return answerOther;
    }

    public void setAnswerOther(String answerOther) {
        this.answerOther = answerOther;
    }
}
