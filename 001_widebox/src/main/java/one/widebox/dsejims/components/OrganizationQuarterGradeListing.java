/*
 * Loads the quarter grades of one organization at the start of each render and exposes them, their
 * count and a bean display model to a grid.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class OrganizationQuarterGradeListing extends BaseComponent {

    @Parameter(name = "organizationId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long organizationId;

    @Inject
    private Messages messages;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private OrganizationService organizationService;

    @Property
    private List<OrganizationQuarterGrade> rows;

    @Property
    private OrganizationQuarterGrade row;

    public int getRowCount(){
        // Only valid after beginRender has filled rows; before that, rows is null.
        return rows.size();
    }

    @BeginRender
    public void beginRender() {
        rows = organizationService.listOrganizationQuarterGradeByOrganizationId(organizationId);
    }

    public BeanModel<OrganizationQuarterGrade> getModel() {
        // A new model is built on every call, with labels resolved through this component's
        // messages, and TapestryHelper.unSortAllColumns is applied to it before it is returned.
        BeanModel<OrganizationQuarterGrade> model = beanModelSource.createDisplayModel(OrganizationQuarterGrade.class, messages);
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

}
