/*
 * Maps a subdistrict code-table row with a string id, a name, copies of its district's id and
 * name, an eager link to its Parish and an idx column. getParishName gives the parish name without
 * callers checking the link for null.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

// Code table: a subdistrict of a district, in a parish; its id starts with its district's id
@Entity(name = "T_SUBDISTRICT")
public class Subdistrict implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * The district id and name are stored on each row rather than joined, so renaming a district
	 * means updating every one of its subdistricts.
	 */
	private String districtId;
	private String districtName;
	private Parish parish;
	private Integer idx;

	@Id
	@Column(name = "ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "DISTRICT_ID")
	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	@Column(name = "DISTRICT_NAME")
	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "PARISH_ID")
	public Parish getParish() {
		return parish;
	}

	public void setParish(Parish parish) {
		this.parish = parish;
	}

	/**
	 * Returns "" when the parish is null, which includes a PARISH_ID that NotFound IGNORE resolved
	 * to no row; it is transient and read-only, with no setter.
	 */
	@Transient
	public String getParishName() {
		return parish == null ? "" : parish.getName();
	}

	@Column(name = "IDX")
	public Integer getIdx() {
		return idx;
	}

	public void setIdx(Integer idx) {
		this.idx = idx;
	}
}
