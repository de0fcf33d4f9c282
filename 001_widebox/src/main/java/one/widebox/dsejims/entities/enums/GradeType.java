/*
 * Three ranked grades, plus FAIL and NONE.
 */
package one.widebox.dsejims.entities.enums;

public enum GradeType {

	FIRST,
	
	SECOND,
	
	THIRD,
	
	FAIL,

	NONE;

}
