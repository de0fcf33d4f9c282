/*
 * Lets a user enter a number and a date and, when the form submits successfully, passes both to
 * the inspection service and shows a success alert. Both values are kept in the session, so they
 * survive the redirect after the submit. Rendering fills in today's date when none is set yet.
 */
package one.widebox.dsejims.components;

import java.util.Date;

import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class UpdateInspectionTask extends BaseComponent
{
    @Component
    private Form detailsForm;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private AlertManager alertManager;
    @Inject
    private Messages messages;
    @Persist
    @Property
    private String no;
    @Persist
    @Property
    private Date date;

    @CommitAfter
    public void onSuccess()
    {
        inspectionService.updateInspectionTask(no,date);
        alertManager.info(messages.get("operation-successfully"));
    }

    @BeginRender
    public void beginRender()
    {
        if (date==null)
        {
            date=CalendarHelper.today();
        }
    }
}
