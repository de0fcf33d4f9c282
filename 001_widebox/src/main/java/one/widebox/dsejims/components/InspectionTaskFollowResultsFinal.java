/*
 * Lets a user record the final follow-up results and final measures of one inspection task through
 * a form named detailsForm. Rendering loads the task and turns its stored comma-separated lists
 * into checkbox flags. On submit the task is reloaded before field values are bound, and
 * validation checks the "other" measure. On success the flags are joined back into comma-separated
 * strings and saved in one committed transaction. The row field is shared by every handler and
 * must be loaded before the form writes into it.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.FollowResults;
import one.widebox.dsejims.entities.enums.MeasureType;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.OrganizationService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

@SuppressWarnings("unused")
public class InspectionTaskFollowResultsFinal extends BaseComponent
{
    /**
     * Required, non-null id of the task to edit; it is read again at render and at submit, so both
     * requests must supply it.
     */
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long inspectionTaskId;

    @Component
    private Form detailsForm;

    @Inject
    private Messages messages;

    @Inject
    private AlertManager alertManager;

    @Inject
    private InspectionService inspectionService;

    @Inject
    private OrganizationService organizationService;

    /**
     * Task being edited; the validation and success handlers read measureOther from it, and the
     * success handler writes both joined strings back into it.
     */
    @Property
    private InspectionTask row;

    @Property
    private boolean archive;

    @Property
    private boolean emailReminder;

    @Property
    private boolean writtenReminder;

    @Property
    private boolean startInvestigation;

    @Property
    private boolean refer;

    @Property
    private boolean penalize;

    @Property
    private boolean showA;

    @Property
    private boolean showB;

    @Property
    private boolean showC;

    @Property
    private boolean showD;

    @Property
    private boolean showE;

    /**
     * Set when the "other" measure box is checked; while it is set, a text in measureOther is
     * required.
     */
    @Property
    private boolean showO;

    /**
     * Runs before the submitted field values are applied, so row exists for them to be written
     * into; without it the later handlers would work on a null row.
     */
    public void onPrepareForSubmit()
    {
        row = inspectionService.findInspectionTask(inspectionTaskId);
    }

    public void onValidateFromDetailsForm()
    {
        // Recording a form error here stops the success handler from running when O is checked but
        // its text is blank.
        if (showO && StringHelper.isBlank(row.getMeasureOther()))
            detailsForm.recordError(messages.format("required", messages.get("measureOther-label")));
    }

    @CommitAfter
    public void onSuccessFromDetailsForm()
    {
        // Both strings are set before saveOrUpdate so a single save stores them together, and
        // @CommitAfter commits once the method returns.
        setResultsFinal();

        setMeasuresFinal();

        inspectionService.saveOrUpdate(row);

        logPage("Update Follow Results", row);

        alertManager.info(messages.get("operation-successfully"));
    }

    private void setMeasuresFinal()
    {
        List<String> list = new ArrayList<String>();

        if (showA) list.add(MeasureType.A.toString());

        if (showB) list.add(MeasureType.B.toString());

        if (showC) list.add(MeasureType.C.toString());

        if (showD) list.add(MeasureType.D.toString());

        if (showE) list.add(MeasureType.E.toString());

        // O is added when its box is checked or when text was typed without checking it, so a
        // non-blank measureOther is never saved without its O marker.
        if (showO || StringHelper.isNotBlank(row.getMeasureOther()))
            list.add(MeasureType.O.toString());

        // Joins in fixed order, A to E and then O. For example, B and E checked with no other text
        // gives the two constants' string forms separated by one comma; nothing checked gives an
        // empty string.
        row.setMeasuresFinal(StringUtils.join(list, ","));
    }

    private void setResultsFinal()
    {
        List<String> results = new ArrayList<String>();

        if (archive) results.add(FollowResults.ARCHIVE.toString());

        if (writtenReminder) results.add(FollowResults.WRITTEN_REMINDER.toString());

        if (startInvestigation) results.add(FollowResults.START_INVESTIGATION.toString());

        if (refer) results.add(FollowResults.REFER.toString());

        if (penalize) results.add(FollowResults.PENALIZE.toString());

        row.setResultsFinal(StringUtils.join(results, ","));
    }

    @BeginRender
    public void beginRender()
    {
        // Reloads on every render so the form shows the task's currently stored values.
        row = inspectionService.findInspectionTask(inspectionTaskId);

        init();
    }

    private void init()
    {
        // Flags are overwritten only when a stored list exists; an empty list leaves every flag at
        // false.
        List<String> results = row.listResultsFinal();
        if (!results.isEmpty())
        {
            archive = results.contains(FollowResults.ARCHIVE.toString());

            writtenReminder = results.contains(FollowResults.WRITTEN_REMINDER.toString());

            startInvestigation = results.contains(FollowResults.START_INVESTIGATION.toString());

            refer = results.contains(FollowResults.REFER.toString());

            penalize = results.contains(FollowResults.PENALIZE.toString());
        }

        List<String> measuresFinal = row.listMeasuresFinal();
        if (!measuresFinal.isEmpty())
        {
            showA = measuresFinal.contains(MeasureType.A.toString());

            showB = measuresFinal.contains(MeasureType.B.toString());

            showC = measuresFinal.contains(MeasureType.C.toString());

            showD = measuresFinal.contains(MeasureType.D.toString());

            showE = measuresFinal.contains(MeasureType.E.toString());

            showO = measuresFinal.contains(MeasureType.O.toString());
        }
    }

    /**
     * Constant true, so the save control is always offered.
     */
    public boolean isShowSave()
    {
        return true;
    }
}
