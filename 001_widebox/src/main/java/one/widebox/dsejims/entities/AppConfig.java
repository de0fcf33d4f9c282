/*
 * Holds application-wide settings (inspection base numbers, switches, login and authentication
 * endpoints, email lists and an organization filter) as a single JPA entity mapped to
 * T_APP_CONFIG. Mapping annotations sit on the getters, so JPA uses property access, and every
 * getter/setter pair is persisted unless marked otherwise. The id has no generator, so callers
 * must assign it before saving.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;

import one.widebox.dsejims.entities.enums.YesOrNo;

@Entity(name = "T_APP_CONFIG")
public class AppConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key with no generator: it must be set before the row is persisted, for example
	 * through AppConfig(Long) with DEFAULT_ID, or the insert has no id.
	 */
	private Long id;
	private Integer baseInspectionNum1;
	private Integer baseInspectionNum2;
	private Integer baseInspectionNum3;
	private Integer baseInspectionNum4;
	private YesOrNo openAutoAssignShift;
	private Boolean production;
	private String loginUrl;
	private String mobileLoginUrl;
	private String authApiUrl;
	private String authApiUsr;
	private String authApiPwd;
	private String qaBaseUrl;
	private Integer appMinVersion;

	private String emailList1;
	private String emailList2;
	private String emailList3;
	private String emailList4;
	private String emailList5;
	private String emailList6;
	private String emailList7;
	
	private String filterOrgCode;

	/**
	 * No-argument constructor that JPA needs to instantiate the rows it loads.
	 */
	public AppConfig(){}
	
	public AppConfig(Long id) {
		this.id = id;
	}

	@Id
	@Column(name="ID")
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name="BASE_INSPECTION_NUM1")
	public Integer getBaseInspectionNum1() {
		return baseInspectionNum1;
	}

	public void setBaseInspectionNum1(Integer baseInspectionNum1) {
		this.baseInspectionNum1 = baseInspectionNum1;
	}

	@Column(name="BASE_INSPECTION_NUM2")
	public Integer getBaseInspectionNum2() {
		return baseInspectionNum2;
	}

	public void setBaseInspectionNum2(Integer baseInspectionNum2) {
		this.baseInspectionNum2 = baseInspectionNum2;
	}

	@Column(name="BASE_INSPECTION_NUM3")
	public Integer getBaseInspectionNum3() {
		return baseInspectionNum3;
	}

	public void setBaseInspectionNum3(Integer baseInspectionNum3) {
		this.baseInspectionNum3 = baseInspectionNum3;
	}

	@Column(name="BASE_INSPECTION_NUM4")
	public Integer getBaseInspectionNum4() {
		return baseInspectionNum4;
	}

	public void setBaseInspectionNum4(Integer baseInspectionNum4) {
		this.baseInspectionNum4 = baseInspectionNum4;
	}

	/**
	 * Stored as the enum constant's name, not its ordinal, so renaming a YesOrNo constant leaves
	 * existing rows unreadable, while reordering constants does no harm.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name="OPEN_AUTO_ASSIGN_SHIFT")
	public YesOrNo getOpenAutoAssignShift() {
		return this.openAutoAssignShift;
	}

	public void setOpenAutoAssignShift(YesOrNo openAutoAssignShift) {
		this.openAutoAssignShift = openAutoAssignShift;
	}

	/**
	 * Has no annotations, yet under property access it is still mapped, with a column name from
	 * the provider's default for the property; the same holds for the URL, credential, QA URL and
	 * app-version getters.
	 */
	public Boolean getProduction() {
		return production;
	}

	public void setProduction(Boolean production) {
		this.production = production;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getMobileLoginUrl() {
		return mobileLoginUrl;
	}

	public void setMobileLoginUrl(String mobileLoginUrl) {
		this.mobileLoginUrl = mobileLoginUrl;
	}

	public String getAuthApiUrl() {
		return authApiUrl;
	}

	public void setAuthApiUrl(String authApiUrl) {
		this.authApiUrl = authApiUrl;
	}

	public String getAuthApiUsr() {
		return authApiUsr;
	}

	public void setAuthApiUsr(String authApiUsr) {
		this.authApiUsr = authApiUsr;
	}

	public String getAuthApiPwd() {
		return authApiPwd;
	}

	public void setAuthApiPwd(String authApiPwd) {
		this.authApiPwd = authApiPwd;
	}

	public Integer getAppMinVersion() {
		return appMinVersion;
	}

	public void setAppMinVersion(Integer appMinVersion) {
		this.appMinVersion = appMinVersion;
	}

	/**
	 * Length 2000 is the size JPA uses when it creates the column; the other six lists and
	 * FILTER_ORG_CODE use the same size.
	 */
	@Column(name="EMAIL_LIST1", length=2000)
	public String getEmailList1() {
		return emailList1;
	}

	public void setEmailList1(String emailList1) {
		this.emailList1 = emailList1;
	}

	@Column(name="EMAIL_LIST2", length=2000)
	public String getEmailList2() {
		return emailList2;
	}

	public void setEmailList2(String emailList2) {
		this.emailList2 = emailList2;
	}

	@Column(name="EMAIL_LIST3", length=2000)
	public String getEmailList3() {
		return emailList3;
	}

	public void setEmailList3(String emailList3) {
		this.emailList3 = emailList3;
	}

	@Column(name="EMAIL_LIST4", length=2000)
	public String getEmailList4() {
		return emailList4;
	}

	public void setEmailList4(String emailList4) {
		this.emailList4 = emailList4;
	}

	@Column(name="EMAIL_LIST5", length=2000)
	public String getEmailList5() {
		return emailList5;
	}

	public void setEmailList5(String emailList5) {
		this.emailList5 = emailList5;
	}

	@Column(name="EMAIL_LIST6", length=2000)
	public String getEmailList6() {
		return emailList6;
	}

	public void setEmailList6(String emailList6) {
		this.emailList6 = emailList6;
	}

	@Column(name="EMAIL_LIST7", length=2000)
	public String getEmailList7() {
		return emailList7;
	}

	public void setEmailList7(String emailList7) {
		this.emailList7 = emailList7;
	}

	@Column(name="FILTER_ORG_CODE", length=2000)
	public String getFilterOrgCode() {
		return filterOrgCode;
	}

	public void setFilterOrgCode(String filterOrgCode) {
		this.filterOrgCode = filterOrgCode;
	}

	public String getQaBaseUrl() {
		return qaBaseUrl;
	}

	public void setQaBaseUrl(String qaBaseUrl) {
		this.qaBaseUrl = qaBaseUrl;
	}

	/**
	 * Static, so JPA does not map it; it holds the value 1 to pass as the id, e.g. new
	 * AppConfig(DEFAULT_ID). Because it is built with new Long, compare ids to it with equals, not
	 * ==.
	 */
	public static final Long DEFAULT_ID = new Long(1) ;
}
