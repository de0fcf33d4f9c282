/*
 * Lists the violations recorded against one inspection task. At render it loads the task and its
 * violations, passing the YesOrNo.Y filter. The row count, edit check and status getters read
 * those fields, so they depend on beginRender having run first. Editing is allowed unless the task
 * is cancelled.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.ViolationService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MyViolationListing extends BaseComponent {
	@Parameter(name="inspectionTaskId", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long inspectionTaskId;
	
	@Inject
	private Messages messages;
	
	@Inject
	private ViolationService violationService;
    
	@Inject
	private InspectionService inspectionService;
	
	@Property
	private List<OrganizationViolation> rows;
	
	@Property
	private OrganizationViolation row;
	
	@Property
	private InspectionTask inspectionTask;
	
	/**
	 * Counts the violations loaded in beginRender.
	 */
	public int getRowCount() {
		return rows.size();
	}
	
	@BeginRender
	public void beginRender() {	
		inspectionTask = inspectionService.findInspectionTask(inspectionTaskId);
		// The second argument passes YesOrNo.Y to the service as a filter on which violations are
		// listed.
		rows = violationService.listViolationByInspectionTaskId(inspectionTaskId, YesOrNo.Y);
	}

	public boolean canEdit(){
		return !InspectionTaskStatus.CANCELLED.equals(inspectionTask.getStatus());
	}

    public String getStatusCss() {
		return EnumCssHelper.getOrganizationViolationStatusCss(row.getStatus());
	}	
    
    /**
     * The message key is built from the status name, "OrganizationViolationStatus." plus the
     * constant, and a null status gives an empty string.
     */
    public String getStatusText() {
        OrganizationViolationStatus status = row.getStatus();
        return status == null ? "" : messages.get("OrganizationViolationStatus." + status);
	}
}
