/*
 * Two-value flag: Y for yes, N for no.
 */
package one.widebox.dsejims.entities.enums;

public enum CertYesOrNo {

	/**
	 * 是
	 */
	Y,
	
	/**
	 * 否
	 */
	N;

}
