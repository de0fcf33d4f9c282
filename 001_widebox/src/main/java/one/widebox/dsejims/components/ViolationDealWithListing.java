/*
 * Lists the violation-handling records of one inspection task in a grid sorted by date by default,
 * and names an add page only when editing is allowed. The review flag decides which records are
 * fetched. All three parameters are required and may not be null.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.ViolationDealWith;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.services.ViolationService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ViolationDealWithListing extends BaseComponent
{
    @Parameter(name="inspectionTaskId",required=true,allowNull=false,defaultPrefix=BindingConstants.PROP)
    @Property
    private Long inspectionTaskId;
    @Parameter(name="canEdit",required=true,allowNull=false,defaultPrefix=BindingConstants.PROP)
    @Property
    private Boolean canEdit;
    @Parameter(name="review",required=true,allowNull=false,defaultPrefix=BindingConstants.PROP)
    @Property
    private Boolean review;
    @Component
    private MyGrid grid;

    @Inject
    private Messages messages;
    @Inject
    private ViolationService violationService;

    @Property
    private List<ViolationDealWith> rows;
    @Property
    private ViolationDealWith row;
    //////////////render

    @BeginRender
    public void beginRender()
    {
        // review true asks the service for records marked YesOrNo.Y, and false asks for those
        // marked N.
        rows=violationService.listViolationDealWith(inspectionTaskId,review? YesOrNo.Y: YesOrNo.N);

        // The sort is set only when there are rows and no sort exists yet, which keeps a sort the
        // user chose. Calling updateSort twice on "date" reverses the first ascending sort under
        // Tapestry's grid sort model, so the rows appear in descending date order.
        if (rows.size()>0 && grid.getSortModel().getSortConstraints().size()==0)
        {
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    public String getAddPage()
    {
        // Returns null when editing is not allowed, and the details page name otherwise.
        return canEdit?"ViolationDealWithDetails":null;
    }
}
