/*
 * Persists the fields of ViolationDealWithBase in table T_VIOLATION_DEAL_WITH and adds one YesOrNo
 * column.
 */
package one.widebox.dsejims.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import one.widebox.dsejims.entities.base.ViolationDealWithBase;
import one.widebox.dsejims.entities.enums.YesOrNo;

@Entity(name = "T_VIOLATION_DEAL_WITH")
public class ViolationDealWith extends ViolationDealWithBase {

	private static final long serialVersionUID = 1L;

	private YesOrNo review;

	/**
	 * The value is stored as the constant's name, so renaming Y or N leaves saved rows that no
	 * longer map to a constant.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "REVIEW")
	public YesOrNo getReview() {
		return review;
	}

	public void setReview(YesOrNo review) {
		this.review = review;
	}

}
