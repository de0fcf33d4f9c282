/*
 * Maps an account with a generated numeric id, a string staffId, a login id, a UserType and a
 * UserStatus. The id constructor lets other code refer to an account by id alone, and JPA uses the
 * no-argument one when loading rows.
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

import one.widebox.dsejims.entities.enums.UserStatus;
import one.widebox.dsejims.entities.enums.UserType;

import org.apache.tapestry5.beaneditor.Validate;

// The account of a department staff (Staff.id) who is a coordinator, supervisor or administrator
@Entity(name = "T_USER")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * staffId is a string column separate from the numeric id; nothing in this mapping links it to
	 * another entity.
	 */
	private String staffId;
	private String loginId;
	private UserType type;
	private UserStatus status;

	public User() {
	}

	public User(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "user_generator")
	@SequenceGenerator(name = "user_generator", sequenceName = "user_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "STAFF_ID")
	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	/**
	 * Required only in Tapestry forms; this mapping declares no uniqueness or NOT NULL on
	 * LOGIN_ID.
	 */
	@Validate("required")
	@Column(name = "LOGIN_ID")
	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * Both enums are stored by constant name, so renaming a constant breaks existing rows.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "USER_TYPE")
	public UserType getType() {
		return type;
	}

	public void setType(UserType type) {
		this.type = type;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "USER_STATUS")
	public UserStatus getStatus() {
		return status;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}
}
