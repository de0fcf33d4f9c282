/*
 * Mapped superclass that adds YEAR and MONTH integer columns to the ID and ORG_ID columns of
 * ImmutableMappedBase. Subclasses such as Mattend take all four mappings into their own tables.
 */
package one.widebox.dsejims.entities.mapped;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ImmutableMappedAdvance extends ImmutableMappedBase {
	private static final long serialVersionUID = 1L;
	private Integer year;
	private Integer month;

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
}
