/*
 * Two states marking a record's data as invalid or valid.
 */
package one.widebox.dsejims.entities.enums;

public enum DataStatus {

	INVALID,
	
	VALID;

}
