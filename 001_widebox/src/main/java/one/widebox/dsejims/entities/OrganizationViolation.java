/*
 * Maps the fields inherited from OrganizationViolationBase to entity T_ORGANIZATION_VIOLATION and
 * adds one YesOrNo flag.
 */
package one.widebox.dsejims.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import one.widebox.dsejims.entities.base.OrganizationViolationBase;
import one.widebox.dsejims.entities.enums.YesOrNo;

@Entity(name = "T_ORGANIZATION_VIOLATION")
public class OrganizationViolation extends OrganizationViolationBase {

    private static final long serialVersionUID = 1L;

    private YesOrNo review;

    /**
     * Stored as the YesOrNo constant name in its own named column, so renaming a constant breaks
     * existing rows.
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
