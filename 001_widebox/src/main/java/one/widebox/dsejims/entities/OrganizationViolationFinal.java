/*
 * Maps the same OrganizationViolationBase fields to a separate entity,
 * T_ORGANIZATION_VIOLATION_FINAL, and adds no fields.
 */
package one.widebox.dsejims.entities;

import javax.persistence.Entity;

import one.widebox.dsejims.entities.base.OrganizationViolationBase;

@Entity(name = "T_ORGANIZATION_VIOLATION_FINAL")
public class OrganizationViolationFinal extends OrganizationViolationBase {

    private static final long serialVersionUID = 1L;

}
