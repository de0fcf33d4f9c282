/*
 * Prints report B2 for a chosen year and month, setting the year to the current year before the
 * form renders if none is chosen.
 */
package one.widebox.dsejims.components;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.InjectService;

public class Report_B2 extends BaseComponent {
    @InjectService("printer_B2")
    private ReportPrinter printer_B2;

    @Persist
    @Property
    private Integer year;
    @Persist
    @Property
    private Integer month;

    public Object onSuccess() {
        ReportCondition condition = new ReportCondition();
        condition.put("year", year);
        // The month is sent under the key monthOfQuarter; it has no default, so it stays null
        // until the user picks one.
        condition.put("monthOfQuarter", month);
        return printer_B2.print(condition);
    }

    @BeginRender
    public void beginRender() {
        if (year == null) year = CalendarHelper.yearOfToday();
    }
}
