/*
 * Records a filter entry for an organization as a JPA entity in T_FILTER_ORG_CODE: a FilterType, a
 * link to an Organization, and case details on involved persons, conviction, penalty, litigation,
 * exclusion reasons and approval, bounded by a begin and end date. The organization is loaded
 * eagerly and exposed again through transient getters that flatten its number, name, entity and
 * type name for display, returning an empty string when none is linked. Date fields also have
 * transient text forms built by StringHelper.format. @Validate rules apply to Tapestry bean-editor
 * forms, not to the database.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.FilterType;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity(name = "T_FILTER_ORG_CODE")
public class FilterOrgCode implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private FilterType filterType;
    private Organization organization;
    private String involvedPerson;
    private Integer involvedNum;
    private YesOrNo convicted;
    private String convictedPerson;
    private Date convictedDate;
    private Date confirmDate;
    private String sentencePeriod;
    private String probationPeriod;
    private String punishment;
    private Date penaltyApprovalDate;
    private Date penaltyNoticeDate;
    private YesOrNo sued;
    private String recordNum1;
    private YesOrNo programOverTwoYear;
    private String recordNum2;
    private YesOrNo reasonForExclusion1;
    private YesOrNo reasonForExclusion2;
    private Date approvedDate;
    private YesOrNo admOverTwoYear;
    private String reasonRejected;
    private Date beginDate;
    private Date endDate;
    private String remark;

    /**
     * Values come from filter_org_code_sequence; allocationSize 1 makes each insert draw the next
     * sequence value itself, so ids follow the database sequence with no blocks reserved in
     * memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "filter_org_code_generator")
    @SequenceGenerator(name = "filter_org_code_generator", sequenceName = "filter_org_code_sequence", allocationSize = 1)
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The required rule is checked by Tapestry form validation; the column is not declared
     * non-null here, so code that saves without a form can still store null. Stored by enum name,
     * so renaming a FilterType constant breaks existing rows.
     */
    @Validate("required")
    @Enumerated(EnumType.STRING)
    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * With NotFoundAction.IGNORE, an ORGANIZATION_ID that points at no existing Organization loads
     * as null instead of raising an error, so the row still opens and the derived getters fall
     * back to null or an empty string.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ORGANIZATION_ID")
    @NotFound(action = NotFoundAction.IGNORE)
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
     * Replaces the association with a new Organization made from the id alone; nothing is looked
     * up here, so the Organization's other getters on this object reflect only what that
     * constructor sets until the entity is reloaded. A null id clears the link.
     */
    public void setOrganizationId(Long id) {
        setOrganization(id == null ? null : new Organization(id));
    }

    @Transient
    public String getOrganizationNo() {
        // Gives an empty string, not null, when no organization is linked, so templates can print
        // it directly; the name, entity and type name getters below behave the same way.
        return organization == null ? "" : organization.getOcode();
    }

    @Transient
    public String getOrganizationName() {
        return organization == null ? "" : organization.getName();
    }

    @Transient
    public String getOrganizationEntity() {
        return organization == null ? "" : organization.getEntity();
    }

    @Transient
    public String getOrganizationTypeName() {
        return organization == null ? "" : organization.getTypeName();
    }

    /**
     * Only beginDate carries the required rule; endDate has none, so forms accept an entry without
     * an end date.
     */
    @Validate("required")
    public Date getBeginDate() {
        return beginDate;
    }

    public String getInvolvedPerson() {
        return involvedPerson;
    }

    public void setInvolvedPerson(String involvedPerson) {
        this.involvedPerson = involvedPerson;
    }

    public Integer getInvolvedNum() {
        return involvedNum;
    }

    public void setInvolvedNum(Integer involvedNum) {
        this.involvedNum = involvedNum;
    }

    /**
     * This and the other YesOrNo getters store the constant name, so their columns hold text and
     * depend on YesOrNo's constant names staying unchanged.
     */
    @Enumerated(EnumType.STRING)
    public YesOrNo getConvicted() {
        return convicted;
    }

    public void setConvicted(YesOrNo convicted) {
        this.convicted = convicted;
    }

    public String getConvictedPerson() {
        return convictedPerson;
    }

    public void setConvictedPerson(String convictedPerson) {
        this.convictedPerson = convictedPerson;
    }

    public Date getConvictedDate() {
        return convictedDate;
    }

    public void setConvictedDate(Date convictedDate) {
        this.convictedDate = convictedDate;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public String getSentencePeriod() {
        return sentencePeriod;
    }

    public void setSentencePeriod(String sentencePeriod) {
        this.sentencePeriod = sentencePeriod;
    }

    public String getProbationPeriod() {
        return probationPeriod;
    }

    public void setProbationPeriod(String probationPeriod) {
        this.probationPeriod = probationPeriod;
    }

    public String getPunishment() {
        return punishment;
    }

    public void setPunishment(String punishment) {
        this.punishment = punishment;
    }

    public Date getPenaltyApprovalDate() {
        return penaltyApprovalDate;
    }

    public void setPenaltyApprovalDate(Date penaltyApprovalDate) {
        this.penaltyApprovalDate = penaltyApprovalDate;
    }

    public Date getPenaltyNoticeDate() {
        return penaltyNoticeDate;
    }

    public void setPenaltyNoticeDate(Date penaltyNoticeDate) {
        this.penaltyNoticeDate = penaltyNoticeDate;
    }

    @Enumerated(EnumType.STRING)
    public YesOrNo getSued() {
        return sued;
    }

    public void setSued(YesOrNo sued) {
        this.sued = sued;
    }

    public String getRecordNum1() {
        return recordNum1;
    }

    public void setRecordNum1(String recordNum1) {
        this.recordNum1 = recordNum1;
    }

    @Enumerated(EnumType.STRING)
    public YesOrNo getProgramOverTwoYear() {
        return programOverTwoYear;
    }

    public void setProgramOverTwoYear(YesOrNo programOverTwoYear) {
        this.programOverTwoYear = programOverTwoYear;
    }

    public String getRecordNum2() {
        return recordNum2;
    }

    public void setRecordNum2(String recordNum2) {
        this.recordNum2 = recordNum2;
    }

    @Enumerated(EnumType.STRING)
    public YesOrNo getReasonForExclusion1() {
        return reasonForExclusion1;
    }

    public void setReasonForExclusion1(YesOrNo reasonForExclusion1) {
        this.reasonForExclusion1 = reasonForExclusion1;
    }

    @Enumerated(EnumType.STRING)
    public YesOrNo getReasonForExclusion2() {
        return reasonForExclusion2;
    }

    public void setReasonForExclusion2(YesOrNo reasonForExclusion2) {
        this.reasonForExclusion2 = reasonForExclusion2;
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        this.approvedDate = approvedDate;
    }

    @Enumerated(EnumType.STRING)
    public YesOrNo getAdmOverTwoYear() {
        return admOverTwoYear;
    }

    public void setAdmOverTwoYear(YesOrNo admOverTwoYear) {
        this.admOverTwoYear = admOverTwoYear;
    }

    public String getReasonRejected() {
        return reasonRejected;
    }

    public void setReasonRejected(String reasonRejected) {
        this.reasonRejected = reasonRejected;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    @Transient
    public String getBeginDateText() {
        // Display text from StringHelper.format; transient, so it is recomputed on each call and
        // never written.
        return StringHelper.format(beginDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Transient
    public String getEndDateText() {
        // Same conversion as getBeginDateText, applied to the end date.
        return StringHelper.format(endDate);
    }

    @Lob
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
