/*
 * Maps the same ViolationDealWithBase fields to table T_VIOLATION_DEAL_WITH_FINAL and adds
 * nothing.
 */
package one.widebox.dsejims.entities;

import javax.persistence.Entity;

import one.widebox.dsejims.entities.base.ViolationDealWithBase;

@Entity(name = "T_VIOLATION_DEAL_WITH_FINAL")
public class ViolationDealWithFinal extends ViolationDealWithBase {

	private static final long serialVersionUID = 1L;

}
