/*
 * Read-only Hibernate entity over PV_IMS_LIST_MATTEND that adds an integer NUM column to the ID,
 * ORG_ID, YEAR and MONTH columns it inherits from ImmutableMappedAdvance.
 */
package one.widebox.dsejims.entities.immutable;

import javax.persistence.Column;
import javax.persistence.Entity;

import one.widebox.dsejims.entities.mapped.ImmutableMappedAdvance;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_LIST_MATTEND")
public class Mattend extends ImmutableMappedAdvance {
	private static final long serialVersionUID = 1L;
	private Integer num;

	@Column(name = "NUM")
	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}
}
