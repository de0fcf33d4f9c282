/*
 * Maps one row of T_LOG recording a single event. It holds when the event happened, its category,
 * a description, free-form data, and the acting user's name, display name, level and session. It
 * also holds the client's ip, host and port, and the user agent, with device, operating system and
 * browser details split out into separate columns. The class only carries values: every field is a
 * plain nullable column with no validation, and ids come one at a time from log_sequence.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;

// One line of the application log (AppLogger): what happened, and who did it from where
@Entity(name = "T_LOG")
public class Log implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Date time;
	private String category;
	private String description;
	private String data;
	private String username;
	private String userChiName;
	private String userLevel;
	private String sessionId;
	private String ip;
	private String host;
	private Integer port;
	private String userAgent;
	private String deviceType;
	private String osGroup;
	private String osName;
	private String browserType;
	private String browserGroup;
	private String browserName;
	private String browserFullVersion;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "log_generator")
	@SequenceGenerator(name = "log_generator", sequenceName = "log_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "LOG_TIME")
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * category is free text, and no fixed set of values is enforced here.
	 */
	@Column(name = "CATEGORY")
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * The declared length of 2000 sets the column size in a generated schema, so a longer
	 * description does not fit the column. Bulk content belongs in data, which is a LOB.
	 */
	@Column(name = "DESCRIPTION", length = 2000)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Lob
	@Column(name = "DATA")
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Column(name = "USERNAME")
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Column(name = "USER_CHI_NAME")
	public String getUserChiName() {
		return userChiName;
	}

	public void setUserChiName(String userChiName) {
		this.userChiName = userChiName;
	}

	/**
	 * userLevel is a string column, not an enum, so any value is accepted.
	 */
	@Column(name = "USER_LEVEL")
	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	@Column(name = "SESSION_ID")
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Column(name = "IP")
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Column(name = "HOST")
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * The port is an Integer wrapper, so null is allowed.
	 */
	@Column(name = "PORT")
	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	/**
	 * The raw agent string is given length 1000; the device, OS and browser columns that follow
	 * hold separate pieces kept beside it.
	 */
	@Column(name = "USER_AGENT", length = 1000)
	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	@Column(name = "DEVICE_TYPE")
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	@Column(name = "OS_GROUP")
	public String getOsGroup() {
		return osGroup;
	}

	public void setOsGroup(String osGroup) {
		this.osGroup = osGroup;
	}

	@Column(name = "OS_NAME")
	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	@Column(name = "BROWSER_TYPE")
	public String getBrowserType() {
		return browserType;
	}

	public void setBrowserType(String browserType) {
		this.browserType = browserType;
	}

	@Column(name = "BROWSER_GROUP")
	public String getBrowserGroup() {
		return browserGroup;
	}

	public void setBrowserGroup(String browserGroup) {
		this.browserGroup = browserGroup;
	}

	@Column(name = "BROWSER_NAME")
	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	@Column(name = "BROWSER_FULL_VERSION")
	public String getBrowserFullVersion() {
		return browserFullVersion;
	}

	public void setBrowserFullVersion(String browserFullVersion) {
		this.browserFullVersion = browserFullVersion;
	}
}
