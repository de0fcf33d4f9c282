/*
 * Describes a stored file of an inspection task in an API answer: its own id, type, name, path and
 * remark. Unlike the request wrapper it carries no bytes, only filePath.
 */
package one.widebox.dsejims.api.dtos;

import one.widebox.dsejims.entities.enums.InspectionTaskFileType;

public class InspectionTaskFileResponseDto {
	private Long inspectionTaskFileId;
	private InspectionTaskFileType type;
	private String filename;
	/**
	 * filePath is plain text; nothing here checks that it points to an existing file.
	 */
	private String filePath;
	private String remark;

	public Long getInspectionTaskFileId() {
		return inspectionTaskFileId;
	}

	public void setInspectionTaskFileId(Long inspectionTaskFileId) {
		this.inspectionTaskFileId = inspectionTaskFileId;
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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
