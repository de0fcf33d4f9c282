/*
 * Shows every monitoring category in a grid with no search form. Each render reloads the whole
 * list through the DAO, ordered by id and then idx. The display model passes through a helper that
 * turns off column sorting, so the grid keeps the order fetched here.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import one.widebox.dsejims.entities.MonitoringCategory;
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

public class MonitoringCategoryListing extends BaseComponent {

	@Component
	private MyGrid grid;

	@Inject
	private Dao dao;

	@Inject
	private Messages messages;

	@Inject
	private BeanModelSource beanModelSource;

	@Property
	private List<MonitoringCategory> rows;

	@Property
	private MonitoringCategory row;

	@BeginRender
	public void beginRender() {
		// Because id is ordered first, idx only decides the order among rows that share the same
		// id.
		rows = dao.list(MonitoringCategory.class, new ArrayList(), Arrays.asList(Order.asc("id"), Order.asc("idx")));
	}

	public BeanModel<MonitoringCategory> getModel() {
		BeanModel<MonitoringCategory> model = beanModelSource.createDisplayModel(MonitoringCategory.class, messages);
		// Applied to the whole model before the grid receives it, so no column offers a sort that
		// would override the order from beginRender.
		TapestryHelper.unSortAllColumns(model);
		return model;
	}
}
