/*
 * Maps one row of T_FILTER_ORG_CODE_FILE: the name and storage path of a file, tagged with the
 * FILTER_ORG_CODE_ID of its owner. The owner is kept as a plain Long rather than a mapped
 * association, so finding an owner's files means querying by that id, and no cascade removes these
 * rows along with the owner.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

// A file attached to a FilterOrgCode; the file itself is kept by OssService under filePath
@Entity(name = "T_FILTER_ORG_CODE_FILE")
public class FilterOrgCodeFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long filterOrgCodeId;
	private String filename;
	private String filePath;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "filter_org_code_file_generator")
	@SequenceGenerator(name = "filter_org_code_file_generator", sequenceName = "filter_org_code_file_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Nothing here requires this id, so a row with a null owner id can be saved.
	 */
	@Column(name = "FILTER_ORG_CODE_ID")
	public Long getFilterOrgCodeId() {
		return filterOrgCodeId;
	}

	public void setFilterOrgCodeId(Long filterOrgCodeId) {
		this.filterOrgCodeId = filterOrgCodeId;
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
