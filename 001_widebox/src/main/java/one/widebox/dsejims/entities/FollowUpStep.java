/*
 * Maps one row of T_FOLLOW_UP_STEP: a dated step for an organization that records the weight and
 * risk level it was taken at, its status, a deadline and a second, extended deadline, a count of
 * inspection tasks and a yes/no completion flag. The mapping sits on the getters. The organization
 * is a many-to-one join that is loaded eagerly and reads as null when the row it names is gone.
 * Three transient getters turn the time and the two deadlines into text through StringHelper; they
 * are not columns.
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

import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

// A follow-up step of an organization, begun when its weight puts it at a risk level (OrgWeightService)
@Entity(name = "T_FOLLOW_UP_STEP")
public class FollowUpStep implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Organization organization;
	private Date time;
	private Integer weight;
	private RiskLevel riskLevel;
	private FollowUpStatus status;
	private Date deadline;
	private Date extDeadline;
	private Integer inspectionTaskNum;
	private YesOrNo completed;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "follow_up_step_generator")
	@SequenceGenerator(name = "follow_up_step_generator", sequenceName = "follow_up_step_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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
	 * Transient id view of the organization link; the paired setter swaps in a new Organization
	 * built from the id, or null.
	 */
	@Transient
	public Long getOrganizationId() {
		return organization == null ? null : organization.getId();
	}

	public void setOrganizationId(Long id) {
		setOrganization(id == null ? null : new Organization(id));
	}

	@Column(name = "STEP_TIME")
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * The step time goes through StringHelper.formatTime, while both deadline getters go through
	 * StringHelper.format.
	 */
	@Transient
	public String getTimeText() {
		return StringHelper.formatTime(time);
	}

	@Column(name = "WEIGHT")
	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	/**
	 * RiskLevel, FollowUpStatus and YesOrNo are all stored by constant name, so renaming a
	 * constant breaks rows that are already saved.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "RISK_LEVEL")
	public RiskLevel getRiskLevel() {
		return riskLevel;
	}

	public void setRiskLevel(RiskLevel riskLevel) {
		this.riskLevel = riskLevel;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	public FollowUpStatus getStatus() {
		return status;
	}

	public void setStatus(FollowUpStatus status) {
		this.status = status;
	}

	@Column(name = "DEADLINE")
	public Date getDeadline() {
		return deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	@Transient
	public String getDeadlineText() {
		return StringHelper.format(deadline);
	}

	@Column(name = "EXT_DEADLINE")
	public Date getExtDeadline() {
		return extDeadline;
	}

	public void setExtDeadline(Date extDeadline) {
		this.extDeadline = extDeadline;
	}

	/**
	 * Formats extDeadline. Bean property lookups reach it as extDeadlineText2, not
	 * extDeadlineText, so page code must use that exact name.
	 */
	@Transient
	public String getExtDeadlineText2() {
		return StringHelper.format(extDeadline);
	}

	/**
	 * A nullable Integer with no check here, so it holds whatever count the caller sets, including
	 * null.
	 */
	@Column(name = "INSPECTION_TASK_NUM")
	public Integer getInspectionTaskNum() {
		return inspectionTaskNum;
	}

	public void setInspectionTaskNum(Integer inspectionTaskNum) {
		this.inspectionTaskNum = inspectionTaskNum;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "COMPLETED")
	public YesOrNo getCompleted() {
		return completed;
	}

	public void setCompleted(YesOrNo completed) {
		this.completed = completed;
	}
}
