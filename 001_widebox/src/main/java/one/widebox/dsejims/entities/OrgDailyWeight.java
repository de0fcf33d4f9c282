/*
 * Stores one weight snapshot per organization and date, with a RiskLevel and average, maximum and
 * minimum figures for windows of 7, 30, 90 and 180. The organization loads eagerly with the row.
 * The transient getters expose its id, ocode and name for display or forms, so callers need not
 * touch the association. Nothing here computes the statistics; they are kept exactly as set.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity(name = "T_ORG_DAILY_WEIGHT")
public class OrgDailyWeight implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Organization organization;
    private Date date;
    private Integer weight;
    private RiskLevel riskLevel;
    /**
     * Averages use BigDecimal, while the maxima and minima below are Integer, the same type as the
     * daily weight.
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
     * Ids come from the daily_weight_sequence database sequence. An allocationSize of 1 makes each
     * insert take exactly one value rather than reserving a block in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "daily_weight_generator")
    @SequenceGenerator(name = "daily_weight_generator", sequenceName = "daily_weight_sequence", allocationSize = 1)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * With NotFoundAction.IGNORE, a foreign key that points at a missing Organization row loads as
     * null instead of failing, so the transient helpers below must handle null.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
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
     * Builds an Organization that holds only the id, which is enough to set the foreign key
     * without loading that organization; null clears the link.
     */
    public void setOrganizationId(Long id) {
        setOrganization(id == null ? null : new Organization(id));
    }

    @Transient
    public String getOrganizationOcode() {
        // Returns an empty string rather than null when no organization is linked, so text output
        // needs no null check; getOrganizationName behaves the same way.
        return organization == null ? "" : organization.getOcode();
    }

    @Transient
    public String getOrganizationName() {
        return organization == null ? "" : organization.getName();
    }

    /**
     * Mapped to column DA rather than to a column named after the property.
     */
    @Column(name = "DA")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Transient
    public String getDateText() {
        return StringHelper.format(date);
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    /**
     * Stored as the constant name, so renaming a RiskLevel constant breaks reading of existing
     * rows.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "RISK_LEVEL")
    public RiskLevel getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(RiskLevel riskLevel) {
        this.riskLevel = riskLevel;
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
}
