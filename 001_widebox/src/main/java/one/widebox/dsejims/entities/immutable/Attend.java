/*
 * Read-only mapping of PV_IMS_LIST_ATTEND that adds a decimal RATE to the fields of
 * ImmutableMappedAdvance; because it is Immutable, Hibernate never writes changes back.
 */
package one.widebox.dsejims.entities.immutable;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

import one.widebox.dsejims.entities.mapped.ImmutableMappedAdvance;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_LIST_ATTEND")
public class Attend extends ImmutableMappedAdvance {
	private static final long serialVersionUID = 1L;
	private BigDecimal rate;

	@Column(name = "RATE")
	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
}
