/*
 * Kinds of inspection task file: a photo or one of four signatures.
 */
package one.widebox.dsejims.entities.enums;

public enum InspectionTaskFileType {

	PHOTO,
	
	INSTRUCTOR_SIGNATURE,
	
	AGENCY_SIGNATURE,
	
	INSPECTOR_SIGNATURE,
	
	INSPECTOR2_SIGNATURE;

}
