/*
 * Read-only Hibernate mapping of PV_IMS_BANK: a numeric BANK key plus four name columns, two full
 * and two short. Hibernate treats @Immutable entities as read-only, so setter changes on a loaded
 * Bank are not written back.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_BANK")
public class Bank implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String chiName;
	private String chiSName;
	private String porName;
	private String porSName;

	public Bank() {
	}

	/**
	 * Builds an instance holding only the key; every name field stays null.
	 */
	public Bank(Long id) {
		this.id = id;
	}

	/**
	 * The annotations sit on getters, so Hibernate reads and writes state through these accessors
	 * rather than the fields.
	 */
	@Id
	@Column(name = "BANK")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "NAME_C")
	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	@Column(name = "NAME_CS")
	public String getChiSName() {
		return chiSName;
	}

	public void setChiSName(String chiSName) {
		this.chiSName = chiSName;
	}

	@Column(name = "NAME_P")
	public String getPorName() {
		return porName;
	}

	public void setPorName(String porName) {
		this.porName = porName;
	}

	@Column(name = "NAME_PS")
	public String getPorSName() {
		return porSName;
	}

	public void setPorSName(String porSName) {
		this.porSName = porSName;
	}
}
