/*
 * Four kinds of other follow-up: case check, interview, file check, other.
 */
package one.widebox.dsejims.entities.enums;

public enum OtherFollowUpType {

	CASE_CHECK,

	INTERVIEW,

	FILE_REVIEW,

	OTHER

}
