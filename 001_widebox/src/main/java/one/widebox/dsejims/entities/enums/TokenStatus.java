/*
 * Whether a token is still VALID or has become INVALID.
 */
package one.widebox.dsejims.entities.enums;

public enum TokenStatus {

	VALID, INVALID;

}
