/*
 * Ten report identifiers, A3 through B4, with no attached data.
 */
package one.widebox.dsejims.entities.enums;

public enum ReportType {

	A3, A4, A5, A6, A7, A8, A9, B1, B2, B4

}
