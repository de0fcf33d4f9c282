/*
 * Lists mail log entries in a grid, filtered by a persisted query-by-example object and an
 * optional send-time range. Each render creates an empty example if none exists and rebuilds the
 * criteria and data source. When rows exist and no sort is chosen, it sorts on send time, newest
 * first. Search and clear reset the grid to page one, and clear also drops the example and both
 * dates.
 */
package one.widebox.dsejims.components;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import one.widebox.dsejims.entities.MailLog;
import one.widebox.dsejims.entities.examples.MailLogExample;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.dsejims.services.AppService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("unchecked")
public class MailLogListing extends BaseComponent {

	@Component
	private MyGrid grid;

	@Inject
	private Session session;

	@Inject
	private AppService appService;

	@Property
	private MailLog row;

	@Persist
	@Property
	private StandardGridDataSource<MailLog> rows;

	@Persist
	@Property
	private MailLogExample example;

	@Persist
	@Property
	private Date beginDate;

	@Persist
	@Property
	private Date endDate;

	public int getRowCount() {
		return rows.getAvailableRows();
	}

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		example = new MailLogExample();
		beginDate = null;
		endDate = null;
	}

	@BeginRender
	public void beginRender() {
		if (example == null) {
			example = new MailLogExample();
		}
		rows = new StandardGridDataSource<MailLog>(MailLog.class, getCriteria(), getSortColumnMapping());
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			// The second updateSort on the same column switches the sort from ascending to
			// descending.
			grid.getSortModel().updateSort("sendTime");
			grid.getSortModel().updateSort("sendTime");
		}
	}

	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		return map;
	}

	private Criteria getCriteria() {
		Criteria crit = session.createCriteria(MailLog.class).
				add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase());
		// The begin bound is inclusive, comparing sendTime with the chosen date as given.
		if (beginDate != null)
			crit.add(Restrictions.ge("sendTime", beginDate));
		if (endDate != null) {
			// One day is added and compared with le, so an end date of midnight on day D admits
			// entries up to and including midnight on day D+1, which covers all of day D.
			Date date = CalendarHelper.increaseDays(endDate, 1);
			crit.add(Restrictions.le("sendTime", date));
		}

		return crit;
	}

}
