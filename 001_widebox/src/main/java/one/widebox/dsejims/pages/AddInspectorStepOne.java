/*
 * Search page for choosing staff to turn into inspectors: it lists staff records matching the
 * persisted filters while leaving out anyone whose login id already belongs to an inspector. Each
 * render builds a new criteria from the filters and wraps it in a StandardGridDataSource together
 * with a column mapping for the department columns. The search and clear events move the grid back
 * to its first page, and clear also empties the filters.
 */
package one.widebox.dsejims.pages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.enums.StaffStatus;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class AddInspectorStepOne extends AdminPage {
    @Component
    private MyGrid grid;
    @Inject
    private Session session;
    @Inject
    private Dao dao;
    @Inject
    private Messages messages;

    @Property
    private StandardGridDataSource<Staff> source;
    @Property
    private Staff row;

    /**
     * The filter fields are session-persisted, so the last search is kept across requests until
     * clear resets them.
     */
    @Persist
    @Property
    private String loginId;
    @Persist
    @Property
    private String chiName;
    @Persist
    @Property
    private StaffStatus staffStatus;

    /**
     * The submitted filter values are already bound; only the grid page is reset so results start
     * from the first page.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        loginId = null;
        chiName = null;
        staffStatus = null;
    }

    public void beginRender() {
        super.beginRender();

        // A new data source per render, so its cached row count and its criteria match the current
        // filters.
        source = new StandardGridDataSource<Staff>(Staff.class, getCriteria(), getSortColumnMapping());

        // When there are rows and no sort has been chosen, the grid defaults to sorting by
        // loginId.
        if (source.getAvailableRows() > 0) {
            if (grid.getSortModel().getSortConstraints().size() == 0)
                grid.getSortModel().updateSort("loginId");
        }
    }

    /**
     * Grid columns departmentCode and departmentChiName sort by the "dept" alias created in
     * getCriteria, for example departmentCode becomes dept.code.
     */
    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("departmentCode", "dept.code");
        map.put("departmentChiName", "dept.name");

        return map;
    }

    private Criteria getCriteria() {
        // createAlias joins dept with Hibernate's default inner join, so staff without a
        // department are not listed.
        Criteria crit = session.createCriteria(Staff.class).createAlias("dept", "dept");

        // Case-insensitive substring match; blank input adds no restriction.
        if (StringHelper.isNotBlank(loginId))
            crit.add(Restrictions.ilike("loginId", loginId, MatchMode.ANYWHERE));

        if (StringHelper.isNotBlank(chiName))
            crit.add(Restrictions.ilike("chiName", chiName, MatchMode.ANYWHERE));

        if (staffStatus != null)
            crit.add(Restrictions.eq("staffStatus", staffStatus));

        // Collects the login ids of every inspector and excludes staff with those ids; the
        // restriction is added only when the list is non-empty, which avoids an empty IN list.
        List<Inspector> inspectors = dao.list(Inspector.class);
        List<String> loginIds = new ArrayList<String>();
        for (Inspector inspector : inspectors) {
            loginIds.add(inspector.getLoginId());
        }
        if (loginIds.size() > 0) {
            crit.add(Restrictions.not(Restrictions.in("loginId", loginIds)));
        }

        return crit;

    }
}
