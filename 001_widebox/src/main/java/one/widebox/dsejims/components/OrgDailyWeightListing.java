/*
 * Lists every daily weight record of one organization in a grid, with risk level shown as a CSS
 * class and a localized label. The records are loaded before each render, and the grid is sorted
 * by date when it has rows and no sort has been chosen yet. The display model allows sorting on
 * the date column only.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.OrgDailyWeight;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class OrgDailyWeightListing extends BaseComponent {
    @Parameter(name = "organizationId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long organizationId;

    @Component
    private MyGrid grid;

    @Inject
    private Messages messages;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private OrgWeightService orgWeightService;

    @Property
    private List<OrgDailyWeight> rows;

    @Property
    private OrgDailyWeight row;

    @BeginRender
    public void beginRender() {
        rows = orgWeightService.listOrgDailyWeight(organizationId);
        // A sort the user already picked is kept, because the default is applied only while no
        // sort constraint exists.
        if (rows.size() > 0 &&
                grid.getSortModel().getSortConstraints().size() == 0) {
            // The second updateSort on the same column toggles the direction set by the first, so
            // the grid opens descending under Tapestry's sort model.
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    /**
     * Clears sorting on every column first, then enables it only for date, the column the default
     * sort uses.
     */
    public BeanModel<OrgDailyWeight> getModel() {
        BeanModel<OrgDailyWeight> model = beanModelSource.createDisplayModel(OrgDailyWeight.class, messages);
        TapestryHelper.unSortAllColumns(model);
        model.get("date").sortable(true);
        return model;
    }

    public String getRiskLevelCss() {
        return EnumCssHelper.getRiskLevelCss(row.getRiskLevel());
    }

    /**
     * Looks up "RiskLevel." plus the enum constant name in the message catalog, and a null level
     * gives an empty label.
     */
    public String getRiskLevelText() {
        RiskLevel riskLevel = row.getRiskLevel();
        return riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
    }

}
