/*
 * Read-only Hibernate mapping of PV_IMS_ORGANIZATION that exposes each column as a bean property.
 * The properties cover the codes, the NAME_C and NAME_P names, and phone and email for the
 * organization, its head and a contact person. They also cover business and account dates, and
 * bank account fields. Only the type is mapped as a relation, loaded eagerly; the active flag is
 * read as the name of an OrganizationActive constant.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import one.widebox.dsejims.entities.enums.OrganizationActive;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

// the other system's organizations, copied into T_ORGANIZATION by PvSynchronizeServiceImpl
@Immutable
@Entity(name = "PV_IMS_ORGANIZATION")
public class PvOrganization implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String ocode;
	private String name;
	private String porName;
	/**
	 * Null when TYPE is empty or names no OrganizationType row, because failed lookups are
	 * ignored.
	 */
	private OrganizationType type;
	private OrganizationActive active;
	private String addr;
	private String tel;
	private String email;
	private String head;
	private String headEmail;
	private String headTel;
	private String contactName;
	private String contactEmail;
	private String contactTel;
	private Date businessBeginDate;
	private Date acAutDate;
	/**
	 * Kept as a raw numeric id rather than a relation, so no bank row is loaded with the
	 * organization.
	 */
	private Long bankId;
	private String acName;
	private String acCode;
	private String entity;
	private String ocodeOrig;
	/**
	 * Boxed, so a NULL column stays null instead of becoming false; callers have to handle true,
	 * false and null.
	 */
	private Boolean allowP4;

	/**
	 * No generator is declared, so ids come only from the source table and this class never
	 * creates them.
	 */
	@Id
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "OCODE")
	public String getOcode() {
		return ocode;
	}

	public void setOcode(String ocode) {
		this.ocode = ocode;
	}

	@Column(name = "NAME_C")
	public String getName() {
		return name;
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

	/**
	 * EAGER loads the type together with each organization. NotFound IGNORE turns an unknown TYPE
	 * value into null instead of failing the whole load.
	 */
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TYPE")
	public OrganizationType getType() {
		return type;
	}

	public void setType(OrganizationType type) {
		this.type = type;
	}

	/**
	 * EnumType.STRING maps the column text to the constant with the same name. Text that matches
	 * no OrganizationActive constant makes Hibernate fail when it reads the row.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "ACTIVE")
	public OrganizationActive getActive() {
		return active;
	}

	public void setActive(OrganizationActive active) {
		this.active = active;
	}

	@Column(name = "ADDR")
	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	@Column(name = "TEL")
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Column(name = "EMAIL")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name = "HEAD")
	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	@Column(name = "HEAD_EMAIL")
	public String getHeadEmail() {
		return headEmail;
	}

	public void setHeadEmail(String headEmail) {
		this.headEmail = headEmail;
	}

	@Column(name = "HEAD_TEL")
	public String getHeadTel() {
		return headTel;
	}

	public void setHeadTel(String headTel) {
		this.headTel = headTel;
	}

	@Column(name = "CONTACT_NAME")
	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	@Column(name = "CONTACT_EMAIL")
	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	@Column(name = "CONTACT_TEL")
	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	@Column(name = "D_BUSINESS_BEGIN")
	public Date getBusinessBeginDate() {
		return businessBeginDate;
	}

	public void setBusinessBeginDate(Date businessBeginDate) {
		this.businessBeginDate = businessBeginDate;
	}

	@Column(name = "D_AC_AUT")
	public Date getAcAutDate() {
		return acAutDate;
	}

	public void setAcAutDate(Date acAutDate) {
		this.acAutDate = acAutDate;
	}

	@Column(name = "BANK")
	public Long getBankId() {
		return bankId;
	}

	public void setBankId(Long bankId) {
		this.bankId = bankId;
	}

	@Column(name = "AC_NAME")
	public String getAcName() {
		return acName;
	}

	public void setAcName(String acName) {
		this.acName = acName;
	}

	@Column(name = "AC_CODE")
	public String getAcCode() {
		return acCode;
	}

	public void setAcCode(String acCode) {
		this.acCode = acCode;
	}

	@Column(name = "ENTITY")
	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	@Column(name = "OCODE_ORIG")
	public String getOcodeOrig() {
		return ocodeOrig;
	}

	public void setOcodeOrig(String ocodeOrig) {
		this.ocodeOrig = ocodeOrig;
	}

	@Column(name = "ALLOW_P4")
	public Boolean getAllowP4() {
		return allowP4;
	}

	public void setAllowP4(Boolean allowP4) {
		this.allowP4 = allowP4;
	}
}
