/*
 * Named values that select and parameterise a report.
 */
package one.widebox.foggyland.tapestry5.services.report;

import java.util.HashMap;

/**
 * Every printer method takes one of these maps as its input.
 */
public class ReportCondition extends HashMap<String, Object> {

    private static final long serialVersionUID = 4828663177221564482L;
}
