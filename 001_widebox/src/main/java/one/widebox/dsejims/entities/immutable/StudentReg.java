/*
 * Read-only Hibernate entity for PV_IMS_LIST_STUD_REG that adds a single NUM_REG integer column to
 * whatever ImmutableMappedAdvance maps.
 */
package one.widebox.dsejims.entities.immutable;

import javax.persistence.Column;
import javax.persistence.Entity;

import one.widebox.dsejims.entities.mapped.ImmutableMappedAdvance;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_LIST_STUD_REG")
public class StudentReg extends ImmutableMappedAdvance {
    private static final long serialVersionUID = 1L;

    private Integer numReg;

    @Column(name = "NUM_REG")
    public Integer getNumReg() {
        return numReg;
    }

    public void setNumReg(Integer numReg) {
        this.numReg = numReg;
    }
}
