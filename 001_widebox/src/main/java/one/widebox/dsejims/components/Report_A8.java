/*
 * Prints report A8 synchronously from a date range and an optional organization number and name,
 * and returns the printer's result as the response to the form submission.
 */
package one.widebox.dsejims.components;

import java.util.Date;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;

public class Report_A8 extends BaseComponent {
    @InjectService("printer_A8")
    private ReportPrinter printer_A8;

    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    @Persist
    @Property
    private String organizationNo;
    @Persist
    @Property
    private String organizationName;

    public Object onSuccess() {
        if (beginDate == null || endDate == null) {
            alertManager.error(messages.get("date-null"));
            // Returning the component itself re-renders the same page, so the date alert is shown
            // and the entered filters, being persisted, stay filled in.
            return this;
        }
        ReportCondition condition = new ReportCondition();
        condition.put("beginDate", beginDate);
        condition.put("endDate", endDate);
        condition.put("organizationNo", organizationNo);
        condition.put("organizationName", organizationName);
        // The organization values may be null and are passed to the printer unchanged.
        return printer_A8.print(condition);
    }
}
