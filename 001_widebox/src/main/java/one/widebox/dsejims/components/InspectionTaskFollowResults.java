/*
 * Edits an inspection task's follow-up results as a set of checkboxes and stores them in the
 * task's results field as comma-joined FollowResults values. beginRender loads the task and sets
 * each checkbox from the stored list. On submit, onPrepareForSubmit reloads the task; the success
 * handler then rebuilds the string from the checked boxes, saves the task, logs the change and
 * shows a success alert.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.FollowResults;
import one.widebox.dsejims.services.InspectionService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class InspectionTaskFollowResults extends BaseComponent {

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

    /**
     * Checkbox-bound flags; each one matches one FollowResults value.
     */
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

    /**
     * Loads the task before the form fields are applied, so the success handler has an entity to
     * update.
     */
    public void onPrepareForSubmit() {
        row = inspectionService.findInspectionTask(inspectionTaskId);
    }

    public void onValidateFromDetailsForm() {

    }

    @CommitAfter
    public void onSuccessFromDetailsForm() {
        // Values are added in a fixed order whatever order the boxes were ticked in. For example,
        // archive and refer give "ARCHIVE,REFER" as their toString values, and no ticked box gives
        // an empty string.
        List<String> results = new ArrayList<String>();
        if(archive){
            results.add(FollowResults.ARCHIVE.toString());
        }

        if(writtenReminder){
            results.add(FollowResults.WRITTEN_REMINDER.toString());
        }

        if(startInvestigation){
            results.add(FollowResults.START_INVESTIGATION.toString());
        }

        if(refer){
            results.add(FollowResults.REFER.toString());
        }

        if(penalize){
            results.add(FollowResults.PENALIZE.toString());
        }

        row.setResults(StringUtils.join(results, ","));
        inspectionService.saveOrUpdate(row);
        logPage("Update Follow Results", row);
        alertManager.info(messages.get("operation-successfully"));
    }

    @BeginRender
    public void beginRender() {
        row = inspectionService.findInspectionTask(inspectionTaskId);
        init();
    }

    /**
     * Flags are set only for a saved task with a non-empty results list; otherwise they keep their
     * default false.
     */
    private void init() {
        if(row.getId() != null){
            List<String> results = row.listResults();
            if(!results.isEmpty()){
                archive = results.contains(FollowResults.ARCHIVE.toString());
                writtenReminder = results.contains(FollowResults.WRITTEN_REMINDER.toString());
                startInvestigation = results.contains(FollowResults.START_INVESTIGATION.toString());
                refer = results.contains(FollowResults.REFER.toString());
                penalize = results.contains(FollowResults.PENALIZE.toString());
            }
        }
    }

    public boolean isShowSave() {
       return true;
    }

}
