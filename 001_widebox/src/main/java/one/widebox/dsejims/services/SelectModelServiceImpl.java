/*
 * Builds the select models that pages use for inspector, organization type, training type and
 * monitoring category choices, each read through the Dao in a fixed order on every call. Inspector
 * and monitoring category options are built from each entity's id and name, so the submitted value
 * is the id. Organization and training types are passed to the model as the entity lists
 * themselves.
 */
package one.widebox.dsejims.services;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.MonitoringCategory;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.foggyland.tapestry5.DefaultOptionModel;
import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Order;

public class SelectModelServiceImpl implements SelectModelService {
	@Inject
	private Dao dao;

	// the value is the id (the pages bind Long inspectorId)
	@Override
	public SelectModel getInspectorModel() {
		List<OptionModel> options = new ArrayList<OptionModel>();
		// Ordered by name so the list reads alphabetically; a new query runs on each call, so
		// newly added inspectors appear at once.
		for (Inspector inspector : dao.list(Inspector.class, Order.asc("name"))) {
			options.add(new DefaultOptionModel(inspector.getId(), inspector.getName()));
		}
		return new DefaultSelectModel(options);
	}

	// the entities are option models themselves (value: id)
	@Override
	public SelectModel getOrganizationTypeModel() {
		return new DefaultSelectModel(dao.list(OrganizationType.class, Order.asc("idx")));
	}

	@Override
	public SelectModel getTrainingTypeModel() {
		// Training types are ordered by id, while the other ordered lists use their idx column.
		return new DefaultSelectModel(dao.list(TrainingType.class, Order.asc("id")));
	}

	@Override
	public SelectModel getMonitoringCategoryModel() {
		List<OptionModel> options = new ArrayList<OptionModel>();
		// Ordered by idx, so the display order follows that column rather than the names.
		for (MonitoringCategory category : dao.list(MonitoringCategory.class, Order.asc("idx"))) {
			options.add(new DefaultOptionModel(category.getId(), category.getName()));
		}
		return new DefaultSelectModel(options);
	}
}
