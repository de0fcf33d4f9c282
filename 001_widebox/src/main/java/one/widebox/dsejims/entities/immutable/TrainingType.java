/*
 * Read-only entity for training types from PV_IMS_TRAINING_TYPE that also serves as a select
 * option through AbstractGovOptionModel. getLabel supplies the Chinese name and getValue supplies
 * the id.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import one.widebox.foggyland.tapestry5.AbstractGovOptionModel;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_TRAINING_TYPE")
public class TrainingType extends AbstractGovOptionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String chiName;
	private String porName;

	/**
	 * Bounds 100 and 299 of the id range for driving types; whether the ends count is decided by
	 * the code that compares against them.
	 */
	public static final Long DRIVE_TYPE_MIN_ID = 100L;
	public static final Long DRIVE_TYPE_MAX_ID = 299L;


	public TrainingType() {
	}

	public TrainingType(Long id) {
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

	@Column(name = "NAME_C")
	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	@Column(name = "NAME_P")
	public String getPorName() {
		return porName;
	}

	public void setPorName(String porName) {
		this.porName = porName;
	}

	/**
	 * Options show only the Chinese name; porName is never used as a label.
	 */
	@Transient
	public String getLabel() {
		return chiName;
	}

	/**
	 * Returns the Long id as an Object, so choosing an option yields the type's id.
	 */
	@Transient
	public Object getValue() {
		return id;
	}
}
