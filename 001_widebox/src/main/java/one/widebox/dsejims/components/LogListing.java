/*
 * Lists log entries in a grid, filtered by a persisted query-by-example object plus an optional
 * time range. On each render a missing example is replaced by an empty one, and the criteria is
 * rebuilt and wrapped in a data source. When rows exist and no sort is chosen, a default sort on
 * time is applied. The begin and end date fields are converted to and from text through the
 * injected date-time translator.
 */
package one.widebox.dsejims.components;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import one.widebox.dsejims.entities.Log;
import one.widebox.dsejims.entities.examples.LogExample;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.dsejims.services.AppService;

import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("unchecked")
public class LogListing extends BaseComponent {

	@Component
	private MyGrid grid;

	@Inject
	private Session session;

	@Inject
	private AppService appService;

	@Persist
	@Property
	private StandardGridDataSource<Log> rows;

	@Property
	private Log row;

	@Persist
	@Property
	private LogExample example;

	@Persist
	@Property
	private Date beginDate;

	@Persist
	@Property
	private Date endDate;

	@InjectService("dateTimeTranslator")
	private FieldTranslator<Date> dateTimeTranslator;

	/**
	 * Reads the data source that beginRender has just built, so the count reflects the current
	 * filters.
	 */
	public int getRowCount() {
		return rows.getAvailableRows();
	}

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		// A fresh example carries no values, so the example restriction filters nothing until the
		// form fills it again.
		example = new LogExample();
		beginDate = null;
		endDate = null;
	}

	@BeginRender
	public void beginRender() {
		if (example == null) {
			example = new LogExample();
		}
		rows = new StandardGridDataSource<Log>(Log.class, getCriteria(), getSortColumnMapping());
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			// Calling updateSort twice on the same column makes the second call switch it from
			// ascending to descending, so the newest entries come first.
			grid.getSortModel().updateSort("time");
			grid.getSortModel().updateSort("time");
		}
	}

	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		return map;
	}

	private Criteria getCriteria() {
		Criteria crit = session.createCriteria(Log.class).
				add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase());
		if (beginDate != null)
			crit.add(Restrictions.ge("time", beginDate));
		// Begin is inclusive (ge) and end is exclusive (lt), so the range covers times from
		// beginDate up to but not including endDate.
		if (endDate != null)
			crit.add(Restrictions.lt("time", endDate));

		return crit;
	}

	/**
	 * These four handlers are Tapestry translator events for the beginDate and endDate fields, so
	 * both dates are shown and parsed with the date-time translator.
	 */
	public String onToClientFromBeginDate() {
		return dateTimeTranslator.toClient(beginDate);
	}

	public Date onParseClientFromBeginDate(String input) throws ValidationException {
		return dateTimeTranslator.parse(input);
	}

	public String onToClientFromEndDate() {
		return dateTimeTranslator.toClient(endDate);
	}

	public Date onParseClientFromEndDate(String input) throws ValidationException {
		return dateTimeTranslator.parse(input);
	}
}
