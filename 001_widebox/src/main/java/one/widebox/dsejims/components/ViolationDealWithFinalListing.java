/*
 * Lists the final violation-handling records of one inspection task in a grid sorted by date by
 * default, and names an add page only when editing is allowed. Both parameters are required and
 * may not be null, so the list call and the unboxing of canEdit always receive a value.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.ViolationDealWithFinal;
import one.widebox.dsejims.services.ViolationService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ViolationDealWithFinalListing extends BaseComponent
{
    @Parameter(name="inspectionTaskId",required=true,allowNull=false,defaultPrefix=BindingConstants.PROP)
    @Property
    private Long inspectionTaskId;
    @Parameter(name="canEdit",required=true,allowNull=false,defaultPrefix=BindingConstants.PROP)
    @Property
    private Boolean canEdit;
    @Component
    private MyGrid grid;

    @Inject
    private Messages messages;
    @Inject
    private ViolationService violationService;

    @Property
    private List<ViolationDealWithFinal> rows;
    @Property
    private ViolationDealWithFinal row;
    //////////////render

    @BeginRender
    public void beginRender()
    {
        rows=violationService.listViolationDealWithFinal(inspectionTaskId);

        // The default sort is applied only when there are rows and no sort is set yet, so a sort
        // the user picks survives later renders. Under Tapestry's grid sort model, a second
        // updateSort on the same column reverses the first, which gives descending date order.
        if (rows.size()>0 && grid.getSortModel().getSortConstraints().size()==0)
        {
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    public String getAddPage()
    {
        // Returns null rather than a page name when editing is not allowed.
        return canEdit?"ViolationDealWithFinalDetails":null;
    }
}
