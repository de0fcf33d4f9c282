/*
 * Holds the values a client sends to update an inspection task: the task id, head counts, names,
 * remarks, two YesOrNo flags and an array of live-record entries. Every field is a nullable
 * property with a plain getter and setter. Nothing here validates, converts or cross-checks
 * values, so whoever reads the object must handle nulls and ranges.
 */
package one.widebox.dsejims.api.dtos;

import one.widebox.dsejims.entities.enums.YesOrNo;

public class InspectionTaskRequestWrapper {
	/**
	 * Names the task that the rest of the values apply to; null until set.
	 */
	private Long inspectionTaskId;
	/**
	 * A plain String here, while InspectionTaskResponseDto types situation as an
	 * OrganizationSituation enum, so the two cannot be copied across directly.
	 */
	private String situation;
	/**
	 * Both arrival times are kept as unparsed Strings; this class sets no format and does not
	 * check that begin comes before end.
	 */
	private String beginArrivalTime;
	private String endArrivalTime;

	/**
	 * All counts are boxed Integers, so a count that was not sent stays null and is distinct from
	 * zero.
	 */
	private Integer studentNum;
	private Integer makeupNum;

	private Integer teacherNumAttend; // 参加听课的教师人数
	/**
	 * Nothing checks that maleNumAttend plus femaleNumAttend equals teacherNumAttend, or that
	 * maleNum plus femaleNum matches studentNum; each count is stored as given.
	 */
	private Integer maleNumAttend;
	private Integer femaleNumAttend;
	private Integer maleNum;
	private Integer femaleNum;
	private String teacherName;
	private String organizationStaffName;
	private String remark;
	private String supplement;
	private Integer equipmentQty; //读取现场录制--临时设备

	/**
	 * Typed as the YesOrNo enum rather than Boolean; null when not sent.
	 */
	private YesOrNo teacherRejectSign; //老师是否退件
	private YesOrNo inspectorRejectSign; //专家是否补充

	/**
	 * The setter stores the array reference itself, and the getter returns that same array, so
	 * element changes show through both; null and empty arrays are kept as given.
	 */
	private LiveRecordRequestDto[] liveRecordRequestDtos;

	public Long getInspectionTaskId() {
		return inspectionTaskId;
	}

	public void setInspectionTaskId(Long inspectionTaskId) {
		this.inspectionTaskId = inspectionTaskId;
	}

	public String getSituation() {
		return situation;
	}

	public void setSituation(String situation) {
		this.situation = situation;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSupplement() {
		return supplement;
	}

	public void setSupplement(String supplement) {
		this.supplement = supplement;
	}

	public Integer getEquipmentQty() {
		return equipmentQty;
	}

	public void setEquipmentQty(Integer equipmentQty) {
		this.equipmentQty = equipmentQty;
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

	public LiveRecordRequestDto[] getLiveRecordRequestDtos() {
		return liveRecordRequestDtos;
	}

	public void setLiveRecordRequestDtos(LiveRecordRequestDto[] liveRecordRequestDtos) {
		this.liveRecordRequestDtos = liveRecordRequestDtos;
	}
}
