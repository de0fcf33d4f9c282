/*
 * Inspector page listing the current inspector's working times, filtered by an optional date range
 * kept in the session. Each render builds a Hibernate criteria from the inspector id and the dates
 * and wraps it in a grid data source. Search and clear reset the grid to page one; clear also
 * drops both dates.
 */
package one.widebox.dsejims.pages.inspector;

import java.util.Date;

import one.widebox.dsejims.base.InspectorPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class MyWorkingTimeListing extends InspectorPage {

    @Component
    private MyGrid grid;

    @Inject
    private Session session;

    @Property
    private StandardGridDataSource<WorkingTime> source;

    @Property
    private WorkingTime row;

    @Persist
    @Property
    private Date beginTime;

    @Persist
    @Property
    private Date endTime;

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        beginTime = null;
        endTime = null;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        source = new StandardGridDataSource<>(WorkingTime.class, getCriteria());
        // Only when the grid has no sort yet: the first updateSort sorts by beginTime ascending,
        // and the second call on the same column flips it to descending, so the latest entries
        // come first.
        if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("beginTime");
            grid.getSortModel().updateSort("beginTime");
        }
    }

    private Criteria getCriteria() {
        Criteria crit = session.createCriteria(WorkingTime.class)
                .add(Restrictions.eq("inspector.id", getCurrentInspectorId()));
        if (beginTime != null) {
            // The begin date is inclusive: a row starting exactly at beginTime matches.
            crit.add(Restrictions.ge("beginTime", beginTime));
        }
        if (endTime != null) {
            // The end date counts as a whole day, so it is compared with the day after it; e.g.
            // endTime 5 March keeps rows whose endTime is before 6 March.
            crit.add(Restrictions.lt("endTime", CalendarHelper.increaseDays(endTime, 1)));
        }
        return crit;
    }

    public String getBeginTimeText() {
        // Shows the period as begin text, a tilde, then the short end text.
        return row.getBeginTimeText() + " ~ " + row.getEndTimeShortText();
    }
}
