/*
 * Maps one stored grade of an organization: the organization link, a year and month, a GradeType
 * and a base inspection number. The annotations sit on the getters, so JPA uses property access
 * and treats every getter/setter pair not marked transient as a column. The organization can be
 * set as an object or by id, and both paths end in the same organization field.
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

import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.immutable.Organization;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

// The grade of an organization for a quarter (year and the month before the quarter's first month)
@Entity(name = "T_ORGANIZATION_QUARTER_GRADE")
public class OrganizationQuarterGrade implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Organization organization;
	private Integer year;
	private Integer month;
	private GradeType type;
	private Integer baseInspectionNum;

	/**
	 * Each insert draws the next value from org_quarter_grade_sequence; allocationSize 1 means no
	 * block of ids is cached ahead.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "org_quarter_grade_generator")
	@SequenceGenerator(name = "org_quarter_grade_generator", sequenceName = "org_quarter_grade_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Loaded eagerly with the grade; with NotFound IGNORE, an ORGANIZATION_ID that matches no row
	 * yields a null organization instead of a load error.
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
	 * Marked transient so property access maps no extra column for it; returns null when no
	 * organization is set.
	 */
	@Transient
	public Long getOrganizationId() {
		return organization == null ? null : organization.getId();
	}

	public void setOrganizationId(Long id) {
		setOrganization(id == null ? null : new Organization(id));
	}

	@Column(name = "YEAR")
	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	@Column(name = "MONTH")
	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "GRADE_TYPE")
	public GradeType getType() {
		return type;
	}

	public void setType(GradeType type) {
		this.type = type;
	}

	@Column(name = "BASE_INSPECTION_NUM")
	public Integer getBaseInspectionNum() {
		return baseInspectionNum;
	}

	public void setBaseInspectionNum(Integer baseInspectionNum) {
		this.baseInspectionNum = baseInspectionNum;
	}
}
