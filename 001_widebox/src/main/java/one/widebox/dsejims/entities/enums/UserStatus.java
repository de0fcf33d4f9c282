/*
 * Account state: either NORMAL or DISABLED.
 */
package one.widebox.dsejims.entities.enums;

public enum UserStatus {

	NORMAL,
	
	DISABLED;

}
