/*
 * Sort direction, either ascending or descending.
 */
package one.widebox.dsejims.entities.enums;

public enum SortOrder {

	ASC, DESC

}
