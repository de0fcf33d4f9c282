/*
 * Read-only Hibernate view of settlement rows keyed by TSID; each row ties an organization to a
 * year, a month and a BigDecimal amount. The organization is an eager many-to-one that comes back
 * null when ORG_ID matches no row, so code that groups by organization has to allow rows without
 * one.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

// one row per student paid for (the printers count rows as students)
@Immutable
@Entity(name = "PV_IMS_TRAINING_SETTLE")
public class TrainingSettle implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Organization organization;
	/**
	 * Boxed Integers: a NULL year or month reads as null, and unboxing that into an int throws
	 * NullPointerException.
	 */
	private Integer year;
	private Integer month;
	/**
	 * BigDecimal keeps the stored decimal exactly; totals have to be built with add(), not with +.
	 */
	private BigDecimal amount;

	/**
	 * The key column is TSID, the same column name that TrainingStudent uses as its id.
	 */
	@Id
	@Column(name = "TSID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ORG_ID")
	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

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

	@Column(name = "AMOUNT")
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
}
