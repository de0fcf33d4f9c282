/*
 * Read-only entity over PV_IMS_LIST_PAYMENT that adds an AMOUNT column to the mapping inherited
 * from ImmutableMappedAdvance.
 */
package one.widebox.dsejims.entities.immutable;

import javax.persistence.Column;
import javax.persistence.Entity;

import one.widebox.dsejims.entities.mapped.ImmutableMappedAdvance;

import org.hibernate.annotations.Immutable;

@Entity(name = "PV_IMS_LIST_PAYMENT")
@Immutable
public class Payment extends ImmutableMappedAdvance {
	private static final long serialVersionUID = 1L;

    private Integer amount;

    @Column(name = "AMOUNT")
    public Integer getAmount() {
        return amount == null ? 0 : amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

}
