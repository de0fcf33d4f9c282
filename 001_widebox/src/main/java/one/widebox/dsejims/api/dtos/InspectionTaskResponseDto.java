/*
 * Carries one inspection task back to a client: identifiers, scheduling dates and times, two
 * inspectors, organization and course details, head counts, status and type, remarks, reject
 * flags, and nested arrays of file and live-record DTOs. Every field is read and written through a
 * matching getter and setter without conversion or checks. InspectionTaskResponseWrapper groups
 * several of these into one array for list replies. Reference fields such as the Date values and
 * the arrays are stored and returned as the same objects, not copies.
 */
package one.widebox.dsejims.api.dtos;

import java.util.Date;

import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationSituation;
import one.widebox.dsejims.entities.enums.YesOrNo;

public class InspectionTaskResponseDto {
	private Long inspectionTaskId;
	/**
	 * Integer version copied into the reply; this class never compares or increments it.
	 */
	private Integer version;

	/**
	 * Only the ids are held here, not the related objects.
	 */
	private Long trainingId;  //培训ID
	private Long timeRuleId;  //时间规则ID
	private String no; //听课安排编号
	private Date date; //听课日期
	/**
	 * planTime is a separate java.util.Date from date; both are mutable objects held by reference,
	 * so a caller that changes one after setting it also changes this DTO.
	 */
	private Date planTime;
	/**
	 * Two inspector slots, each kept as a login id and a display name in separate fields; nothing
	 * ties a name to its login id or requires the second slot to be filled.
	 */
	private String inspector1LoginId;
	private String inspector1Name;
	private String inspector2LoginId;
	private String inspector2Name;
	/**
	 * Organization number and name are plain Strings, independent of organizationAddr further
	 * down.
	 */
	private String organizationNo;
	private String organizationName;
	private String courseTitle; //课程标题
	private String courseNo; //课程编号
	private String courseContent;
	private String courseArrangement;
	private String hostingLocation; //承办地点
	/**
	 * admissionQuota and actualAdmissionQuota are independent Integers; no rule here keeps the
	 * actual figure within the quota.
	 */
	private Integer admissionQuota; //招生配额
	private Integer actualAdmissionQuota; //实际招生数
	/**
	 * classTime, afterClassTime and both arrival times are free-form Strings, unlike the Date
	 * fields above; this class sets no format for them.
	 */
	private String classTime;
	private String afterClassTime;
	private String beginArrivalTime;
	private String endArrivalTime;
	/**
	 * Typed as an OrganizationSituation enum here, whereas the request wrapper sends situation as
	 * a String.
	 */
	private OrganizationSituation situation;

	/**
	 * All head counts are boxed Integers, so a missing count reads as null rather than zero, and
	 * no totals are checked against each other, for example maleNum plus femaleNum against
	 * studentNum.
	 */
	private Integer studentNum; //参加培训人数
	private Integer makeupNum; //补考人数

	private Integer teacherNumAttend; //参加听课的教师人数
	private Integer maleNumAttend; //男教师人数
	private Integer femaleNumAttend; //参加女教师人数
	private Integer maleNum; //参训男性人数
	private Integer femaleNum; //参训女性人数
	/**
	 * Each is a single String, not a list of names.
	 */
	private String teacherName;
	private String organizationStaffName;

	/**
	 * Status and type are enums passed through as given; this DTO enforces no transitions between
	 * statuses.
	 */
	private InspectionTaskStatus status;

	private InspectionTaskType type;

	private Integer equipmentQty; //读取现场录制--临时设备
	private String organizationAddr; //承办单位地址

	private String cancelRemark; //取消原因

	/**
	 * remark, remark2, supplement and results are separate free-text fields, and each can be null
	 * on its own.
	 */
	private String remark;
	private String remark2;
	private String supplement; //补充说明
	private String results; //听课结果

	/**
	 * Same two YesOrNo flags as InspectionTaskRequestWrapper, with matching names and types.
	 */
	private YesOrNo teacherRejectSign; //老师是否退件
	private YesOrNo inspectorRejectSign; //专家是否补充

	/**
	 * riskText and remarkDSEJ are plain Strings with no counterpart in
	 * InspectionTaskRequestWrapper.
	 */
	private String riskText;
	private String remarkDSEJ;
	/**
	 * Boxed Booleans, so each flag has three states: true, false, or null when never set.
	 */
	private Boolean submitStep2;
	private Boolean timeRuleCancel;

	/**
	 * Nested DTO arrays held by reference; a null array and an empty one are both kept as given,
	 * so readers should handle both.
	 */
	private InspectionTaskFileResponseDto[] inspectionTaskFileResponseDtos;
	private LiveRecordResponseDto[] liveRecordResponseDtos;

	public Long getInspectionTaskId() {
		return inspectionTaskId;
	}

	public void setInspectionTaskId(Long inspectionTaskId) {
		this.inspectionTaskId = inspectionTaskId;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	public Long getTimeRuleId() {
		return timeRuleId;
	}

	public void setTimeRuleId(Long timeRuleId) {
		this.timeRuleId = timeRuleId;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getPlanTime() {
		return planTime;
	}

	public void setPlanTime(Date planTime) {
		this.planTime = planTime;
	}

	public String getInspector1LoginId() {
		return inspector1LoginId;
	}

	public void setInspector1LoginId(String inspector1LoginId) {
		this.inspector1LoginId = inspector1LoginId;
	}

	public String getInspector1Name() {
		return inspector1Name;
	}

	public void setInspector1Name(String inspector1Name) {
		this.inspector1Name = inspector1Name;
	}

	public String getInspector2LoginId() {
		return inspector2LoginId;
	}

	public void setInspector2LoginId(String inspector2LoginId) {
		this.inspector2LoginId = inspector2LoginId;
	}

	public String getInspector2Name() {
		return inspector2Name;
	}

	public void setInspector2Name(String inspector2Name) {
		this.inspector2Name = inspector2Name;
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

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCourseNo() {
		return courseNo;
	}

	public void setCourseNo(String courseNo) {
		this.courseNo = courseNo;
	}

	public String getCourseContent() {
		return courseContent;
	}

	public void setCourseContent(String courseContent) {
		this.courseContent = courseContent;
	}

	public String getCourseArrangement() {
		return courseArrangement;
	}

	public void setCourseArrangement(String courseArrangement) {
		this.courseArrangement = courseArrangement;
	}

	public String getHostingLocation() {
		return hostingLocation;
	}

	public void setHostingLocation(String hostingLocation) {
		this.hostingLocation = hostingLocation;
	}

	public Integer getAdmissionQuota() {
		return admissionQuota;
	}

	public void setAdmissionQuota(Integer admissionQuota) {
		this.admissionQuota = admissionQuota;
	}

	public Integer getActualAdmissionQuota() {
		return actualAdmissionQuota;
	}

	public void setActualAdmissionQuota(Integer actualAdmissionQuota) {
		this.actualAdmissionQuota = actualAdmissionQuota;
	}

	public String getClassTime() {
		return classTime;
	}

	public void setClassTime(String classTime) {
		this.classTime = classTime;
	}

	public String getAfterClassTime() {
		return afterClassTime;
	}

	public void setAfterClassTime(String afterClassTime) {
		this.afterClassTime = afterClassTime;
	}

	public String getBeginArrivalTime() {
		return beginArrivalTime;
	}

	public void setBeginArrivalTime(String beginArrivalTime) {
		this.beginArrivalTime = beginArrivalTime;
	}

	public String getEndArrivalTime() {
		return endArrivalTime;
	}

	public void setEndArrivalTime(String endArrivalTime) {
		this.endArrivalTime = endArrivalTime;
	}

	public OrganizationSituation getSituation() {
		return situation;
	}

	public void setSituation(OrganizationSituation situation) {
		this.situation = situation;
	}

	public Integer getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(Integer studentNum) {
		this.studentNum = studentNum;
	}

	public Integer getMakeupNum() {
		return makeupNum;
	}

	public void setMakeupNum(Integer makeupNum) {
		this.makeupNum = makeupNum;
	}

	public Integer getTeacherNumAttend() {
		return teacherNumAttend;
	}

	public void setTeacherNumAttend(Integer teacherNumAttend) {
		this.teacherNumAttend = teacherNumAttend;
	}

	public Integer getMaleNumAttend() {
		return maleNumAttend;
	}

	public void setMaleNumAttend(Integer maleNumAttend) {
		this.maleNumAttend = maleNumAttend;
	}

	public Integer getFemaleNumAttend() {
		return femaleNumAttend;
	}

	public void setFemaleNumAttend(Integer femaleNumAttend) {
		this.femaleNumAttend = femaleNumAttend;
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

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getOrganizationStaffName() {
		return organizationStaffName;
	}

	public void setOrganizationStaffName(String organizationStaffName) {
		this.organizationStaffName = organizationStaffName;
	}

	public InspectionTaskStatus getStatus() {
		return status;
	}

	public void setStatus(InspectionTaskStatus status) {
		this.status = status;
	}

	public InspectionTaskType getType() {
		return type;
	}

	public void setType(InspectionTaskType type) {
		this.type = type;
	}

	public Integer getEquipmentQty() {
		return equipmentQty;
	}

	public void setEquipmentQty(Integer equipmentQty) {
		this.equipmentQty = equipmentQty;
	}

	public String getOrganizationAddr() {
		return organizationAddr;
	}

	public void setOrganizationAddr(String organizationAddr) {
		this.organizationAddr = organizationAddr;
	}

	public String getCancelRemark() {
		return cancelRemark;
	}

	public void setCancelRemark(String cancelRemark) {
		this.cancelRemark = cancelRemark;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public String getSupplement() {
		return supplement;
	}

	public void setSupplement(String supplement) {
		this.supplement = supplement;
	}

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}

	public YesOrNo getTeacherRejectSign() {
		return teacherRejectSign;
	}

	public void setTeacherRejectSign(YesOrNo teacherRejectSign) {
		this.teacherRejectSign = teacherRejectSign;
	}

	public YesOrNo getInspectorRejectSign() {
		return inspectorRejectSign;
	}

	public void setInspectorRejectSign(YesOrNo inspectorRejectSign) {
		this.inspectorRejectSign = inspectorRejectSign;
	}

	public String getRiskText() {
		return riskText;
	}

	public void setRiskText(String riskText) {
		this.riskText = riskText;
	}

	public String getRemarkDSEJ() {
		return remarkDSEJ;
	}

	public void setRemarkDSEJ(String remarkDSEJ) {
		this.remarkDSEJ = remarkDSEJ;
	}

	/**
	 * Returns the Boolean object, which may be null; unboxing it into a boolean throws
	 * NullPointerException in that case, so test with Boolean.TRUE.equals.
	 */
	public Boolean getSubmitStep2() {
		return submitStep2;
	}

	public void setSubmitStep2(Boolean submitStep2) {
		this.submitStep2 = submitStep2;
	}

	public Boolean getTimeRuleCancel() {
		return timeRuleCancel;
	}

	public void setTimeRuleCancel(Boolean timeRuleCancel) {
		this.timeRuleCancel = timeRuleCancel;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public InspectionTaskFileResponseDto[] getInspectionTaskFileResponseDtos() {
		return inspectionTaskFileResponseDtos;
	}

	public void setInspectionTaskFileResponseDtos(InspectionTaskFileResponseDto[] inspectionTaskFileResponseDtos) {
		this.inspectionTaskFileResponseDtos = inspectionTaskFileResponseDtos;
	}

	public LiveRecordResponseDto[] getLiveRecordResponseDtos() {
		return liveRecordResponseDtos;
	}

	public void setLiveRecordResponseDtos(LiveRecordResponseDto[] liveRecordResponseDtos) {
		this.liveRecordResponseDtos = liveRecordResponseDtos;
	}
}
