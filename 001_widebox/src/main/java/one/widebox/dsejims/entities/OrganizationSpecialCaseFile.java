/*
 * Maps a stored file attached to an OrganizationSpecialCase, holding its filename and the path
 * where it is kept. The case link is a many-to-one loaded eagerly. It can be set as an object or
 * by id; the id path goes through the OrganizationSpecialCase id constructor.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

@Entity(name = "T_ORGANIZATION_SPECIAL_CASE_FILE")
public class OrganizationSpecialCaseFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private OrganizationSpecialCase organizationSpecialCase;
	private String filename;
	private String filePath;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "org_special_case_file_generator")
	@SequenceGenerator(name = "org_special_case_file_generator", sequenceName = "org_special_case_file_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Unlike the organization link in OrganizationSpecialCase, this one has no NotFound IGNORE, so
	 * a case id that matches no row is not silently turned into null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ORGANIZATION_SPECIAL_CASE_ID")
	public OrganizationSpecialCase getOrganizationSpecialCase() {
		return organizationSpecialCase;
	}

	public void setOrganizationSpecialCase(OrganizationSpecialCase organizationSpecialCase) {
		this.organizationSpecialCase = organizationSpecialCase;
	}

	/**
	 * Transient so property access maps no column for it; returns null when no case is set.
	 */
	@Transient
	public Long getOrganizationSpecialCaseId() {
		return organizationSpecialCase == null ? null : organizationSpecialCase.getId();
	}

	/**
	 * A null id clears the link; any other id becomes a case object carrying just that id.
	 */
	public void setOrganizationSpecialCaseId(Long id) {
		setOrganizationSpecialCase(id == null ? null : new OrganizationSpecialCase(id));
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
