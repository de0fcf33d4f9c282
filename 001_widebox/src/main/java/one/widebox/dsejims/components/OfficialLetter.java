/*
 * Edits the official-letter fields of an inspection task through the details form. beginRender
 * loads the task for display, onPrepareForSubmit reloads it so submitted values bind onto a loaded
 * entity, and onSuccessFromDetailsForm saves it, logs the page action and shows a success alert.
 */
package one.widebox.dsejims.components;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.services.InspectionService;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class OfficialLetter extends BaseComponent {
	@Parameter(name="inspectionTaskId", required = true, allowNull = false, defaultPrefix = "prop")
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
	 * Without this reload, row would be null when the form writes its fields back.
	 */
	public void onPrepareForSubmit() {		
		row = inspectionService.findInspectionTask(inspectionTaskId);
	}
	
	public void onValidateFromDetailsForm() {
	}
	
	/**
	 * Commits the transaction after the method returns, so the update persists only if the save
	 * and the log step do not throw.
	 */
	@CommitAfter
	public void onSuccessFromDetailsForm() {
		inspectionService.saveOrUpdate(row);
		logPage("Update Official Letter", row);
		alertManager.info(messages.get("operation-successfully"));
	}
	
	@BeginRender
	public void beginRender() {
		row = inspectionService.findInspectionTask(inspectionTaskId);
	}
	
	/**
	 * The save button is always shown, whatever the task's status.
	 */
	public boolean isShowSave(){
		return true;
	}	
}
