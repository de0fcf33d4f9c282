/*
 * Read-only entity over PV_IMS_LIST_TOTAL_PAYMENT that adds an integer AMOUNT to the ID and ORG_ID
 * it inherits from ImmutableMappedBase, with no YEAR or MONTH columns.
 */
package one.widebox.dsejims.entities.immutable;

import javax.persistence.Column;
import javax.persistence.Entity;

import one.widebox.dsejims.entities.mapped.ImmutableMappedBase;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_LIST_TOTAL_PAYMENT")
public class TotalPayment extends ImmutableMappedBase {
	private static final long serialVersionUID = 1L;
	private Integer amount;

	@Column(name = "AMOUNT")
	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}
}
