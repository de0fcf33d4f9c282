/*
 * Loads the violation list at render time and supplies a grid display model for it with sorting
 * turned off on every column.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.services.AppService;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class ViolationListing extends BaseComponent {
    @Component
    private MyGrid grid;
    @Inject
    private AppService appService;
    @Inject
    private Messages messages;
    @Inject
    private BeanModelSource beanModelSource;

    @Property
    private List<Violation> rows;
    @Property
    private Violation row;

    @BeginRender
    public void beginRender() {
        // Rows are reloaded on every render rather than kept between requests. The service
        // receives a new empty list as its argument.
        rows = appService.listViolation(new ArrayList<>());
    }

    /**
     * Built on each call from Violation's properties, with this component's messages as labels.
     * Every column is then made unsortable, so the grid keeps the order the service returns.
     */
    public BeanModel<Violation> getModel() {
        BeanModel<Violation> model = beanModelSource.createDisplayModel(Violation.class, messages);
        TapestryHelper.unSortAllColumns(model);
        return model;
    }
}
