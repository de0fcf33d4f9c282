/*
 * Maps one row of T_FILE_PROCESS_FILE, pairing a stored file's display name and storage path with
 * the id of its file process. The process is held as a bare FILE_PROCESS_ID number rather than a
 * mapped relation, so loading this row never loads the process, and this mapping does not check
 * that the id names an existing process.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

// A file attached to a FileProcess; the file itself is kept by OssService under filePath
@Entity(name = "T_FILE_PROCESS_FILE")
public class FileProcessFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long fileProcessId;
	private String filename;
	private String filePath;

	/**
	 * allocationSize = 1 draws each id directly from file_process_file_sequence.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "file_process_file_generator")
	@SequenceGenerator(name = "file_process_file_generator", sequenceName = "file_process_file_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "FILE_PROCESS_ID")
	public Long getFileProcessId() {
		return fileProcessId;
	}

	public void setFileProcessId(Long fileProcessId) {
		this.fileProcessId = fileProcessId;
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
}
