/*
 * Shows one inspection task in a form and saves it on submit. At render the task id parameter is
 * copied into a session-persisted field. The submit request reloads the task from that field
 * rather than from the parameter, so the task saved is the one last rendered in this session.
 */
package one.widebox.dsejims.components;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.services.InspectionService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

@SuppressWarnings("unused")
public class InspectionTaskStep extends BaseComponent
{
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long inspectionTaskId;

    @Inject
    private Messages messages;

    @Inject
    private AlertManager alertManager;

    @Inject
    private InspectionService inspectionService;

    @Property
    private InspectionTask row;

    @Persist
    @Property
    private Long inspectionTaskId2;

    public void onPrepareForSubmit()
    {
        row = inspectionService.findInspectionTask(inspectionTaskId2);
    }

    public void onValidateFromDetailsForm()
    {

    }

    @CommitAfter
    public void onSuccessFromDetailsForm()
    {
        // Saves the reloaded task together with whatever values the form bound onto it, committed
        // by @CommitAfter.
        inspectionService.saveOrUpdate(row);

        logPage("Create Inspection Task", row);

        alertManager.info(messages.get("operation-successfully"));
    }

    @BeginRender
    public void beginRender()
    {
        inspectionTaskId2 = inspectionTaskId;
        row = inspectionService.findInspectionTask(inspectionTaskId2);
    }

    /**
     * True only when the task's version equals InspectionVersion.V2; a null version gives false.
     */
    public boolean isV2()
    {
        return InspectionVersion.V2.equals(row.getVersion());
    }
}
