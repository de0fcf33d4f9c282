/*
 * Carries a flat set of optional values between callers: an inspection id, a year and month, an
 * item with its key, an answer id and number, two further ids, a supplement text, a meeting date
 * and an updating user id. No method validates or derives anything. Every field starts null and
 * holds whatever the last setter stored.
 */
package one.widebox.dsejims.dtos;

import java.util.Date;

public class MetaData {

    /**
     * Ids are Long and counters are Integer wrappers rather than primitives, so an unset value
     * reads as null. Unboxing such a value into an int or long throws a NullPointerException.
     */
    private Long inspectionId;

    private Integer year;

    private Integer month;

    private Integer item;

    private Integer itemKey;

    private Long answerId;

    private Integer answerNum;

    private Long orgSpecialCaseId;

    private Long fileProcessId;

    private String supplement;

    /**
     * The setter keeps the caller's Date reference itself, so later changes to that Date object
     * show through this bean.
     */
    private Date meetingDate;

    private String updateUserId;

    public Long getInspectionId() {
        return inspectionId;
    }

    public void setInspectionId(Long inspectionId) {
        this.inspectionId = inspectionId;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getItem() {
        return item;
    }

    public void setItem(Integer item) {
        this.item = item;
    }

    public Integer getItemKey() {
        return itemKey;
    }

    public void setItemKey(Integer itemKey) {
        this.itemKey = itemKey;
    }

    public Long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
    }

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
    }

    public Long getOrgSpecialCaseId() {
        return orgSpecialCaseId;
    }

    public void setOrgSpecialCaseId(Long orgSpecialCaseId) {
        this.orgSpecialCaseId = orgSpecialCaseId;
    }

    public Long getFileProcessId() {
        return fileProcessId;
    }

    public void setFileProcessId(Long fileProcessId) {
        this.fileProcessId = fileProcessId;
    }

    public String getSupplement() {
        return supplement;
    }

    public void setSupplement(String supplement) {
        this.supplement = supplement;
    }

    public Date getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(Date meetingDate) {
        this.meetingDate = meetingDate;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }
}
