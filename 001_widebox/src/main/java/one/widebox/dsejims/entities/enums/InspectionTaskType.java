/*
 * Kinds of inspection task: course, license exam or other.
 */
package one.widebox.dsejims.entities.enums;

public enum InspectionTaskType {

	COURSE,
	
	LICENSE_EXAM,
	
	OTHER

}
