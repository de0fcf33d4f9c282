/*
 * Searchable and sortable grid of organizations, shown only to admin and supervisor level users.
 * Filters for code, name, type and active state are session-persisted, so they last across
 * requests until Clear resets them. beginRender turns them into a Hibernate Criteria and wraps it
 * in a StandardGridDataSource that the grid pages and sorts.
 */
package one.widebox.dsejims.pages;

import java.util.HashMap;
import java.util.Map;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class SelectOrganization extends AdminPage {

	@Component
	private MyGrid grid;

	@Inject
	private Session session;

	@Inject
	private Messages messages;

	@Property
	private StandardGridDataSource<Organization> source;
	@Property
	private Organization row;

	@Persist
	@Property
	private String ocode;
	@Persist
	@Property
	private String name;
	@Persist
	@Property
	private String typeId;
	@Persist
	@Property
	private OrganizationActive active;

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		ocode = null;
		name = null;
		typeId = null;
		active = null;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (!isAdminLevel() && !isSupervisorLevel()) {
			throw new RedirectException(Home.class);
		}
		// The source is rebuilt on every render, so filter changes from the search form apply at
		// once.
		source = new StandardGridDataSource<>(Organization.class, getCriteria(), getSortColumnMapping());
		if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("ocode");
		}
	}

	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<>();
		// Maps the grid column typeName to the joined type's name, so sorting on that column works
		// through the alias made in getCriteria.
		map.put("typeName", "type.name");
		return map;
	}

	private Criteria getCriteria() {
		// The type alias is always created, serving both the type id filter and the typeName sort;
		// as an inner join it leaves out organizations that have no type.
		Criteria crit = session.createCriteria(Organization.class).createAlias("type", "type");
		if (StringHelper.isNotBlank(ocode)) {
			// Code and name match case-insensitively anywhere in the value, so "ab" finds "xABy";
			// blank filters add no restriction.
			crit.add(Restrictions.ilike("ocode", ocode, MatchMode.ANYWHERE));
		}
		if (StringHelper.isNotBlank(name)) {
			crit.add(Restrictions.ilike("name", name, MatchMode.ANYWHERE));
		}
		if (StringHelper.isNotBlank(typeId)) {
			crit.add(Restrictions.eq("type.id", typeId));
		}
		if (active != null) {
			crit.add(Restrictions.eq("active", active));
		}
		return crit;
	}

	public String getActiveText() {
		OrganizationActive active = row.getActive();
		// The label key is "OrganizationActive." plus the constant name; null shows an empty
		// string.
		return active == null ? "" : messages.get("OrganizationActive." + active);
	}

	public String getActiveCss() {
		return EnumCssHelper.getOrganizationActiveCss(row.getActive());
	}

}
