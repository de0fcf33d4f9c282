/*
 * Maps one row of T_INSPECTION_TASK_FILE: a typed file with its name, storage path and remark,
 * linked many-to-one to its inspection task. The task is loaded lazily, so getInspectionTask may
 * return a proxy that is only filled in when touched. getInspectionTaskId and setInspectionTaskId
 * work with the task's id alone.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.InspectionTaskFileType;

// A photo or signature of an InspectionTask; the file itself is kept by OssService under filePath
@Entity(name = "T_INSPECTION_TASK_FILE")
public class InspectionTaskFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private InspectionTask inspectionTask;
	private InspectionTaskFileType type;
	private String filename;
	private String filePath;
	private String remark;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "inspection_task_file_generator")
	@SequenceGenerator(name = "inspection_task_file_generator", sequenceName = "inspection_task_file_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * LAZY means the task is not read with this row, so touching its fields after the Hibernate
	 * session has closed raises a LazyInitializationException.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "INSPECTION_TASK_ID")
	public InspectionTask getInspectionTask() {
		return inspectionTask;
	}

	public void setInspectionTask(InspectionTask inspectionTask) {
		this.inspectionTask = inspectionTask;
	}

	@Transient
	public Long getInspectionTaskId() {
		return inspectionTask == null ? null : inspectionTask.getId();
	}

	/**
	 * Points the file at a new InspectionTask built from the id, or clears the link on null; the
	 * INSPECTION_TASK_ID that gets saved comes from that object's id.
	 */
	public void setInspectionTaskId(Long id) {
		setInspectionTask(id == null ? null : new InspectionTask(id));
	}

	/**
	 * FILE_TYPE holds the InspectionTaskFileType constant name, so renaming a constant breaks rows
	 * that are already saved.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "FILE_TYPE")
	public InspectionTaskFileType getType() {
		return type;
	}

	public void setType(InspectionTaskFileType type) {
		this.type = type;
	}

	@Column(name = "FILENAME")
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Column(name = "FILE_PATH")
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Column(name = "REMARK")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
