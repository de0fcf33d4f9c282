/*
 * Maps one row of T_ORG_WEIGHT_CHANGE_FILE: a file's name and storage path, plus the bare id of
 * the weight change record it belongs to. The @Entity name differs from the class name, so HQL
 * queries must refer to the entity as T_ORG_WEIGHT_CHANGE_FILE.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

// A file attached to an OrgWeightChangeRecord; the file itself is kept by OssService under filePath
@Entity(name = "T_ORG_WEIGHT_CHANGE_FILE")
public class OrgWeightChangeRecordFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long orgWeightChangeRecordId;
	private String filename;
	private String filePath;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "weight_change_file_generator")
	@SequenceGenerator(name = "weight_change_file_generator", sequenceName = "weight_change_file_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * This is a plain number rather than a mapped relation, so nothing in this mapping checks that
	 * it names an existing record or deletes this row along with the record.
	 */
	@Column(name = "ORG_WEIGHT_CHANGE_RECORD_ID")
	public Long getOrgWeightChangeRecordId() {
		return orgWeightChangeRecordId;
	}

	public void setOrgWeightChangeRecordId(Long orgWeightChangeRecordId) {
		this.orgWeightChangeRecordId = orgWeightChangeRecordId;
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
