/*
 * Maps one row of T_INSPECTOR_CLIENT_SESSION: the inspector id, device id, token, required status,
 * creation and validity times and app version of one app sign-in. The inspector is held as a plain
 * INSPECTOR_ID number. The staff id is not stored at all; it is read through a subselect on
 * T_INSPECTOR each time the row is loaded.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import one.widebox.dsejims.entities.enums.TokenStatus;

import org.apache.tapestry5.beaneditor.Validate;
import org.hibernate.annotations.Formula;

// A sign-in of an inspector on the mobile app: the token the app sends (ApiServiceImpl)
@Entity(name = "T_INSPECTOR_CLIENT_SESSION")
public class InspectorClientSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long inspectorId;
	private String staffId;
	private String deviceId;
	private String token;
	private TokenStatus status;
	private Date createTime;
	private Date validTime;
	private Integer appVersion;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "inspector_client_session_generator")
	@SequenceGenerator(name = "inspector_client_session_generator", sequenceName = "client_session_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "INSPECTOR_ID")
	public Long getInspectorId() {
		return inspectorId;
	}

	public void setInspectorId(Long inspectorId) {
		this.inspectorId = inspectorId;
	}

	// the staff id of the session's inspector (InspectorClientSessionService lists sessions by it)
	@Formula("(select i.STAFF_ID from T_INSPECTOR i where i.ID = INSPECTOR_ID)")
	public String getStaffId() {
		return staffId;
	}

	/**
	 * Hibernate never inserts or updates a formula property, so a value set here lives only in
	 * memory. The next load replaces it with the inspector's current STAFF_ID, or with null if no
	 * inspector row matches INSPECTOR_ID.
	 */
	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	@Column(name = "DEVICE_ID")
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Column(name = "TOKEN")
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The bean editor checks this status as required, and it is stored by its TokenStatus constant
	 * name.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	public TokenStatus getStatus() {
		return status;
	}

	public void setStatus(TokenStatus status) {
		this.status = status;
	}

	@Column(name = "CREATE_TIME")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * validTime is a plain column; nothing here compares it with the clock, so checking expiry is
	 * up to the caller.
	 */
	@Column(name = "VALID_TIME")
	public Date getValidTime() {
		return validTime;
	}

	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}

	@Column(name = "APP_VERSION")
	public Integer getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Integer appVersion) {
		this.appVersion = appVersion;
	}
}
