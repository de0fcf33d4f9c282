/*
 * Empty type with no fields or methods.
 */
package one.widebox.foggyland.tapestry5.services.report;

public class NotFilledCell {
}
