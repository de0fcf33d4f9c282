/*
 * Five follow-up outcomes, from archiving to referring or penalizing.
 */
package one.widebox.dsejims.entities.enums;

public enum FollowResults {

	ARCHIVE,

	WRITTEN_REMINDER,

	START_INVESTIGATION,

	REFER,

	PENALIZE

}
