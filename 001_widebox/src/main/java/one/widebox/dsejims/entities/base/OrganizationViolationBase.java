/*
 * Holds the shared mapping for an organization violation record; each entity subclass inherits
 * these as its own columns. It links eagerly to an Organization, an InspectionTask, a Violation
 * and a MonitoringCategory. For each link, an @Transient id getter and setter let forms work with
 * plain ids, and text getters read through the link, returning an empty string or null when it is
 * unset. Tapestry's bean editor requires category, method, date and handler. Status marks a record
 * NORMAL or DELETED.
 */
package one.widebox.dsejims.entities.base;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.MonitoringCategory;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.enums.OrganizationViolationMethod;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.ViolationCategory;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

@MappedSuperclass
public class OrganizationViolationBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * AUTO leaves the choice of id generation to the JPA provider, unlike the named sequence
	 * WorkingTime uses.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	private Organization organization;

	/**
	 * Eager fetch loads the organization with each record, so the name and email getters can read
	 * it afterwards.
	 */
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

	/**
	 * Null clears the link. Any other id becomes a new Organization carrying only that id, which
	 * is enough to write ORGANIZATION_ID without loading the organization row.
	 */
	public void setOrganizationId(Long id) {
		setOrganization(id == null ? null : new Organization(id));
	}

	@Transient
	public String getOrganizationName() {
		return organization == null ? "" : organization.getName();
	}

	@Transient
	public String getOrganizationContactEmail() {
		return organization == null ? "" : organization.getContactEmail();
	}

	private InspectionTask inspectionTask;

	@ManyToOne(fetch = FetchType.EAGER)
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

	public void setInspectionTaskId(Long id) {
		setInspectionTask(id == null ? null : new InspectionTask(id));
	}

	/**
	 * The organization number is read from the inspection task, not from the organization. It is
	 * therefore empty whenever no task is linked, even if an organization is.
	 */
	@Transient
	public String getOrganizationNo() {
		return inspectionTask == null ? "" : inspectionTask.getOrganizationNo();
	}

	/**
	 * The task date goes through StringHelper.formatChinese, while this record's own dates go
	 * through StringHelper.format.
	 */
	@Transient
	public String getInspectionTaskDate() {
		return inspectionTask == null ? "" : StringHelper.formatChinese(inspectionTask.getDate());
	}

	@Transient
	public String getTrainingNo() {
		return inspectionTask == null ? "" : inspectionTask.getTrainingNo();
	}

	@Transient
	public String getTrainingName() {
		return inspectionTask == null ? "" : inspectionTask.getTrainingName();
	}

	private ViolationCategory violationCategory;

	/**
	 * Stored by constant name. The required rule applies only on Tapestry forms, not in the
	 * column.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	@Column(name = "VIOLATION_CATEGORY")
	public ViolationCategory getViolationCategory() {
		return violationCategory;
	}

	public void setViolationCategory(ViolationCategory violationCategory) {
		this.violationCategory = violationCategory;
	}

	private Violation violation;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "VIOLATION_ID")
	public Violation getViolation() {
		return violation;
	}

	public void setViolation(Violation violation) {
		this.violation = violation;
	}

	@Transient
	public Long getViolationId() {
		return violation == null ? null : violation.getId();
	}

	public void setViolationId(Long id) {
		setViolation(id == null ? null : new Violation(id));
	}

	@Transient
	public String getViolationNum() {
		return violation == null ? "" : violation.getNum();
	}

	@Transient
	public String getViolationName() {
		return violation == null ? "" : violation.getName();
	}

	@Transient
	public String getViolationNameText() {
		return violation == null ? "" : violation.getNameText();
	}

	@Transient
	public String getViolationRegulation() {
		return violation == null ? "" : violation.getRegulation();
	}

	private OrganizationViolationMethod method;

	/**
	 * Required on forms. The seven OrganizationViolationMethod names are stored as text in METHOD.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "METHOD")
	public OrganizationViolationMethod getMethod() {
		return method;
	}

	public void setMethod(OrganizationViolationMethod method) {
		this.method = method;
	}

	private Date date;

	/**
	 * The record's own date is kept in column VIOLATION_DATE, and getDateText formats it for
	 * display.
	 */
	@Validate("required")
	@Column(name = "VIOLATION_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Transient
	public String getDateText() {
		return StringHelper.format(date);
	}

	private String remark;

	/**
	 * The CLOB definition lets remarks grow beyond an ordinary string column's length limit.
	 */
	@Column(name = "REMARK", columnDefinition = "CLOB")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	private Date approvalDate;

	/**
	 * Optional, with no required rule, so it may be null on saved records.
	 */
	@Column(name = "APPROVAL_DATE")
	public Date getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}

	@Transient
	public String getApprovalDateText() {
		return StringHelper.format(approvalDate);
	}

	private String fileNo;

	@Column(name = "FILE_NO")
	public String getFileNo() {
		return fileNo;
	}

	public void setFileNo(String fileNo) {
		this.fileNo = fileNo;
	}

	private MonitoringCategory category;

	/**
	 * Follows the same pattern as the other links: eager fetch, id helpers and a name
	 * pass-through.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CATEGORY_ID")
	public MonitoringCategory getCategory() {
		return category;
	}

	public void setCategory(MonitoringCategory category) {
		this.category = category;
	}

	@Transient
	public Long getCategoryId() {
		return category == null ? null : category.getId();
	}

	public void setCategoryId(Long id) {
		setCategory(id == null ? null : new MonitoringCategory(id));
	}

	@Transient
	public String getCategoryName() {
		return category == null ? "" : category.getName();
	}

	private String handler;

	/**
	 * Plain text that is required on forms, not a link to another entity.
	 */
	@Validate("required")
	@Column(name = "HANDLER")
	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	private OrganizationViolationStatus status;

	/**
	 * No required rule applies, so status may be null. Otherwise it is NORMAL or DELETED, stored
	 * by name.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	public OrganizationViolationStatus getStatus() {
		return status;
	}

	public void setStatus(OrganizationViolationStatus status) {
		this.status = status;
	}

}
