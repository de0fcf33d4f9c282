/*
 * Read-only entity over PV_IMS_DEPART with a string ID, a code, two names, an ordering value and a
 * status. The transient getters build display text. getDisplayName prefers name and falls back to
 * porName, and the locale-aware variants choose between that display name and porName. Departments
 * are ordered by seq through compareTo.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.AbstractGovOptionModel;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_DEPART")
public class Department extends AbstractGovOptionModel implements Serializable,
		Comparable<Department> {
	private static final long serialVersionUID = 1L;
	private String id;
	private String code;
	private String name;
	private String porName;
	private String seq;
	private DataStatus status;

	public Department() {
	}

	public Department(String id) {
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

	@Column(name = "SHORTNAME")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "CNAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "PNAME")
	public String getPorName() {
		return porName;
	}

	public void setPorName(String porName) {
		this.porName = porName;
	}

	@Column(name = "DEPT_ORDER")
	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	@Column(name = "STATUS")
	public DataStatus getStatus() {
		return status;
	}

	public void setStatus(DataStatus status) {
		this.status = status;
	}

	@Transient
	public String getName(boolean isChineseLocale) {
		return isChineseLocale ? getDisplayName() : porName;
	}

	@Transient
	public String getLabel() {
		// Joins code, a space and the display name; for code "D1" and name "Admin" the result is
		// "D1 Admin".
		return code + " " + getDisplayName();
	}

	@Transient
	public String getDisplayName() {
		return StringHelper.isNotBlank(name) ? name : porName;
	}

	@Transient
	public String getPorLabel() {
		return code + " " + porName;
	}

	@Transient
	public String getLabel(boolean isChineseLocale) {
		return code + " " + (isChineseLocale ? getDisplayName() : porName);
	}

	@Transient
	public Object getValue() {
		return id;
	}

	/**
	 * seq is a String, so the order is lexical and "10" sorts before "9". CompareToBuilder puts a
	 * null seq before any non-null one.
	 */
	@Override
	public int compareTo(Department obj) {
		return new CompareToBuilder().append(this.seq, obj.getSeq())
				.toComparison();
	}

}
