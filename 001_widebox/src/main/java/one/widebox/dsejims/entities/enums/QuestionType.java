package one.widebox.dsejims.entities.enums;

/**
 * Ordinals run from 0 for DESCRIPTION to 3 for MULTIPLE_FILL_BLANK.
 */
public enum QuestionType {

	DESCRIPTION, // 说明

	RADIO, // 多項選擇題

	FILL_BLANK, //填空

	MULTIPLE_FILL_BLANK //多空填空

}
