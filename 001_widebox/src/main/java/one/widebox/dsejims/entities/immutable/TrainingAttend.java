/*
 * Read-only Hibernate entity for one attendance row of PV_IMS_TRAINING_ATTEND, keyed by TSID. Each
 * row carries an eagerly loaded Organization, a pass flag stored as the YesOrNo constant name, and
 * an attendance date. Because of @Immutable, Hibernate does not write changes made through the
 * setters back to the database. The two transient helpers expose the organization's id and ocode,
 * and both tolerate a missing organization.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.YesOrNo;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Immutable
@Entity(name = "PV_IMS_TRAINING_ATTEND")
public class TrainingAttend implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Organization organization;
	private YesOrNo attendancePass;
	private Date attendDate;

	public TrainingAttend() {
	}

	public TrainingAttend(Long id) {
		this.id = id;
	}

	@Id
	@Column(name = "TSID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * NotFound IGNORE turns an ORG_ID that matches no Organization into a null organization
	 * instead of an exception, which is why the helpers below check for null.
	 */
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ORG_ID")
	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	/**
	 * Not mapped; returns null when the organization is missing.
	 */
	@Transient
	public Long getOrganizationId() {
		return organization == null ? null : organization.getId();
	}

	/**
	 * Returns "" rather than null when the organization is missing, so display code can print it
	 * without a check.
	 */
	@Transient
	public String getOrganizationOcode() {
		return organization == null ? "" : organization.getOcode();
	}

	/**
	 * Stored as the constant's name, so renaming a YesOrNo constant stops existing rows from
	 * loading.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "ATTENDANCE_PASS")
	public YesOrNo getAttendancePass() {
		return attendancePass;
	}

	public void setAttendancePass(YesOrNo attendancePass) {
		this.attendancePass = attendancePass;
	}

	@Column(name = "D_ATTEND")
	public Date getAttendDate() {
		return attendDate;
	}

	public void setAttendDate(Date attendDate) {
		this.attendDate = attendDate;
	}
}
