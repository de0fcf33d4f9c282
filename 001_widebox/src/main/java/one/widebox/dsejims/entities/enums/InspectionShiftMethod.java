/*
 * Whether a working time was AUTO or MANUAL; stored by name.
 */
package one.widebox.dsejims.entities.enums;

public enum InspectionShiftMethod {

	AUTO,
	
	MANUAL;

}
