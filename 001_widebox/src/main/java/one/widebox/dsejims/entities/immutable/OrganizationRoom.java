/*
 * Read-only entity over PV_IMS_ORG_ROOM that names a room and eagerly loads, through LOC_ID, the
 * OrganizationLocation it belongs to. @Immutable makes Hibernate ignore changes made through the
 * setters when flushing.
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

import one.widebox.foggyland.tapestry5.AbstractGovOptionModel;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Immutable
@Entity(name = "PV_IMS_ORG_ROOM")
public class OrganizationRoom extends AbstractGovOptionModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private Long id;
	private OrganizationLocation organizationLocation;
	private String name;

	public OrganizationRoom() {
		super();
	}

	public OrganizationRoom(Long id) {
		super();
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
	 * A LOC_ID with no matching location loads as a null location instead of failing, which the
	 * shortcut getters below guard against.
	 */
	@NotFound(action=NotFoundAction.IGNORE)			 
	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name = "LOC_ID")				
	public OrganizationLocation getOrganizationLocation() {
		return organizationLocation;
	}

	public void setOrganizationLocation(OrganizationLocation organizationLocation) {
		this.organizationLocation = organizationLocation;
	}
	
	/**
	 * Null handling differs among these shortcuts. The location name falls back to an empty
	 * string, while the id and subdistrict getters return null.
	 */
	@Transient
	public Long getOrganizationLocationId(){
		return organizationLocation == null ? null : organizationLocation.getId();
	}
	
	@Transient
	public String getOrganizationLocationName(){
		// The text shown as a location's name is its address.
		return organizationLocation == null ? "" : organizationLocation.getAddr();
	}
	
	@Transient
	public String getOrganizationLocationSubdistrictId(){
		return organizationLocation == null ? null : organizationLocation.getSubdistrictId();
	}
	
	@Transient
	public String getOrganizationLocationSubdistrictName(){
		return organizationLocation == null ? null : organizationLocation.getSubdistrictName();
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Transient
	public String getLabel() {
		return getName();
	}

	/**
	 * A room has a single name, so the Portuguese label and the label return the same value.
	 */
	@Transient
	public String getPorLabel() {
		return name;
	}
	
	@Transient
	public Object getValue() {
		return id;
	}
}
