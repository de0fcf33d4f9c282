/*
 * Read-only entity over PV_IMS_LIST_CHANGE that adds a single CHANGED_COUNT column to the fields
 * mapped by ImmutableMappedAdvance.
 */
package one.widebox.dsejims.entities.immutable;

import javax.persistence.Column;
import javax.persistence.Entity;

import one.widebox.dsejims.entities.mapped.ImmutableMappedAdvance;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_LIST_CHANGE")
public class Change extends ImmutableMappedAdvance {
	private static final long serialVersionUID = 1L;
	private Integer changedCount;
	
	/**
	 * Boxed Integer, so a NULL in the column loads as null rather than zero.
	 */
	@Column(name="CHANGED_COUNT")
	public Integer getChangedCount() {
		return changedCount;
	}
	public void setChangedCount(Integer changedCount) {
		this.changedCount = changedCount;
	}

	
}
