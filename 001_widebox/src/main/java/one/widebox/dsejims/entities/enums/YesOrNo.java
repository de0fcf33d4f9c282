/*
 * Yes/no flag, Y or N, stored by name where persisted.
 */
package one.widebox.dsejims.entities.enums;

public enum YesOrNo {
	/**
	 * 是
	 */
	Y,
	/**
	 * 否
	 */
	N, 
	;
}
