/*
 * Maps one row of T_INSPECTOR: a login id, name, gender, email, a staff flag with a staff id, a
 * stored search text and a required status. The no-argument constructor, which is also the one
 * Hibernate uses when loading, presets the status; the one-argument constructor sets only the id.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import one.widebox.dsejims.entities.enums.Gender;
import one.widebox.dsejims.entities.enums.UserStatus;

import org.apache.tapestry5.beaneditor.Validate;

// An inspector: a department staff (staff = true, staffId = Staff.id) or a person of a bought service
@Entity(name = "T_INSPECTOR")
public class Inspector implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String loginId;
	private String name;
	private Boolean staff;
	private String staffId;
	private Gender gender;
	private String email;
	private String inspectorInfo;// "loginId name", what the inspector search boxes complete
	private UserStatus status;

	/**
	 * When loading a row, Hibernate calls this constructor and then setStatus with the stored
	 * value, so the NORMAL default only survives on newly created inspectors.
	 */
	public Inspector() {
		// an added inspector may sign in to the app (ApiServiceImpl) at once
		this.status = UserStatus.NORMAL;
	}

	/**
	 * Everything but the id stays null here, including the status that the bean editor requires.
	 */
	public Inspector(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "inspector_generator")
	@SequenceGenerator(name = "inspector_generator", sequenceName = "inspector_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "LOGIN_ID")
	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * This is a Boolean wrapper, so a row can be staff, not staff or null, and callers testing it
	 * must allow for null.
	 */
	@Column(name = "STAFF")
	public Boolean getStaff() {
		return staff;
	}

	public void setStaff(Boolean staff) {
		this.staff = staff;
	}

	@Column(name = "STAFF_ID")
	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "GENDER")
	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	@Column(name = "EMAIL")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * This is a stored column, not a derived one: setLoginId and setName do not touch it, so it
	 * must be rewritten whenever either of them changes.
	 */
	@Column(name = "INSPECTOR_INFO")
	public String getInspectorInfo() {
		return inspectorInfo;
	}

	public void setInspectorInfo(String inspectorInfo) {
		this.inspectorInfo = inspectorInfo;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	public UserStatus getStatus() {
		return status;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}
}
