/*
 * Lists the violations of one inspection task in a grid, sorted newest first by default, with a
 * send action. The review parameter picks which set is shown: true filters by YesOrNo.Y and false
 * by YesOrNo.N, and the same filter is applied when sending. Each row's status supplies its CSS
 * class and localized label.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.ViolationService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

@SuppressWarnings("unused")
public class InspectionViolationListing extends BaseComponent
{
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long inspectionTaskId;

    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Boolean canEdit;

    /**
     * Required and non-null, so the ternaries below can unbox it; it is mapped to YesOrNo.Y or
     * YesOrNo.N for every service query here.
     */
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Boolean review;


    @Component
    private MyGrid grid;

    @Inject
    private Messages messages;

    @Inject
    private InspectionService inspectionService;

    @Inject
    private ViolationService violationService;

    @Property
    private List<OrganizationViolation> rows;

    @Property
    private OrganizationViolation row;

    @BeginRender
    public void beginRender()
    {
        rows = violationService.listViolationByInspectionTaskId(inspectionTaskId, review ? YesOrNo.Y : YesOrNo.N);
        // Default sort only when rows exist and no sort is chosen: two calls on date give
        // ascending, then toggle it to descending.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0)
        {
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    public void onActionFromSend()
    {
        // Reloaded at click time with the same review filter, since rows is filled only during
        // render.
        List<OrganizationViolation> violations = violationService.listNormalViolationByInspectionTaskId(inspectionTaskId, review ? YesOrNo.Y : YesOrNo.N);
        violationService.send(violations);
    }

    public String getAddPage()
    {
        // Gives the add page name only when canEdit is true, and null otherwise.
        return canEdit ? "CreateInspectionViolationStepOne" : null;
    }

    public boolean isShowSend()
    {
        violationService.listNormalViolationByInspectionTaskId(inspectionTaskId, review ? YesOrNo.Y : YesOrNo.N);
        return false;
    }

    public String getStatusCss()
    {
        return EnumCssHelper.getOrganizationViolationStatusCss(row.getStatus());
    }

    public String getStatusText()
    {
        OrganizationViolationStatus status = row.getStatus();
        // A null status gives empty text; otherwise the label is looked up under
        // "OrganizationViolationStatus." plus the status.
        return status == null ? "" : messages.get("OrganizationViolationStatus." + status);
    }
}
