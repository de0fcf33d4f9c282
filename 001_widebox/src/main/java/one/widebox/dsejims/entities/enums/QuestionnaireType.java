/*
 * Questionnaire subject: either a course or a license exam.
 */
package one.widebox.dsejims.entities.enums;

public enum QuestionnaireType {

	COURSE, LICENSE_EXAM

}
