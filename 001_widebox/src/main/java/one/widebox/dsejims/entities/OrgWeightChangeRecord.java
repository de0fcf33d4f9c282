/*
 * Records one change to an organization's weight as a previous balance, a difference and a
 * resulting balance, together with a meeting date, remarks, the updating user and the update time.
 * A RecordType, loose ids for an inspection, an answer, a special case or a file process, and
 * year, month, item and answer-number fields tie the change to its source without JPA
 * associations. The organization is the only mapped relation; it loads lazily, and the transient
 * getters read through it.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity(name = "T_ORG_WEIGHT_CHANGE_RECORD")
public class OrgWeightChangeRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Organization organization;
    private Date time;
    /**
     * lastBalance, diff and balance are stored independently; nothing in this class checks that
     * balance equals lastBalance plus diff.
     */
    private Integer lastBalance;
    private Integer diff;
    private Integer balance;
    private String remark;
    private String supplement;
    private Date meetingDate;
    private Date updateTime;
    private String updateUserId;
    private RecordType recordType;
    private Long inspectionId;
    private Integer year;
    private Integer month;
    private Integer item;
    private Integer itemKey;
    private Integer answerNum;
    private Long answerId;
    private Long orgSpecialCaseId;
    private Long fileProcessId;

    public OrgWeightChangeRecord() {
    }

    public OrgWeightChangeRecord(Long id) {
        this.id = id;
    }

    /**
     * Ids are drawn one at a time from weight_change_sequence, because allocationSize is 1.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "weight_change_generator")
    @SequenceGenerator(name = "weight_change_generator", sequenceName = "weight_change_sequence", allocationSize = 1)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Loaded lazily, unlike the daily weight entity. Reading ocode or name through the helpers
     * below needs an open session, or Hibernate may throw LazyInitializationException. Because of
     * IGNORE, a missing organization row loads as null.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.LAZY)
    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    @Transient
    public Long getOrganizationId() {
        return organization == null ? null : organization.getId();
    }

    /**
     * Sets the foreign key from a bare id by means of an Organization stub; null removes the link.
     */
    public void setOrganizationId(Long id) {
        setOrganization(id == null ? null : new Organization(id));
    }

    @Transient
    public String getOrganizationOcode() {
        return organization == null ? "" : organization.getOcode();
    }

    @Transient
    public String getOrganizationName() {
        return organization == null ? "" : organization.getName();
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Formatted with StringHelper.formatTime and kept transient so it is not mapped as a column;
     * getUpdateTimeText works the same way.
     */
    @Transient
    public String getTimeText() {
        return StringHelper.formatTime(time);
    }

    public Integer getLastBalance() {
        return lastBalance;
    }

    public void setLastBalance(Integer lastBalance) {
        this.lastBalance = lastBalance;
    }

    public Integer getDiff() {
        return diff;
    }

    public void setDiff(Integer diff) {
        this.diff = diff;
    }

    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Lob
    public String getSupplement() {
        return supplement;
    }

    public void setSupplement(String supplement) {
        this.supplement = supplement;
    }

    /**
     * Required only in Tapestry bean-editor forms; the annotation adds no database constraint.
     */
    @Validate("required")
    public Date getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(Date meetingDate) {
        this.meetingDate = meetingDate;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    @Transient
    public String getUpdateTimeText() {
        return StringHelper.formatTime(updateTime);
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    /**
     * Stored by constant name, so renaming a RecordType constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    public RecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

    /**
     * A plain Long column, not an association, so JPA neither loads nor checks the referenced row.
     * The same holds for answerId, orgSpecialCaseId and fileProcessId.
     */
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

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
    }

    public Long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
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
}
