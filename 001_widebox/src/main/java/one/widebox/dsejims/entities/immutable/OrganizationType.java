/*
 * Read-only lookup entity over PV_IMS_ORG_TYPE giving a string code, Chinese and Portuguese names
 * and an IDX value; Organization references it through its TYPE column.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.AbstractGovOptionModel;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_ORG_TYPE")
public class OrganizationType extends AbstractGovOptionModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	private String porName;
	private Integer idx;
	
	public static final String TYPE_P = "P";
	public static final String TYPE_E = "E";
	public static final String TYPE_D = "D";
	/**
	 * Groups the P and E codes in a fixed-size list built by Arrays.asList.
	 */
	public static final List<String> TYPE_P_AND_E = Arrays.asList(TYPE_P, TYPE_E);

	public OrganizationType() {
		super();
	}

	public OrganizationType(String id) {
		super();
		this.id = id;
	}

	@Id
	@Column(name = "ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Unlike in Organization, the name column here is mapped through this getter. The
	 * Chinese-then-Portuguese fallback is therefore what Hibernate reads from the property, and
	 * because the entity is immutable that value is never written back.
	 */
	@Column(name = "NAME_C")
	public String getName() {
		return StringHelper.isNotBlank(name) ? name : porName;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "NAME_P")
	public String getPorName() {
		return porName;
	}

	public void setPorName(String porName) {
		this.porName = porName;
	}
	
	@Column(name = "IDX")
	public Integer getIdx() {
		return idx;
	}
	
	public void setIdx(Integer idx) {
		this.idx = idx;
	}

	@Transient
	public String getLabel() {
		return getName();
	}

	@Transient
	public String getPorLabel() {
		return porName;
	}
	
	@Transient
	public Object getValue() {
		return id;
	}
}
