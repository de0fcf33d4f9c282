/*
 * Lists every Subdistrict in a grid with no filter, reloading through the Dao on each render,
 * sorted by id and then idx. The display model makes all columns unsortable, so the grid keeps
 * that query order.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.entities.Subdistrict;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Order;

public class SubDistrictListing extends BaseComponent {
    @Component
    private MyGrid grid;

    @Inject
    private Messages messages;

    @Inject
    private Dao dao;

    @Inject
    private BeanModelSource beanModelSource;

    @Property
    private List<Subdistrict> rows;

    @Property
    private Subdistrict row;


    @BeginRender
    public void beginRender() {
        // An empty criterion list places no restriction on the rows; the two orders are passed in
        // sequence, id first.
        rows = dao.list(Subdistrict.class, new ArrayList(), Arrays.asList(Order.asc("id"), Order.asc("idx")));
    }

    public BeanModel<Subdistrict> getModel() {
        BeanModel<Subdistrict> model = beanModelSource.createDisplayModel(Subdistrict.class, messages);

        TapestryHelper.unSortAllColumns(model);

        return model;
    }

}
