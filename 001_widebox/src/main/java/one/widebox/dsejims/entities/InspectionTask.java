/*
 * Persists one inspection task as a JPA/Hibernate entity and exposes the values that forms and
 * views built on it read. Mapping annotations sit on getters, so property access applies and any
 * getter without @Transient is persisted, including those with no @Column, which take default
 * column names. Eagerly fetched many-to-one links tie the task to an organization, training, two
 * inspectors, a user, a location, a room, a teacher time rule and an inspection shift. The
 * @Transient getters read from those links and fall back to "", null, 0 or false when a link is
 * null. Per-question results and final measures are stored as comma-separated strings and turned
 * into lists by one shared private splitter.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationSituation;
import one.widebox.dsejims.entities.enums.ReferType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationRoom;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tapestry5.beaneditor.Validate;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity(name = "T_INSPECTION_TASK")
public class InspectionTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer version;
    private String no;//任务编号
    private Date date;//任务日期
    private Organization organization;//机构
    private Training training;//培训场次
    private Inspector inspector;//主稽查员
    private Inspector inspector2;//副稽查员
    private User user;//指派的用户

    private OrganizationLocation organizationLocation;//培训地点（多个地点）
    private OrganizationRoom organizationRoom;//培训房间（多个房间）
    private TimeRule timeRule;//老师时间规则
    private InspectionShift inspectionShift; // 稽查时间规则
    private Date planTime;//计划稽查时间

    private String beginTimeRule, endTimeRule;//开始和结束时间规则（补全）
    private Date beginArrivalTime, endArrivalTime;//稽查员到达时间

    private OrganizationSituation situation;// 机构现状

    /**
     * The list view from listResults() keeps question order, so the position in the list is the
     * question index.
     */
    private String results;// 按顺序依次保存每一题的结果，以逗号分隔
    private String resultsReview;//复核稽查结果
    private String resultsFinal;//按顺序依次保存每一题的最终结果

    private String measuresFinal;// 按顺序依次保存加强监督的内容
    private String measureOther;//其它

    private Integer studentNum, makeupNum;//学员人数、补录人数
    private Integer maleNum, femaleNum;//男学员人数、女学员人数
    private String teacherName, organizationStaffName;//老师、机构陪同人员

    private InspectionTaskStatus status;
    private Boolean submitStep2;//是否已提交第二项信息
    private InspectionTaskType type;//稽查任务类型
    private String cancelRemark;

    private Integer totalScore;
    private Integer equipmentQty;//设备数量
    private String remark, remark2;
    private Date supplementDate;
    private String supplementStaffName;//完成人
    private String supplement;//整改情况

    private YesOrNo teacherRejectSign;//老师是否拒绝签字
    private YesOrNo inspectorRejectSign;//稽查员是否拒绝签字



    private Date sendDateOL;//线上函件-发送日期
    private String handlerOL;//线上函件：经手人
    private String numOL;//线上函件-编号
    private String remarkOL;//线上函件-备注


    private Date sendDate1AP;//重大违规函件-第1次-发函日期
    private String handler1AP;//重大违规函件-第1次-经手人
    private String num1AP;//重大违规函件-第1次-编号

    private Date sendDate2AP;//重大违规函件-第2次-发函日期
    private String handler2AP;//重大违规函件-第2次-经手人
    private String num2AP;//重大违规函件-第2次-编号

    private ReferType referTypeAP;//重大违规函件-移交
    private String numReferAP;//重大违规函件-编号

    private Boolean hasViolation;//是否有违规
    private Boolean hasReview;//是否有复核


    private Boolean hasFinalViolation;//最终是否有违规
    private Boolean hasOL;//是否有线上函件

    private Boolean hasAP;//是否有约谈函
    /**
     * Used for new tasks: it sets the default version and marks step two as not yet submitted, so
     * submitStep2 starts as false rather than null.
     */
    public InspectionTask() {
        this.version= ApplicationConstants.DEFAULT_INSPECTION_VERSION;
        this.submitStep2=false;
    }

    /**
     * Does not chain to the no-arg constructor, so version and submitStep2 stay null; the result
     * holds only the id.
     */
    public InspectionTask(Long id) {
        this.id = id;
    }

    /**
     * allocationSize 1 means each insert draws exactly one value from inspection_task_sequence,
     * with no block of ids cached in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "inspection_task_generator")
    @SequenceGenerator(name = "inspection_task_generator", sequenceName = "inspection_task_sequence", allocationSize = 1)
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @Validate("required")
    @Column(name = "NO")
    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    @Column(name = "TASK_DATE")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Transient
    public String getDateText() {
        return StringHelper.format(date);
    }

    /**
     * With NotFoundAction.IGNORE, an ORGANIZATION_ID that matches no row loads as a null
     * organization instead of failing the load, and every derived organization getter then returns
     * its fallback.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ORGANIZATION_ID")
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
     * Replaces the association with a new Organization holding only the id, so derived getters
     * such as getOrganizationName read from that bare object until the entity is reloaded.
     */
    public void setOrganizationId(Long id) {
        setOrganization(id == null ? null : new Organization(id));
    }

    /**
     * Text getters return "" when no organization is set, while the numeric and enum getters below
     * return null, so callers must handle both forms.
     */
    @Transient
    public String getOrganizationNo() {
        return organization == null ? "" : organization.getOcode();
    }

    @Transient
    public String getOrganizationName() {
        return organization == null ? "" : organization.getName();
    }

    @Transient
    public String getOrganizationAddr() {
        return organization == null ? "" : organization.getAddr();
    }

    @Transient
    public Integer getOrganizationWeight() {
        return organization == null ? null : organization.getWeight();
    }

    @Transient
    public RiskLevel getOrganizationRiskLevel() {
        return organization == null ? null : organization.getRiskLevel();
    }

    @Transient
    public Integer getOrganizationSeasonInspectNum() {
        // Returns 0 rather than null when no organization is set; otherwise it converts the
        // organization's count with intValue().
        return organization == null ? 0 : organization.getSeasonInspectNum().intValue();
    }

    /**
     * Ignores a dangling TRAINING_ID just as the organization link does; a missing training turns
     * every training-derived getter below into "" or null.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "TRAINING_ID")
    public Training getTraining() {
        return training;
    }

    public void setTraining(Training training) {
        this.training = training;
    }

    @Transient
    public Long getTrainingId() {
        return training == null ? null : training.getId();
    }

    /**
     * Like the other id setters, this swaps in a reference object built from the id alone, or
     * clears the link when the id is null.
     */
    public void setTrainingId(Long id) {
        setTraining(id == null ? null : new Training(id));
    }

    @Transient
    public String getTrainingNo() {
        return training == null ? "" : training.getTrainingNo();
    }

    @Transient
    public String getTrainingName() {
        return training == null ? "" : training.getTrainingName();
    }

    @Transient
    public Integer getTrainingNoStudent() {
        return training == null ? null : training.getNoStudent();
    }

    @Transient
    public Integer getTrainingNoStudentReg() {
        return training == null ? null : training.getNoStudentReg();
    }

    @Transient
    public String getTrainingStartDateRealText() {
        return training == null ? "" : training.getStartDateRealText();
    }

    @Transient
    public String getTrainingEndDateRealText() {
        return training == null ? "" : training.getEndDateRealText();
    }

    @Transient
    public String getTrainingContent() {
        return training == null ? "" : training.getContent();
    }

    /**
     * Prefers the training's arrangement. For example, a training with a blank arrangement and a
     * time rule whose arrangement is "Mon 9-11" yields "Mon 9-11". With neither training nor time
     * rule, the result is "".
     */
    @Transient
    public String getTrainingArrangement() {//如果无数据，则读取老师时间规则的排课情况
        String arrangement = training == null ? "" : training.getArrangement();
        // The fallback is taken only when StringHelper.isBlank accepts the training value, so a
        // non-blank training arrangement always wins.
        if (StringHelper.isBlank(arrangement)) arrangement = timeRule == null ? "" : timeRule.getArrangement();
        return arrangement;
    }

    @Transient
    public String getRemarkDSEJ() {
        return training == null ? "" : training.getRemarkDSEJ();
    }

    /**
     * The main inspector link ignores a missing row; the secondary inspector link below does not.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "INSPECTOR_ID")
    public Inspector getInspector() {
        return inspector;
    }

    public void setInspector(Inspector inspector) {
        this.inspector = inspector;
    }

    @Transient
    public Long getInspectorId() {
        return inspector == null ? null : inspector.getId();
    }

    public void setInspectorId(Long id) {
        setInspector(id == null ? null : new Inspector(id));
    }

    @Transient
    public String getInspectorLoginId() {
        return inspector == null ? "" : inspector.getLoginId();
    }

    @Transient
    public String getInspectorName() {
        return inspector == null ? "" : inspector.getName();
    }

    @Transient
    public String getInspectorInfo() {
        return inspector == null ? "" : inspector.getInspectorInfo();
    }

    @Transient
    public String getInspectorEmail() {
        return inspector == null ? "" : inspector.getEmail();
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "INSPECTOR2_ID")
    public Inspector getInspector2() {
        return inspector2;
    }

    public void setInspector2(Inspector inspector2) {
        this.inspector2 = inspector2;
    }

    @Transient
    public Long getInspector2Id() {
        return inspector2 == null ? null : inspector2.getId();
    }

    /**
     * Clears or replaces the secondary inspector independently of the main one; no check keeps the
     * two from being the same inspector.
     */
    public void setInspector2Id(Long id) {
        setInspector2(id == null ? null : new Inspector(id));
    }

    @Transient
    public String getInspector2LoginId() {
        return inspector2 == null ? "" : inspector2.getLoginId();
    }

    @Transient
    public String getInspector2Name() {
        return inspector2 == null ? "" : inspector2.getName();
    }

    @Transient
    public String getInspector2Info() {
        return inspector2 == null ? "" : inspector2.getInspectorInfo();
    }

    @Transient
    public String getInspector2Email() {
        return inspector2 == null ? "" : inspector2.getEmail();
    }

    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "USER_ID")
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Transient
    public Long getUserId() {
        return user == null ? null : user.getId();
    }

    public void setUserId(Long id) {
        setUser(id == null ? null : new User(id));
    }

    /**
     * Unlike most text getters here, this returns null instead of "" when no user is assigned.
     */
    @Transient
    public String getUserLoginId(){
        return user==null?null:user.getLoginId();
    }

    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ORGANIZATION_LOCATION_ID")
    public OrganizationLocation getOrganizationLocation() {
        return organizationLocation;
    }

    public void setOrganizationLocation(OrganizationLocation organizationLocation) {
        this.organizationLocation = organizationLocation;
    }

    @Transient
    public Long getOrganizationLocationId() {
        return organizationLocation == null ? null : organizationLocation.getId();
    }

    public void setOrganizationLocationId(Long id) {
        setOrganizationLocation(id == null ? null : new OrganizationLocation(id));
    }

    /**
     * The location's display name is its address value.
     */
    @Transient
    public String getOrganizationLocationName() {
        return organizationLocation == null ? "" : organizationLocation.getAddr();
    }

    /**
     * Both subdistrict getters come from the location, not from the organization, so they are ""
     * whenever no location is set.
     */
    @Transient
    public String getSubdistrictId() {
        return organizationLocation == null ? "" : organizationLocation.getSubdistrictId();
    }

    @Transient
    public String getSubdistrictName() {
        return organizationLocation == null ? "" : organizationLocation.getSubdistrictName();
    }

    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ORGANIZATION_ROOM_ID")
    public OrganizationRoom getOrganizationRoom() {
        return organizationRoom;
    }

    public void setOrganizationRoom(OrganizationRoom organizationRoom) {
        this.organizationRoom = organizationRoom;
    }

    @Transient
    public Long getOrganizationRoomId() {
        return organizationRoom == null ? null : organizationRoom.getId();
    }

    public void setOrganizationRoomId(Long id) {
        setOrganizationRoom(id == null ? null : new OrganizationRoom(id));
    }

    @Transient
    public String getOrganizationRoomName() {
        return organizationRoom == null ? "" : organizationRoom.getName();
    }

    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "TIME_RULE_ID")
    public TimeRule getTimeRule() {
        return timeRule;
    }

    public void setTimeRule(TimeRule timeRule) {
        this.timeRule = timeRule;
    }

    @Transient
    public Long getTimeRuleId() {
        return timeRule == null ? null : timeRule.getId();
    }

    public void setTimeRuleId(Long id) {
        setTimeRule(id == null ? null : new TimeRule(id));
    }

    @Transient
    public String getBeginTime() {
        return timeRule == null ? "" : timeRule.getBeginTime();
    }

    @Transient
    public String getEndTime() {
        return timeRule == null ? "" : timeRule.getEndTime();
    }

    /**
     * Returns false when no time rule exists; otherwise it passes on whatever the time rule holds,
     * which may itself be null.
     */
    @Transient
    public Boolean getAttend() {
        return timeRule == null ? false : timeRule.getAttend();
    }

    /**
     * Yields a count of 0 or 1 for teacher attendance. It is 1 only when a time rule exists, its
     * attend flag is TRUE, both its date and timeIn are set, and the date equals timeIn after
     * CalendarHelper.getExactDate.
     */
    @Transient
    public Integer getTeacherNumAttend() {
        if (timeRule == null) return 0;
        // Boolean.TRUE.equals treats a null attend flag as not attended, without unboxing a null.
        if (!Boolean.TRUE.equals(getAttend())) return 0;
        // This local date hides the task's own date field; the comparison uses the time rule's
        // date.
        Date date = timeRule.getDate();
        Date timeIn = timeRule.getTimeIn();
        if (date == null || timeIn == null) return 0;
        timeIn = CalendarHelper.getExactDate(timeIn);
        // Date.compareTo compares exact millisecond instants, so the result is 1 only if
        // getExactDate brings timeIn to precisely the stored date value.
        return date.compareTo(timeIn) == 0 ? 1 : 0;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "INSPECTION_SHIFT_ID")
    public InspectionShift getInspectionShift() {
        return inspectionShift;
    }

    public void setInspectionShift(InspectionShift inspectionShift) {
        this.inspectionShift = inspectionShift;
    }

    @Transient
    public Long getInspectionShiftId() {
        return inspectionShift == null ? null : inspectionShift.getId();
    }

    public void setInspectionShiftId(Long id) {
        setInspectionShift(id == null ? null : new InspectionShift(id));
    }

    @Column(name = "PLAN_TIME")
    public Date getPlanTime() {
        return planTime;
    }

    public void setPlanTime(Date planTime) {
        this.planTime = planTime;
    }

    /**
     * Holds the full time format from StringHelper.formatTime, while getPlanTimeText gives the
     * short time-only form of the same value.
     */
    @Transient
    public String getPlanTimeLogText() {
        return StringHelper.formatTime(planTime);
    }

    @Transient
    public String getPlanTimeText() {
        return StringHelper.formatShortTimeOnly(planTime);
    }

    /**
     * Stored as its own column and kept apart from getBeginTime and getEndTime, which read live
     * from the linked time rule.
     */
    @Column(name = "BEGIN_TIME_RULE")
    public String getBeginTimeRule() {
        return beginTimeRule;
    }

    public void setBeginTimeRule(String beginTimeRule) {
        this.beginTimeRule = beginTimeRule;
    }

    @Column(name = "END_TIME_RULE")
    public String getEndTimeRule() {
        return endTimeRule;
    }

    public void setEndTimeRule(String endTimeRule) {
        this.endTimeRule = endTimeRule;
    }

    /**
     * The begin and end arrival times each have a short time-only text form built with the same
     * formatter as the plan time.
     */
    @Column(name = "BEGIN_ARRIVAL_TIME")
    public Date getBeginArrivalTime() {
        return beginArrivalTime;
    }

    public void setBeginArrivalTime(Date beginArrivalTime) {
        this.beginArrivalTime = beginArrivalTime;
    }

    @Transient
    public String getBeginArrivalTimeText() {
        return StringHelper.formatShortTimeOnly(beginArrivalTime);
    }

    @Column(name = "END_ARRIVAL_TIME")
    public Date getEndArrivalTime() {
        return endArrivalTime;
    }

    public void setEndArrivalTime(Date endArrivalTime) {
        this.endArrivalTime = endArrivalTime;
    }

    @Transient
    public String getEndArrivalTimeText() {
        return StringHelper.formatShortTimeOnly(endArrivalTime);
    }

    /**
     * EnumType.STRING stores the constant name, so renaming an OrganizationSituation constant
     * would leave existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "ORGANIZATION_SITUATION")
    public OrganizationSituation getSituation() {
        return situation;
    }

    public void setSituation(OrganizationSituation situation) {
        this.situation = situation;
    }

    /**
     * Kept in the FOLLOW_RESULTS column as comma-separated values; the three result strings
     * (first, review, final) all share this format.
     */
    @Column(name = "FOLLOW_RESULTS")
    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    /**
     * Builds a new list on each call, and changes to that list do not write back to the results
     * string.
     */
    @Transient
    public List<String> listResults() {
        return listResults(results);
    }

    /**
     * Returns an empty mutable list for blank input. Otherwise it splits on commas: "Y,,N," gives
     * ["Y", "", "N"], because String.split keeps the empty value inside the string but drops
     * trailing empty ones.
     */
    private List<String> listResults(String str) {
        final List<String> textList = new ArrayList<String>();
        if (StringHelper.isBlank(str)) return textList;
        // split takes a regular expression, but a plain comma has no special meaning there, so it
        // matches literally.
        final String[] texts = str.split(",");
        for (String text : texts) {
            textList.add(text);
        }
        return textList;
    }


    @Column(name = "FOLLOW_RESULTS_REVIEW")
    public String getResultsReview() {
        return resultsReview;
    }

    public void setResultsReview(String resultsReview) {
        this.resultsReview = resultsReview;
    }

    /**
     * The review results go through the same splitter, so their indexes line up with listResults()
     * only if both strings were written in the same question order.
     */
    @Transient
    public List<String> listResultsReview() {
        return listResults(resultsReview);
    }

    @Column(name = "FOLLOW_RESULTS_FINAL")
    public String getResultsFinal() {
        return resultsFinal;
    }

    public void setResultsFinal(String resultsFinal) {
        this.resultsFinal = resultsFinal;
    }

    @Transient
    public List<String> listResultsFinal() {
        return listResults(resultsFinal);
    }


    public String getMeasuresFinal() {
        return measuresFinal;
    }

    public void setMeasuresFinal(String measuresFinal) {
        this.measuresFinal = measuresFinal;
    }

    @Transient
    public List<String> listMeasuresFinal() {
        return listResults(measuresFinal);
    }

    /**
     * Persisted by default like measuresFinal; it holds free text outside the comma-separated
     * measures list.
     */
    public String getMeasureOther() {
        return measureOther;
    }

    public void setMeasureOther(String measureOther) {
        this.measureOther = measureOther;
    }

    @Column(name = "STUDENT_NUM")
    public Integer getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(Integer studentNum) {
        this.studentNum = studentNum;
    }

    @Column(name = "MAKEUP_NUM")
    public Integer getMakeupNum() {
        return makeupNum;
    }

    public void setMakeupNum(Integer makeupNum) {
        this.makeupNum = makeupNum;
    }

    public Integer getMaleNum() {
        return maleNum;
    }

    public void setMaleNum(Integer maleNum) {
        this.maleNum = maleNum;
    }

    public Integer getFemaleNum() {
        return femaleNum;
    }

    public void setFemaleNum(Integer femaleNum) {
        this.femaleNum = femaleNum;
    }

    @Column(name = "TEACHER_NAME")
    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    @Column(name = "ORG_STAFF_NAME")
    public String getOrganizationStaffName() {
        return organizationStaffName;
    }

    public void setOrganizationStaffName(String organizationStaffName) {
        this.organizationStaffName = organizationStaffName;
    }

    /**
     * Starts as false for tasks made with the no-arg constructor, but stays null for tasks made
     * through the id constructor until it is set.
     */
    @Column(name = "SUBMIT_STEP2")
    public Boolean getSubmitStep2() {
        return submitStep2;
    }

    public void setSubmitStep2(Boolean submitStep2) {
        this.submitStep2 = submitStep2;
    }

    /**
     * Stored as the enum name, like the task type below, so renaming constants breaks existing
     * data.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "INSPECTION_TASK_STATUS")
    public InspectionTaskStatus getStatus() {
        return status;
    }

    public void setStatus(InspectionTaskStatus status) {
        this.status = status;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "INSPECTION_TASK_TYPE")
    public InspectionTaskType getType() {
        return type;
    }

    public void setType(InspectionTaskType type) {
        this.type = type;
    }

    @Lob
    @Column(name = "CANCEL_REMARK")
    public String getCancelRemark() {
        return cancelRemark;
    }

    public void setCancelRemark(String cancelRemark) {
        this.cancelRemark = cancelRemark;
    }

    @Column(name = "TOTAL_SCORE")
    public Integer getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Integer totalScore) {
        this.totalScore = totalScore;
    }

    @Column(name="EQUIPMENT_QTY")
    public Integer getEquipmentQty() {
        return equipmentQty;
    }

    public void setEquipmentQty(Integer equipmentQty) {
        this.equipmentQty = equipmentQty;
    }

    /**
     * Reads the bean property "answer" + idx through commons-beanutils. For example, idx 3 reads
     * "answer3", and a null idx reads "answernull". Any failure, including no such property or a
     * value that is not a Boolean, returns null.
     */
    @Transient
    public Boolean getAnswerByIndex(Integer idx) {
        try {
            return (Boolean) PropertyUtils.getProperty(this, "answer" + idx);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the same "answer" + idx property by reflection; any exception is swallowed, so a
     * failed write leaves the task unchanged without telling the caller.
     */
    public void setAnswerByIndex(Integer idx, Boolean value) {
        try {
            PropertyUtils.setProperty(this, "answer" + idx, value);
        } catch (Exception e) {
        }
    }

    @Lob
    @Column(name = "REMARK")
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Lob
    @Column(name = "REMARK2")
    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    @Column(name = "SUPPLEMENT_DATE")
    public Date getSupplementDate() {
        return supplementDate;
    }

    public void setSupplementDate(Date supplementDate) {
        this.supplementDate = supplementDate;
    }

    @Transient
    public String getSupplementDateText() {
        return StringHelper.format(supplementDate);
    }

    @Column(name = "SUPPLEMENT_STAFF_NAME")
    public String getSupplementStaffName() {
        return supplementStaffName;
    }

    public void setSupplementStaffName(String supplementStaffName) {
        this.supplementStaffName = supplementStaffName;
    }

    @Lob
    @Column(name = "SUPPLEMENT")
    public String getSupplement() {
        return supplement;
    }

    public void setSupplement(String supplement) {
        this.supplement = supplement;
    }

    /**
     * Required in Tapestry forms; stored by enum name, like the inspector's sign flag below.
     */
    @Enumerated(EnumType.STRING)
    @Validate("required")
    @Column(name = "TEACHER_REJECT_SIGN")
    public YesOrNo getTeacherRejectSign() {
        return teacherRejectSign;
    }

    public void setTeacherRejectSign(YesOrNo teacherRejectSign) {
        this.teacherRejectSign = teacherRejectSign;
    }

    @Enumerated(EnumType.STRING)
    @Validate("required")
    @Column(name = "INSPECTOR_REJECT_SIGN")
    public YesOrNo getInspectorRejectSign() {
        return inspectorRejectSign;
    }

    public void setInspectorRejectSign(YesOrNo inspectorRejectSign) {
        this.inspectorRejectSign = inspectorRejectSign;
    }

    /**
     * The online-letter group has a send date, handler, number and remark; only the date gets a
     * formatted text getter.
     */
    @Column(name="SEND_DATE_OL")
    public Date getSendDateOL() {
        return sendDateOL;
    }

    public void setSendDateOL(Date sendDateOL) {
        this.sendDateOL = sendDateOL;
    }

    @Transient
    public String getSendDateOLText(){
        return StringHelper.format(sendDateOL);
    }

    @Column(name="HANDLER_OL")
    public String getHandlerOL() {
        return handlerOL;
    }

    public void setHandlerOL(String handlerOL) {
        this.handlerOL = handlerOL;
    }

    @Column(name="NUM_OL")
    public String getNumOL() {
        return numOL;
    }

    public void setNumOL(String numOL) {
        this.numOL = numOL;
    }
    @Column(name="REMARK_OL")
    public String getRemarkOL() {
        return remarkOL;
    }

    public void setRemarkOL(String remarkOL) {
        this.remarkOL = remarkOL;
    }
    /**
     * The first and second letter rounds below each record their own date, handler and number,
     * with separate columns per round.
     */
    @Column(name = "SEND_DATE1_AP")
    public Date getSendDate1AP() {
        return sendDate1AP;
    }

    public void setSendDate1AP(Date sendDate1AP) {
        this.sendDate1AP = sendDate1AP;
    }

    @Transient
    public String getSendDate1APText(){
        return StringHelper.format(sendDate1AP);
    }

    @Column(name = "HANDLER1_AP")
    public String getHandler1AP() {
        return handler1AP;
    }

    /**
     * The parameter name differs in case from the field, so the plain assignment without this
     * still targets the field; the same pattern recurs in the other round setters.
     */
    public void setHandler1AP(String handler1ap) {
        handler1AP = handler1ap;
    }

    @Column(name = "NUM1_AP")
    public String getNum1AP() {
        return num1AP;
    }

    public void setNum1AP(String num1ap) {
        num1AP = num1ap;
    }

    @Column(name = "SEND_DATE2_AP")
    public Date getSendDate2AP() {
        return sendDate2AP;
    }

    public void setSendDate2AP(Date sendDate2AP) {
        this.sendDate2AP = sendDate2AP;
    }

    @Transient
    public String getSendDate2APText(){
        return StringHelper.format(sendDate2AP);
    }

    @Column(name="HANDLER2_AP")
    public String getHandler2AP() {
        return handler2AP;
    }

    public void setHandler2AP(String handler2ap) {
        handler2AP = handler2ap;
    }

    @Column(name="NUM2_AP")
    public String getNum2AP() {
        return num2AP;
    }

    public void setNum2AP(String num2ap) {
        num2AP = num2ap;
    }

    /**
     * Stored by enum name, so the referral kind must match an existing ReferType constant on load.
     */
    @Enumerated(EnumType.STRING)
    @Column(name="REFER_TYPE_AP")
    public ReferType getReferTypeAP() {
        return referTypeAP;
    }

    public void setReferTypeAP(ReferType referTypeAP) {
        this.referTypeAP = referTypeAP;
    }

    @Column(name="NUM_REFER_AP")
    public String getNumReferAP() {
        return numReferAP;
    }

    public void setNumReferAP(String numReferAP) {
        this.numReferAP = numReferAP;
    }
    /**
     * These Boolean flags are saved exactly as set and may be null; no code here derives them from
     * the results strings or the letter fields.
     */
    @Column(name="HAS_VIOLATION")
    public Boolean getHasViolation() {
        return hasViolation;
    }

    public void setHasViolation(Boolean hasViolation) {
        this.hasViolation = hasViolation;
    }
    @Column(name="HAS_REVIEW")
    public Boolean getHasReview() {
        return hasReview;
    }

    public void setHasReview(Boolean hasReview) {
        this.hasReview = hasReview;
    }

    @Column(name="HAS_FINAL_VIOLATION")
    public Boolean getHasFinalViolation() {
        return hasFinalViolation;
    }

    public void setHasFinalViolation(Boolean hasFinalViolation) {
        this.hasFinalViolation = hasFinalViolation;
    }
    /**
     * Whether an online letter exists is tracked here separately from the online-letter fields
     * above; nothing here keeps the two in step.
     */
    @Column(name="HAS_OL")
    public Boolean getHasOL() {
        return hasOL;
    }

    public void setHasOL(Boolean hasOL) {
        this.hasOL = hasOL;
    }
    @Column(name="HAS_AP")
    public Boolean getHasAP() {
        return hasAP;
    }

    public void setHasAP(Boolean hasAP) {
        this.hasAP = hasAP;
    }
}
