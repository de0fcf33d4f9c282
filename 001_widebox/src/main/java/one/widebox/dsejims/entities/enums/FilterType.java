/*
 * Two modes for a list choice: FILTER or EXCLUSION.
 */
package one.widebox.dsejims.entities.enums;

public enum FilterType {

	FILTER,
	
	EXCLUSION

}
