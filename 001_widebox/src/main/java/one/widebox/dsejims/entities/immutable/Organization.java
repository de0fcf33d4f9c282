/*
 * Maps one row of T_ORGANIZATION to a JPA entity. It holds codes, Chinese and Portuguese names, an
 * eagerly loaded OrganizationType, contact and bank details, grading and risk fields, follow-up
 * dates, and avg/max/min figures suffixed 7, 30, 90 and 180. Persistence goes through the getters
 * because @Id sits on getId. The one exception is the Chinese name, which is read and written
 * straight from its field so that the display fallback in getName never reaches NAME_C. Getters
 * marked @Transient only derive text for views: names with fallback, type id and name, and dates
 * passed through StringHelper.format. getLabel, getPorLabel and getValue supply the text and key
 * used when the organization is offered as an option.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.AbstractGovOptionModel;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity(name = "T_ORGANIZATION")
public class Organization extends AbstractGovOptionModel implements Serializable{
	private static final long serialVersionUID = 1L;

	private Long id;
	private String ocode;
	@Access(AccessType.FIELD)
	@Column(name = "NAME_C")
	private String name;//中文名
	private String porName;//葡文名
	/**
	 * Loaded eagerly with the organization through the TYPE column; see getType for what happens
	 * when the code has no matching row.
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
	private Long bankId;
	private String acName;
	private String acCode;
	private String entity;
    private String ocodeOrig;
    private Boolean allowP4;

    private GradeType gradeType;
    private Integer weight;

    private RiskLevel riskLevel;//风险等级
    private Boolean newJoin;//新加入
    private Date lastInspectDate;//最近检查情况
    private Boolean trainingTypeRisk;//按类别风险
    //follow up
    private FollowUpStatus followUpStatus;
    private Date followUpDeadline;
    private Date followUpStart;
    private Date followUpExtDeadline;
    private Integer followUpInspectionTaskNum;
    //Season Inspection Num
    private Integer seasonInspectNum;
    
    /**
     * Averages are BigDecimal while maxima and minima are Integer; this class stores all twelve as
     * given and derives none of them.
     */
    private BigDecimal avg7;
    private BigDecimal avg30;
    private BigDecimal avg90;
    private BigDecimal avg180;
    private Integer max7;
    private Integer max30;
    private Integer max90;
    private Integer max180;
    private Integer min7;
    private Integer min30;
    private Integer min90;
    private Integer min180;

	/**
	 * JPA needs this no-argument constructor to create instances when loading rows.
	 */
	public Organization() {
	}
	
	/**
	 * Sets only the key; every other field, including the type, stays null.
	 */
	public Organization(Long id) {
		super();
		this.id = id;
	}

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

	@Transient
	public String getName() {
		return StringHelper.isNotBlank(name) ? name : porName;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Raw Chinese name with no fallback, so it may be blank or null where getName would return
	 * porName.
	 */
	@Transient
	public String getChiName(){
		return name;
	}

	@Column(name = "NAME_P")
	public String getPorName() {
		return porName;
	}

	public void setPorName(String porName) {
		this.porName = porName;
	}
	
	/**
	 * With NotFoundAction.IGNORE, a TYPE value with no matching PV_IMS_ORG_TYPE row loads as a
	 * null type instead of failing the load, so callers must allow for null here.
	 */
	@NotFound(action=NotFoundAction.IGNORE)			 
	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name = "TYPE")	
	public OrganizationType getType() {
		return type;
	}

	public void setType(OrganizationType type) {
		this.type = type;
	}

	/**
	 * Both shortcuts return null when the type is missing. getTypeName inherits OrganizationType's
	 * Chinese-then-Portuguese name fallback.
	 */
	@Transient
	public String getTypeId(){
		return type == null ? null : type.getId();
	}
	@Transient
	public String getTypeName(){
		return type == null ? null : type.getName();
	}
	
	/**
	 * Stored as the enum constant's name, so renaming an OrganizationActive constant would make
	 * existing rows fail to load.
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
	
	/**
	 * Display text only; the Date stays the persisted value, and its formatting is whatever
	 * StringHelper.format produces.
	 */
	@Transient
	public String getBusinessBeginDateText() {
		return StringHelper.format(businessBeginDate);
	}
	
	@Column(name = "D_AC_AUT")
	public Date getAcAutDate() {
		return acAutDate;
	}

	public void setAcAutDate(Date acAutDate) {
		this.acAutDate = acAutDate;
	}
	
	@Transient
	public String getAcAutDateText() {
		return StringHelper.format(acAutDate);
	}

	/**
	 * Kept as a plain Long column rather than an association, so no bank row is loaded or checked
	 * against it.
	 */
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

    @Enumerated(EnumType.STRING)
    @Column(name = "GRADE_TYPE")
    public GradeType getGradeType() {
        return gradeType;
    }

    public void setGradeType(GradeType gradeType) {
        this.gradeType = gradeType;
    }

    @Column(name = "WEIGHT")
    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }
    
    @Enumerated(EnumType.STRING)
    @Column(name = "RISK_LEVEL")
    public RiskLevel getRiskLevel() {
		return riskLevel;
	}
    
	public void setRiskLevel(RiskLevel riskLevel) {
		this.riskLevel = riskLevel;
	}
	
	public Boolean getNewJoin() {
		return newJoin;
	}

	public void setNewJoin(Boolean newJoin) {
		this.newJoin = newJoin;
	}

	public Date getLastInspectDate() {
		return lastInspectDate;
	}

	public void setLastInspectDate(Date lastInspectDate) {
		this.lastInspectDate = lastInspectDate;
	}
	
	@Transient
	public String getLastInspectDateText() {
		return StringHelper.format(lastInspectDate);
	}
	
	public Boolean getTrainingTypeRisk() {
		return trainingTypeRisk;
	}

	public void setTrainingTypeRisk(Boolean trainingTypeRisk) {
		this.trainingTypeRisk = trainingTypeRisk;
	}
	
	@Enumerated(EnumType.STRING)
	public FollowUpStatus getFollowUpStatus() {
		return followUpStatus;
	}

	public void setFollowUpStatus(FollowUpStatus followUpStatus) {
		this.followUpStatus = followUpStatus;
	}

	public Date getFollowUpDeadline() {
		return followUpDeadline;
	}

	public void setFollowUpDeadline(Date followUpDeadline) {
		this.followUpDeadline = followUpDeadline;
	}
	
	@Transient
	public String getFollowUpDeadlineText() {
		return StringHelper.format(followUpDeadline);
	}

	public Date getFollowUpStart() {
		return followUpStart;
	}

	public void setFollowUpStart(Date followUpStart) {
		this.followUpStart = followUpStart;
	}
	
	@Transient
	public String getFollowUpStartText() {
		return StringHelper.format(followUpStart);
	}

	public Date getFollowUpExtDeadline() {
		return followUpExtDeadline;
	}

	public void setFollowUpExtDeadline(Date followUpExtDeadline) {
		this.followUpExtDeadline = followUpExtDeadline;
	}
	
	@Transient
	public String getFollowUpExtDeadlineText() {
		return StringHelper.format(followUpExtDeadline);
	}

	public Integer getFollowUpInspectionTaskNum() {
		return followUpInspectionTaskNum;
	}

	public void setFollowUpInspectionTaskNum(Integer followUpInspectionTaskNum) {
		this.followUpInspectionTaskNum = followUpInspectionTaskNum;
	}

	public Integer getSeasonInspectNum() {
		return seasonInspectNum;
	}

	public void setSeasonInspectNum(Integer seasonInspectNum) {
		this.seasonInspectNum = seasonInspectNum;
	}

	public BigDecimal getAvg7() {
		return avg7;
	}

	public void setAvg7(BigDecimal avg7) {
		this.avg7 = avg7;
	}

	public BigDecimal getAvg30() {
		return avg30;
	}

	public void setAvg30(BigDecimal avg30) {
		this.avg30 = avg30;
	}

	public BigDecimal getAvg90() {
		return avg90;
	}

	public void setAvg90(BigDecimal avg90) {
		this.avg90 = avg90;
	}

	public BigDecimal getAvg180() {
		return avg180;
	}

	public void setAvg180(BigDecimal avg180) {
		this.avg180 = avg180;
	}

	public Integer getMax7() {
		return max7;
	}

	public void setMax7(Integer max7) {
		this.max7 = max7;
	}

	public Integer getMax30() {
		return max30;
	}

	public void setMax30(Integer max30) {
		this.max30 = max30;
	}

	public Integer getMax90() {
		return max90;
	}

	public void setMax90(Integer max90) {
		this.max90 = max90;
	}

	public Integer getMax180() {
		return max180;
	}

	public void setMax180(Integer max180) {
		this.max180 = max180;
	}

	public Integer getMin7() {
		return min7;
	}

	public void setMin7(Integer min7) {
		this.min7 = min7;
	}

	public Integer getMin30() {
		return min30;
	}

	public void setMin30(Integer min30) {
		this.min30 = min30;
	}

	public Integer getMin90() {
		return min90;
	}

	public void setMin90(Integer min90) {
		this.min90 = min90;
	}

	public Integer getMin180() {
		return min180;
	}

	public void setMin180(Integer min180) {
		this.min180 = min180;
	}

	/**
	 * The label reuses getName's fallback, while getPorLabel returns the raw Portuguese name,
	 * which may be null.
	 */
	@Transient
	public String getLabel(){
		return getName();
	}
	
	@Transient
	public String getPorLabel(){
		return porName;
	}
	
	/**
	 * The option key is the database id, so the selected value is this row's primary key.
	 */
	@Transient
	public Object getValue(){
		return id;
	}
}
