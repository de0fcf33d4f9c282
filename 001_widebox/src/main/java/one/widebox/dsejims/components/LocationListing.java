/*
 * Lists organization locations in a grid, filtered by four persisted search fields. On every
 * render it builds a Hibernate criteria that joins each location's organization. For each
 * non-blank field it adds a case-insensitive substring match, then wraps the criteria in a grid
 * data source with a sort-column map. The search and clear events only move the grid back to page
 * one, and clear also empties the fields, so the filters are applied by the next render. When rows
 * exist and no sort is chosen, the grid sorts by organization code.
 */
package one.widebox.dsejims.components;

import java.util.HashMap;
import java.util.Map;

import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * Location Listing
 *
 */
@SuppressWarnings("unchecked")
public class LocationListing extends BaseComponent {
	@Component
	private MyGrid grid;

	@Inject
	private Session session;

	@Inject
	private Messages messages;

	@Inject
	private BeanModelSource beanModelSource;

	@Property
	private StandardGridDataSource<OrganizationLocation> source;

	@Property
	private OrganizationLocation row;

	@Persist
	@Property
	private String organizationOcode;

	@Persist
	@Property
	private String organizationName;

	@Persist
	@Property
	private String name;

	@Persist
	@Property
	private String addr;

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		// Nulling the persisted fields makes getCriteria skip all four restrictions on the next
		// render, so the grid shows every location.
		organizationOcode = null;
		organizationName = null;
		name = null;
		addr = null;
	}

	@BeginRender
	public void beginRender() {
		// The source is not persisted, so it is rebuilt here on each render from the current
		// persisted filter values.
		source = new StandardGridDataSource<OrganizationLocation>(OrganizationLocation.class, getCriteria(), getSortColumnMapping());
		if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("organizationOcode");
		}
	}

	private Criteria getCriteria() {
		// The alias lets both the restrictions below and the sort mapping refer to paths such as
		// organization.ocode and organization.name.
		Criteria crit = session.createCriteria(OrganizationLocation.class)
				.createAlias("organization", "organization");
		if (StringHelper.isNotBlank(organizationOcode))
			crit.add(Restrictions.ilike("organization.ocode", organizationOcode, MatchMode.ANYWHERE));
		if (StringHelper.isNotBlank(organizationName))
			crit.add(Restrictions.ilike("organization.name", organizationName, MatchMode.ANYWHERE));
		if (StringHelper.isNotBlank(name))
			crit.add(Restrictions.ilike("name", name, MatchMode.ANYWHERE));
		if (StringHelper.isNotBlank(addr)) {
			crit.add(Restrictions.ilike("addr", addr, MatchMode.ANYWHERE));
		}
		return crit;
	}

	public BeanModel<OrganizationLocation> getModel() {
		BeanModel<OrganizationLocation> model = beanModelSource.createDisplayModel(OrganizationLocation.class, messages);
		// These three display columns get no sort links in the grid, while the remaining columns
		// stay sortable.
		model.get("parishName").sortable(false);
		model.get("districtName").sortable(false);
		model.get("subdistrictName").sortable(false);

		return model;
	}

	/**
	 * Translates grid column names into criteria property paths; sorting the organizationOcode
	 * column, for example, orders by organization.ocode through the alias created in getCriteria.
	 */
	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("organizationOcode", "organization.ocode");
		map.put("organizationName", "organization.name");
		map.put("subdistrictId", "subdistrict.id");
		return map;
	}
}
