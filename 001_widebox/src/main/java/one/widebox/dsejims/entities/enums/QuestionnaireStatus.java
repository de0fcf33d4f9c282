/*
 * Two states for a questionnaire: VALID or INVALID.
 */
package one.widebox.dsejims.entities.enums;

public enum QuestionnaireStatus {

	VALID, INVALID;

}
