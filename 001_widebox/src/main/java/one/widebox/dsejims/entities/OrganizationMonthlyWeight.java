/*
 * Holds one organization's weight figures for a year and month. These are inspected and planned
 * counts, the counts numC, numD and numE, an overall weight, and fifteen sub-weights from weight11
 * through weight61. Every counter and weight starts at 0, so a new instance persists zeros rather
 * than nulls unless a setter passes null. The organization joins through ORG_ID and loads eagerly.
 * Transient getters give its id, ocode and name, plus a figure that combines inspected and planned
 * through MathHelper.sum. No code here derives weight from its parts.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.foggyland.utils.MathHelper;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity(name = "T_ORGANIZATION_MONTHLY_WEIGHT")
public class OrganizationMonthlyWeight implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Organization organization;
    private Integer year;
    private Integer month;
    private Integer inspected = 0;
    private Integer planned = 0;
    private Integer numC = 0;
    private Integer numD = 0;
    private Integer numE = 0;
    private Integer weight = 0;
    private Integer weight11 = 0;
    private Integer weight12 = 0;
    private Integer weight21 = 0;
    private Integer weight22 = 0;
    private Integer weight31 = 0;
    private Integer weight32 = 0;
    private Integer weight33 = 0;
    private Integer weight34 = 0;
    private Integer weight41 = 0;
    private Integer weight42 = 0;
    private Integer weight43 = 0;
    private Integer weight51 = 0;
    private Integer weight52 = 0;
    private Integer weight53 = 0;
    private Integer weight61 = 0;

    /**
     * GenerationType.AUTO leaves the id strategy to the persistence provider and the database
     * dialect, unlike the named sequences that the daily and change-record entities use.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * EAGER with IGNORE means the organization is fetched with each row, and an ORG_ID that
     * matches no organization gives null rather than an error. The helpers below handle that case
     * by returning null or an empty string.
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

    @Transient
    public Long getOrganizationId() {
        return organization == null ? null : organization.getId();
    }

    /**
     * Replaces the association with an Organization stub that holds only the id, so saving sets
     * ORG_ID without a lookup; null clears it.
     */
    public void setOrganizationId(Long id) {
        setOrganization(id == null ? null : new Organization(id));
    }

    @Transient
    public String getOrganizationOcode() {
        return organization == null ? "" : organization.getOcode();
    }

    @Transient
    public String getOrganizationName() {
        return organization == null ? "" : organization.getName();
    }

    /**
     * YEAR and MONTH are ordinary integer columns; nothing in this class limits month to 1 through
     * 12 or makes the organization, year and month combination unique.
     */
    @Column(name = "YEAR")
    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    @Column(name = "MONTH")
    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    @Column(name = "INSPECTED")
    public Integer getInspected() {
        return inspected;
    }

    public void setInspected(Integer inspected) {
        this.inspected = inspected;
    }

    @Column(name = "PLANNED")
    public Integer getPlanned() {
        return planned;
    }

    public void setPlanned(Integer planned) {
        this.planned = planned;
    }

    /**
     * Transient, so it is computed from the two stored counts on each call and never saved. With
     * the 0 defaults, both operands are non-null unless a setter stored null.
     */
    @Transient
    public Integer getInspectedSum() {
        return MathHelper.sum(inspected, planned);
    }

    @Column(name = "NUM_C")
    public Integer getNumC() {
        return numC;
    }

    public void setNumC(Integer numC) {
        this.numC = numC;
    }

    @Column(name = "NUM_D")
    public Integer getNumD() {
        return numD;
    }

    public void setNumD(Integer numD) {
        this.numD = numD;
    }

    @Column(name = "NUM_E")
    public Integer getNumE() {
        return numE;
    }

    public void setNumE(Integer numE) {
        this.numE = numE;
    }

    /**
     * The overall weight is stored as given; this class does not recompute it from weight11
     * through weight61.
     */
    @Column(name = "WEIGHT")
    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    /**
     * Each sub-weight has its own explicitly named column: WEIGHT followed by the same two digits
     * as the field.
     */
    @Column(name = "WEIGHT11")
    public Integer getWeight11() {
        return weight11;
    }

    public void setWeight11(Integer weight11) {
        this.weight11 = weight11;
    }

    @Column(name = "WEIGHT12")
    public Integer getWeight12() {
        return weight12;
    }

    public void setWeight12(Integer weight12) {
        this.weight12 = weight12;
    }

    @Column(name = "WEIGHT21")
    public Integer getWeight21() {
        return weight21;
    }

    public void setWeight21(Integer weight21) {
        this.weight21 = weight21;
    }

    @Column(name = "WEIGHT22")
    public Integer getWeight22() {
        return weight22;
    }

    public void setWeight22(Integer weight22) {
        this.weight22 = weight22;
    }

    @Column(name = "WEIGHT31")
    public Integer getWeight31() {
        return weight31;
    }

    public void setWeight31(Integer weight31) {
        this.weight31 = weight31;
    }

    @Column(name = "WEIGHT32")
    public Integer getWeight32() {
        return weight32;
    }

    public void setWeight32(Integer weight32) {
        this.weight32 = weight32;
    }

    @Column(name = "WEIGHT33")
    public Integer getWeight33() {
        return weight33;
    }

    public void setWeight33(Integer weight33) {
        this.weight33 = weight33;
    }

    @Column(name = "WEIGHT34")
    public Integer getWeight34() {
        return weight34;
    }

    public void setWeight34(Integer weight34) {
        this.weight34 = weight34;
    }

    @Column(name = "WEIGHT41")
    public Integer getWeight41() {
        return weight41;
    }

    public void setWeight41(Integer weight41) {
        this.weight41 = weight41;
    }

    @Column(name = "WEIGHT42")
    public Integer getWeight42() {
        return weight42;
    }

    public void setWeight42(Integer weight42) {
        this.weight42 = weight42;
    }

    @Column(name = "WEIGHT43")
    public Integer getWeight43() {
        return weight43;
    }

    public void setWeight43(Integer weight43) {
        this.weight43 = weight43;
    }

    @Column(name = "WEIGHT51")
    public Integer getWeight51() {
        return weight51;
    }

    public void setWeight51(Integer weight51) {
        this.weight51 = weight51;
    }

    @Column(name = "WEIGHT52")
    public Integer getWeight52() {
        return weight52;
    }

    public void setWeight52(Integer weight52) {
        this.weight52 = weight52;
    }

    @Column(name = "WEIGHT53")
    public Integer getWeight53() {
        return weight53;
    }

    public void setWeight53(Integer weight53) {
        this.weight53 = weight53;
    }

    @Column(name = "WEIGHT61")
    public Integer getWeight61() {
        return weight61;
    }

    public void setWeight61(Integer weight61) {
        this.weight61 = weight61;
    }
}
