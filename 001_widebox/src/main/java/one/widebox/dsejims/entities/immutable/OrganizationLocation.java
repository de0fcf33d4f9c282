/*
 * Read-only Hibernate view of a location's name and address, with eager many-to-one links to its
 * Organization and its Subdistrict. Both links ignore foreign keys that match no row, so either
 * can be null. The transient helpers turn that case into null or "", so pages can show
 * organization and area fields without their own null checks.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.Subdistrict;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

// SUBDISTRICT_ID is the one column this system writes (OrganizationServiceImpl, native SQL)
@Immutable
@Entity(name = "PV_IMS_ORG_LOCATION")
public class OrganizationLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Organization organization;
	private String name;
	private String addr;
	private Subdistrict subdistrict;

	public OrganizationLocation() {
	}

	/**
	 * Builds an instance that carries only the id; no columns are loaded.
	 */
	public OrganizationLocation(Long id) {
		this.id = id;
	}

	@Id
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * With NotFoundAction.IGNORE, an ORG_ID that matches no organization gives null here instead
	 * of a load failure, and the helpers below test for that null.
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

	@Transient
	public Long getOrganizationId() {
		return organization == null ? null : organization.getId();
	}

	@Transient
	public String getOrganizationOcode() {
		return organization == null ? "" : organization.getOcode();
	}

	@Transient
	public String getOrganizationName() {
		return organization == null ? "" : organization.getName();
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "ADDR")
	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "SUBDISTRICT_ID")
	public Subdistrict getSubdistrict() {
		return subdistrict;
	}

	public void setSubdistrict(Subdistrict subdistrict) {
		this.subdistrict = subdistrict;
	}

	/**
	 * Subdistrict ids are strings, and "" means no subdistrict; LocationDetails uses this value as
	 * the starting selection.
	 */
	@Transient
	public String getSubdistrictId() {
		return subdistrict == null ? "" : subdistrict.getId();
	}

	@Transient
	public String getSubdistrictName() {
		return subdistrict == null ? "" : subdistrict.getName();
	}

	/**
	 * District and parish names are read through the subdistrict, so a location without one shows
	 * both as "".
	 */
	@Transient
	public String getDistrictName() {
		return subdistrict == null ? "" : subdistrict.getDistrictName();
	}

	@Transient
	public String getParishName() {
		return subdistrict == null ? "" : subdistrict.getParishName();
	}
}
