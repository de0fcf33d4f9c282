/*
 * Maps one row of T_ORGANIZATION_GRADE, a grade type and weight for an organization, sharing the
 * organization's primary key. The "foreign" generator copies the id from the organization property
 * when the row is first saved, and @PrimaryKeyJoinColumn joins the two rows on that key. As a
 * result, each organization can have at most one grade row.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;

import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.immutable.Organization;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

// The real-time grade of an organization; its id is the organization's id (OrganizationService.findOrganizationGrade)
@Entity(name = "T_ORGANIZATION_GRADE")
public class OrganizationGrade implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Organization organization;
	private GradeType type;
	private Integer weight;

	@Id
	@GeneratedValue(generator = "organization_grade_generator")
	@GenericGenerator(name = "organization_grade_generator", strategy = "foreign", parameters = @Parameter(name = "property", value = "organization"))
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The organization must be set before the first save, since the foreign generator has no other
	 * source for the id. LAZY leaves it unloaded until it is touched.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@PrimaryKeyJoinColumn
	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "GRADE_TYPE")
	public GradeType getType() {
		return type;
	}

	public void setType(GradeType type) {
		this.type = type;
	}

	@Column(name = "WEIGHT")
	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}
}
