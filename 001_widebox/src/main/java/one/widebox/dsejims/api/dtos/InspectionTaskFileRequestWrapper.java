/*
 * Carries one file to attach to an inspection task: the task's id, the file's type and name, its
 * whole content as bytes, and a remark.
 */
package one.widebox.dsejims.api.dtos;

import one.widebox.dsejims.entities.enums.InspectionTaskFileType;

public class InspectionTaskFileRequestWrapper {
	private Long inspectionTaskId;
	private InspectionTaskFileType type;
	private String filename;
	/**
	 * Held in memory in full; getFile and setFile pass the same array, not a copy, so a caller's
	 * later change to it shows here.
	 */
	private byte[] file;
	private String remark;

	public Long getInspectionTaskId() {
		return inspectionTaskId;
	}

	public void setInspectionTaskId(Long inspectionTaskId) {
		this.inspectionTaskId = inspectionTaskId;
	}

	public InspectionTaskFileType getType() {
		return type;
	}

	public void setType(InspectionTaskFileType type) {
		this.type = type;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public byte[] getFile() {
		return file;
	}

	public void setFile(byte[] file) {
		this.file = file;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
