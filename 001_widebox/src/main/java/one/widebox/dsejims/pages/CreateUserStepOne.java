/*
 * Admin search page for picking a staff member who has no user account yet. The loginId, chiName
 * and staff status filters are kept in the session and feed a Hibernate Criteria that is rebuilt
 * on each render and wrapped in a grid data source. Staff whose id already appears as a User
 * staffId are left out. Search and Clear both return the grid to page one, and Clear also drops
 * the filters.
 */
package one.widebox.dsejims.pages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.User;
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
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("unused")
public class CreateUserStepOne extends AdminPage {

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
   * Session-persisted, so a search survives the paging and sorting requests the grid makes.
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
   * Resets paging so a narrower result does not leave the grid on a page past its end.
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

  @Override
  public void beginRender() {
    super.beginRender();
    source = new StandardGridDataSource<Staff>(Staff.class, getCriteria(), getSortColumnMapping());
    // A default sort is applied only when there are rows and no sort is chosen yet, so a sort the
    // user picked survives re-renders.
    if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
      grid.getSortModel().updateSort("loginId");
    }
  }

  /**
   * Maps grid columns that are not Staff properties to paths through the dept alias made in
   * getCriteria, e.g. departmentCode sorts by dept.code.
   */
  private Map<String, String> getSortColumnMapping() {
    Map<String, String> map = new HashMap<String, String> ();
    map.put("departmentCode", "dept.code");
    map.put("departmentChiName", "dept.name");
    return map;
  }

  private Criteria getCriteria() {
    // createAlias joins the department with an inner join by default, so staff without a dept are
    // not listed.
    Criteria crit = session.createCriteria(Staff.class).createAlias("dept", "dept");
    if (StringHelper.isNotBlank(loginId)) {
      // Case-insensitive substring match: loginId "ab" matches "xAbY".
      crit.add(Restrictions.ilike("loginId", loginId, MatchMode.ANYWHERE));
    }
    if (StringHelper.isNotBlank(chiName)) {
      crit.add(Restrictions.ilike("chiName", chiName, MatchMode.ANYWHERE));
    }
    if (staffStatus != null) {
      crit.add(Restrictions.eq("staffStatus", staffStatus));
    }
    List<String> staffIds = listStaffId();
    // The NOT IN is added only when some users exist, which avoids an empty IN clause.
    if (!staffIds.isEmpty()) {
      crit.add(Restrictions.not(Restrictions.in("id", staffIds)));
    }
    return crit;
  }

  @SuppressWarnings("unchecked")
  private List<String> listStaffId() {
    return dao.listByProjection(User.class, Restrictions.isNotNull("staffId"),
        Order.asc("staffId"), Projections.property("staffId"));
  }

}
