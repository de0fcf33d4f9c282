/*
 * Record sources, including MANUAL plus six lettered manual variants.
 */
package one.widebox.dsejims.entities.enums;

public enum RecordType {

	INSPECTION,

	ANALISYS,

	Q,

	MANUAL,

	MANUAL_B,

	MANUAL_C,

	MANUAL_A,

	MANUAL_F,

	MANUAL_D,
	
	MANUAL_E,

	FILE_PROCESS

}
