/*
 * Maps one row of T_FILE_PROCESS: a process entry for an organization, with a required type, date
 * and weight evaluation, plus create and update audit columns. The mapping annotations sit on the
 * getters, so JPA reads and writes the entity through them. The organization link is a many-to-one
 * join on ORGANIZATION_ID, and getOrganizationId and setOrganizationId give forms a plain id view
 * of that same link. Ids come from file_process_sequence.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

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

import one.widebox.dsejims.entities.enums.FileProcessType;
import one.widebox.dsejims.entities.enums.WeightEvaluation;
import one.widebox.dsejims.entities.immutable.Organization;

import org.apache.tapestry5.beaneditor.Validate;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

// A file process (卷宗流程) of an organization
@Entity(name = "T_FILE_PROCESS")
public class FileProcess implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Organization organization;
	private FileProcessType type;
	private Date date;
	private WeightEvaluation weightEvaluation;
	private Date createTime;
	private Date updateTime;
	private String updateUserId;

	/**
	 * allocationSize = 1 makes each insert take the next value straight from the database
	 * sequence, without caching a block of values in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "file_process_generator")
	@SequenceGenerator(name = "file_process_generator", sequenceName = "file_process_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * IGNORE makes Hibernate set organization to null, rather than fail, when ORGANIZATION_ID
	 * names no existing organization. EAGER loads the organization together with this row.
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

	/**
	 * Transient, so not a column: it reads the id off the linked organization and returns null
	 * when there is none.
	 */
	@Transient
	public Long getOrganizationId() {
		return organization == null ? null : organization.getId();
	}

	/**
	 * Replaces the link with a new Organization built from the id, or clears it on null; this is
	 * how an id chosen in a form becomes the ORGANIZATION_ID written on save.
	 */
	public void setOrganizationId(Long id) {
		setOrganization(id == null ? null : new Organization(id));
	}

	/**
	 * STRING stores the constant's name, so renaming a FileProcessType constant leaves existing
	 * rows unreadable. "required" is checked by the Tapestry bean editor, not by the database.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "FILE_PROCESS_TYPE")
	public FileProcessType getType() {
		return type;
	}

	public void setType(FileProcessType type) {
		this.type = type;
	}

	@Validate("required")
	@Column(name = "PROCESS_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "WEIGHT_EVALUATION")
	public WeightEvaluation getWeightEvaluation() {
		return weightEvaluation;
	}

	public void setWeightEvaluation(WeightEvaluation weightEvaluation) {
		this.weightEvaluation = weightEvaluation;
	}

	/**
	 * createTime, updateTime and updateUserId are plain columns that nothing here fills in, so
	 * whoever saves the row must set them.
	 */
	@Column(name = "CREATE_TIME")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Column(name = "UPDATE_TIME")
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	@Column(name = "UPDATE_USER_ID")
	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}
}
