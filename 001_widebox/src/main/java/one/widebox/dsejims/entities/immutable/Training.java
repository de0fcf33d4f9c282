/*
 * Read-only Hibernate entity for PV_IMS_TRAINING_INFO rows, one training keyed by a numeric id.
 * Its organization and type associations are loaded eagerly, and its TimeRule sessions load lazily
 * through the inverse one-to-many list. Transient getters expose organization and type fields with
 * null guards, and date getters have formatted text twins. Both getLabel and getPorLabel return
 * trainingName, and getValue returns the id. The STATUS constants are grouped in STATUS_LIST so
 * callers can test membership.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.AbstractGovOptionModel;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Immutable
@Entity(name = "PV_IMS_TRAINING_INFO")
public class Training extends AbstractGovOptionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String trainingNo;
    /**
     * Read by TimeRule.getOrganizationNo and getOrganizationName through the eagerly joined
     * training.
     */
    private Organization organization;
    private String trainingName;
    private CertYesOrNo cert;
    private Integer noStudent;
    private Integer noStudentReg;
    private TrainingType type;
    private Integer status;
    private Date startDateReal;
    private Date endDateReal;
    private String appYear;
    private Integer appPhase;
    private String content;
    private String arrangement;
    private Integer reserved;
    private String remarkReserved;
    private String remarkDSEJ;

    private List<TimeRule> timeRules;

    public Training() {
    }

    public Training(Long id) {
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

    @Column(name = "TRAINING_NO")
    public String getTrainingNo() {
        return trainingNo;
    }

    public void setTrainingNo(String trainingNo) {
        this.trainingNo = trainingNo;
    }

    /**
     * With NotFound IGNORE, an ORG_ID that matches no organization row leaves this null, which is
     * why the three organization helpers below check for null first.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ORG_ID")
    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /**
     * getOrganizationId returns null for a missing organization, while getOrganizationOcode and
     * getOrganizationName return "".
     */
    @Transient
    public Long getOrganizationId() {
        return organization == null ? null : organization.getId();
    }

    @Transient
    public String getOrganizationOcode() {
        return organization == null ? "" : organization.getOcode();
    }

    @Transient
    public String getOrganizationName() {
        return organization == null ? "" : organization.getName();
    }

    @Column(name = "TRAINING_NAME")
    public String getTrainingName() {
        return trainingName;
    }

    public void setTrainingName(String trainingName) {
        this.trainingName = trainingName;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "CERT")
    public CertYesOrNo getCert() {
        return cert;
    }

    public void setCert(CertYesOrNo cert) {
        this.cert = cert;
    }

    @Column(name = "NO_STUDENT")
    public Integer getNoStudent() {
        return noStudent;
    }

    public void setNoStudent(Integer noStudent) {
        this.noStudent = noStudent;
    }

    /**
     * Copied out unchanged by TimeRule.getTrainingNoStudentReg, which returns null when the rule
     * has no training.
     */
    @Column(name = "NO_STUDENT_REG")
    public Integer getNoStudentReg() {
        return noStudentReg;
    }

    public void setNoStudentReg(Integer noStudentReg) {
        this.noStudentReg = noStudentReg;
    }

    /**
     * Joined on the TRAINING_TYPE column; a value that matches no type row gives null here, as
     * with organization.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "TRAINING_TYPE")
    public TrainingType getType() {
        return type;
    }

    public void setType(TrainingType type) {
        this.type = type;
    }

    @Transient
    public Long getTypeId() {
        return type == null ? null : type.getId();
    }

    /**
     * Returns null rather than "" when type is absent, unlike the organization name helper.
     */
    @Transient
    public String getTypeChiName() {
        return type == null ? null : type.getChiName();
    }

    @Column(name = "STATUS")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Column(name = "START_DATE_REAL")
    public Date getStartDateReal() {
        return startDateReal;
    }

    public void setStartDateReal(Date startDateReal) {
        this.startDateReal = startDateReal;
    }

    /**
     * Formatted with the same StringHelper.format call that TimeRule.getDateText uses, so start,
     * end and session dates render consistently.
     */
    @Transient
    public String getStartDateRealText() {
        return StringHelper.format(startDateReal);
    }

    @Column(name = "END_DATE_REAL")
    public Date getEndDateReal() {
        return endDateReal;
    }

    public void setEndDateReal(Date endDateReal) {
        this.endDateReal = endDateReal;
    }

    @Transient
    public String getEndDateRealText() {
        return StringHelper.format(endDateReal);
    }

    @Column(name = "APP_YEAR")
    public String getAppYear() {
        return appYear;
    }

    public void setAppYear(String appYear) {
        this.appYear = appYear;
    }

    @Column(name = "APP_PHASE")
    public Integer getAppPhase() {
        return appPhase;
    }

    public void setAppPhase(Integer appPhase) {
        this.appPhase = appPhase;
    }

    @Column(name = "CONTENT", length = 2000)
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Column(name = "ARRANGEMENT", length = 2000)
    public String getArrangement() {
        return arrangement;
    }

    public void setArrangement(String arrangement) {
        this.arrangement = arrangement;
    }

    @Column(name = "RESERVED")
    public Integer getReserved() {
        return reserved;
    }

    public void setReserved(Integer reserved) {
        this.reserved = reserved;
    }

    @Column(name = "REMARK_RESERVED", length = 2000)
    public String getRemarkReserved() {
        return remarkReserved;
    }

    public void setRemarkReserved(String remarkReserved) {
        this.remarkReserved = remarkReserved;
    }

    @Column(name = "REMARKS_DSEJ", length = 2000)
    public String getRemarkDSEJ() {
        return remarkDSEJ;
    }

    public void setRemarkDSEJ(String remarkDSEJ) {
        this.remarkDSEJ = remarkDSEJ;
    }


    /**
     * Inverse side of the pair: mappedBy names the training property of TimeRule, whose
     * TRAINING_ID column holds the link. The list loads lazily, so reading it after the Hibernate
     * session closes raises LazyInitializationException. Cascade ALL and orphanRemoval pass
     * session operations on this entity through to its rules.
     */
    @OneToMany(mappedBy = "training", fetch = FetchType.LAZY, orphanRemoval = true)
    @Cascade({CascadeType.ALL})
    public List<TimeRule> getTimeRules() {
        return timeRules;
    }

    public void setTimeRules(List<TimeRule> timeRules) {
        this.timeRules = timeRules;
    }

    public final static Integer STATUS_10 = 10;
    public final static Integer STATUS_26 = 26;
    public final static Integer STATUS_58 = 58;
    /**
     * Built with Arrays.asList, so the list has a fixed size: set works, but add or remove throw
     * UnsupportedOperationException. Its order is 10, 26, 58.
     */
    public final static List<Integer> STATUS_LIST = Arrays.asList(STATUS_10, STATUS_26, STATUS_58);

    /**
     * getLabel and getPorLabel both return trainingName, so the same text appears whichever label
     * a caller asks for.
     */
    @Transient
    public String getLabel() {
        return trainingName;
    }

    @Transient
    public String getPorLabel() {
        return trainingName;
    }

    @Transient
    public Object getValue() {
        return id;
    }
}
