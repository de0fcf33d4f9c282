/*
 * Describes the signed-in inspector for the API services: who they are, their session token and
 * its valid time, and the device and app version of the current call.
 */
package one.widebox.dsejims.api.dtos;

import java.util.Date;

public class InspectorProfile {
	private Long inspectorId;
	private String loginId;
	private String name;
	private String token;
	private Date tokenValidTime;
	/**
	 * InspectorProfileServiceImpl fills it from the session, but ApiExecutorImpl then overwrites
	 * it with the request's device id.
	 */
	private String deviceId;
	/**
	 * Set only from the request by ApiExecutorImpl; null if the call sent none.
	 */
	private Integer appVersion;

	public Long getInspectorId() {
		return inspectorId;
	}

	public void setInspectorId(Long inspectorId) {
		this.inspectorId = inspectorId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getTokenValidTime() {
		return tokenValidTime;
	}

	public void setTokenValidTime(Date tokenValidTime) {
		this.tokenValidTime = tokenValidTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Integer getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Integer appVersion) {
		this.appVersion = appVersion;
	}
}
