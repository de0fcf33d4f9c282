/*
 * Carries one row for a training session: organization and training identity, location, counts, a
 * textual date and time range, a weight, a risk level, a follow-up status and planning dates.
 * Callers fill it through setters. The only derived values are getId, which returns timeRuleId,
 * and getLastInspectDateText, which formats lastInspectDate through StringHelper. Sorting a list
 * of these by natural order puts the highest weight first.
 */
package one.widebox.dsejims.dtos;

import java.util.Date;

import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;

public class TimeRule2Dto implements Comparable<TimeRule2Dto> {

    private Long timeRuleId;
    private Long organizationId;
    private String organizationNo;//机构编号
    private String organizationName;
    private String trainingNo;//培训编号
    private String trainingName;//培训名称
    private String organizationLocationName;//地点所属区域
    private String roomName;//培训房号
    /**
     * The subdistrict id is held as a String, unlike the Long organizationId.
     */
    private String organizationLocationSubdistrictId;
    private String organizationLocationSubdistrictName;
    /**
     * Kept separately from seasonInspectNum, which has its own setter; this class never relates
     * the two.
     */
    private Integer organizationSeasonInspectNum;//机构每季度巡查次数
    private String trainingCert;//证照编号
    private Integer trainingNoStudentReg; //预报到人数

    private String teacherName;//authorizedSign 负责人
    /**
     * The date and times are kept as ready-made text, separate from the Date-typed planTime and
     * lastInspectDate, and nothing here converts between them.
     */
    private String dateText;
    private String beginTime;
    private String endTime;
    /**
     * This is the sole key used by compareTo, and it may be null.
     */
    private Integer weight;
    /**
     * riskLevel and followUpStatus are enum values that may be null; neither takes part in
     * ordering.
     */
    private RiskLevel riskLevel;
    private FollowUpStatus followUpStatus;
    /**
     * planTime and planTimeText are independent fields: setting one does not update the other, so
     * they match only if the caller sets both.
     */
    private Date planTime;
    private String planTimeText;
    private Date lastInspectDate;
    private Integer seasonInspectNum;

    /**
     * These flags are Boolean wrappers, so an unset flag is null rather than false. Testing one
     * directly, as in if (dto.getNewJoin()), throws a NullPointerException when it is unset.
     */
    private Boolean newJoin;
    private Boolean trainingTypeRisk;

    /**
     * Returns the same value as getTimeRuleId under the shorter name id.
     */
    public Long getId() {
        return timeRuleId;
    }

    public Long getTimeRuleId() {
        return timeRuleId;
    }

    public void setTimeRuleId(Long timeRuleId) {
        this.timeRuleId = timeRuleId;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationNo() {
        return organizationNo;
    }

    public void setOrganizationNo(String organizationNo) {
        this.organizationNo = organizationNo;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getTrainingNo() {
        return trainingNo;
    }

    public void setTrainingNo(String trainingNo) {
        this.trainingNo = trainingNo;
    }

    public String getTrainingName() {
        return trainingName;
    }

    public void setTrainingName(String trainingName) {
        this.trainingName = trainingName;
    }

    public String getOrganizationLocationName() {
        return organizationLocationName;
    }

    public void setOrganizationLocationName(String organizationLocationName) {
        this.organizationLocationName = organizationLocationName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getOrganizationLocationSubdistrictId() {
        return organizationLocationSubdistrictId;
    }

    public void setOrganizationLocationSubdistrictId(String organizationLocationSubdistrictId) {
        this.organizationLocationSubdistrictId = organizationLocationSubdistrictId;
    }

    public String getOrganizationLocationSubdistrictName() {
        return organizationLocationSubdistrictName;
    }

    public void setOrganizationLocationSubdistrictName(String organizationLocationSubdistrictName) {
        this.organizationLocationSubdistrictName = organizationLocationSubdistrictName;
    }

    public Integer getOrganizationSeasonInspectNum() {
        return organizationSeasonInspectNum;
    }

    public void setOrganizationSeasonInspectNum(Integer organizationSeasonInspectNum) {
        this.organizationSeasonInspectNum = organizationSeasonInspectNum;
    }

    public String getTrainingCert() {
        return trainingCert;
    }

    public void setTrainingCert(String trainingCert) {
        this.trainingCert = trainingCert;
    }

    public Integer getTrainingNoStudentReg() {
        return trainingNoStudentReg;
    }

    public void setTrainingNoStudentReg(Integer trainingNoStudentReg) {
        this.trainingNoStudentReg = trainingNoStudentReg;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public RiskLevel getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(RiskLevel riskLevel) {
        this.riskLevel = riskLevel;
    }

    public FollowUpStatus getFollowUpStatus() {
        return followUpStatus;
    }

    public void setFollowUpStatus(FollowUpStatus followUpStatus) {
        this.followUpStatus = followUpStatus;
    }

    public Date getPlanTime() {
        return planTime;
    }

    public void setPlanTime(Date planTime) {
        this.planTime = planTime;
    }

    public String getPlanTimeText() {
        return planTimeText;
    }

    public void setPlanTimeText(String planTimeText) {
        this.planTimeText = planTimeText;
    }

    public Date getLastInspectDate() {
        return lastInspectDate;
    }

    public void setLastInspectDate(Date lastInspectDate) {
        this.lastInspectDate = lastInspectDate;
    }

    /**
     * Formats lastInspectDate on each call rather than caching the text, so it reflects the latest
     * setLastInspectDate.
     */
    public String getLastInspectDateText() {
        return StringHelper.format(lastInspectDate);
    }

    public Integer getSeasonInspectNum() {
        return seasonInspectNum;
    }

    public void setSeasonInspectNum(Integer seasonInspectNum) {
        this.seasonInspectNum = seasonInspectNum;
    }

    public Boolean getNewJoin() {
        return newJoin;
    }

    public void setNewJoin(Boolean newJoin) {
        this.newJoin = newJoin;
    }

    public Boolean getTrainingTypeRisk() {
        return trainingTypeRisk;
    }

    public void setTrainingTypeRisk(Boolean trainingTypeRisk) {
        this.trainingTypeRisk = trainingTypeRisk;
    }

    /**
     * For Integer weights, CompareToBuilder yields -1, 0 or 1, so negating the result simply
     * reverses the order: weights 5 and 3 give -1, which puts 5 first. The builder ranks a null
     * weight below any number, so after negation null weights sort last. Equal weights give 0 even
     * for different rules, while equals stays identity-based.
     */
    public int compareTo(TimeRule2Dto dto) {
        return -new CompareToBuilder().append(weight, dto.getWeight()).toComparison();
    }
}
