/*
 * Read-only entity over V_DEPART_RELATION that links a string ID to an eagerly loaded Department
 * and Rank, plus a DEPT_CONTEXT text. The transient helpers flatten those links into ids and
 * names. When a link is absent they return a null id and an empty-string name, so callers need no
 * null checks of their own.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Immutable
@Entity(name = "V_DEPART_RELATION")
public class DepartRelation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private Department department;
	private String deptContext;
	private Rank rank;

	public DepartRelation() {
	}

	public DepartRelation(String id) {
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
	 * With IGNORE, a foreign key that points at no Department row loads as a null department
	 * instead of raising an error; EAGER loads it together with the relation.
	 */
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne(fetch = FetchType.EAGER)
	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	@Transient
	public String getDepartmentId() {
		return department == null ? null : department.getId();
	}

	/**
	 * Replaces the link with a new Department holding only the id, so its name stays null until a
	 * real row is loaded; passing null clears the link.
	 */
	public void setDepartmentId(String id) {
		setDepartment(id == null ? null : new Department(id));
	}

	@Transient
	public String getDepartmentName() {
		return department == null ? "" : department.getName();
	}

	@Column(name = "DEPT_CONTEXT")
	public String getDeptContext() {
		return deptContext;
	}

	public void setDeptContext(String deptContext) {
		this.deptContext = deptContext;
	}

	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne(fetch = FetchType.EAGER)
	public Rank getRank() {
		return rank;
	}

	public void setRank(Rank rank) {
		this.rank = rank;
	}

	@Transient
	public String getRankId() {
		return rank == null ? null : rank.getId();
	}

	@Transient
	public String getRankName() {
		return rank == null ? "" : rank.getName();
	}
}
