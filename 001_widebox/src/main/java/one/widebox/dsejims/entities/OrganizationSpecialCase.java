/*
 * Maps one special case recorded against an organization: its type, date, a long remark and audit
 * fields for creation, last update and the updating user. JPA uses property access through the
 * annotated getters. The organization can be linked as an object or by id. The id constructor lets
 * other entities refer to a case by id alone, as OrganizationSpecialCaseFile does.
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
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.OrganizationSpecialCaseType;
import one.widebox.dsejims.entities.immutable.Organization;

import org.apache.tapestry5.beaneditor.Validate;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * The entity name is also the default table name and the name used in queries.
 */
@Entity(name = "T_ORGANIZATION_SPECIAL_CASE")
public class OrganizationSpecialCase implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Organization organization;
	private OrganizationSpecialCaseType type;
	private Date date;
	private String remark;
	private Date createTime;
	private Date updateTime;
	private String updateUserId;

	/**
	 * JPA needs this no-argument constructor to instantiate loaded rows, so it must stay beside
	 * the id constructor.
	 */
	public OrganizationSpecialCase() {
	}

	public OrganizationSpecialCase(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "org_special_case_generator")
	@SequenceGenerator(name = "org_special_case_generator", sequenceName = "org_special_case_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Eager, and NotFound IGNORE turns an ORGANIZATION_ID with no matching row into a null
	 * organization rather than a load error.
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

	@Transient
	public Long getOrganizationId() {
		return organization == null ? null : organization.getId();
	}

	public void setOrganizationId(Long id) {
		setOrganization(id == null ? null : new Organization(id));
	}

	/**
	 * Validate is a Tapestry form rule checked in the bean editor; it adds no NOT NULL to the
	 * column.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "CASE_TYPE")
	public OrganizationSpecialCaseType getType() {
		return type;
	}

	public void setType(OrganizationSpecialCaseType type) {
		this.type = type;
	}

	@Validate("required")
	@Column(name = "CASE_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Lob maps the remark to a large-object column, so it isn't held to a default string length.
	 */
	@Lob
	@Column(name = "REMARK")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Nothing in this class fills the three audit fields; callers set them before saving.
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
