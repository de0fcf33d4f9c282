/*
 * Shows schedule job records in a grid, newest operateTime first, narrowed by four search fields.
 * The filters are @Persist fields, so values entered in the search form stay in effect across
 * requests until Clear resets them. The Search and Clear handlers only change state; the query
 * itself runs in beginRender through getCriterions on every render. Both handlers send the grid
 * back to page 1, so a smaller result set is never opened on a page past its end.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.ScheduleJobRecord;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ScheduleJobRecordListing extends BaseComponent {
    @Component
    private MyGrid grid;

    @Inject
    private Dao dao;

    @Inject
    private Messages messages;

    @Inject
    private BeanModelSource beanModelSource;

    @Property
    private List<ScheduleJobRecord> rows;

    @Property
    private ScheduleJobRecord row;

    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    @Persist
    @Property
    private String operateUser;
    @Persist
    @Property
    private String category;


    /**
     * Reads the list loaded by beginRender, so it only has a value during or after that render
     * phase; before it, rows is null.
     */
    public int getRowCount() {
        return rows.size();
    }

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        this.beginDate = null;
        this.endDate = null;
        this.operateUser = null;
        this.category = null;
    }

    @BeginRender
    public void beginRender() {
        rows = dao.list(ScheduleJobRecord.class, getCriterions(), Order.desc("operateTime"));
    }

    /**
     * Builds one restriction per non-null filter; when every filter is null the list is empty and
     * no record is excluded.
     */
    public List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        if (beginDate != null) {
            crits.add(Restrictions.ge("operateTime", beginDate));
        }
        if (endDate != null) {
            // The inclusive upper bound is the end date moved on by increaseDays(…, 1), so an end
            // date of 10 March 00:00 still admits records stamped later that day, up to 11 March
            // 00:00.
            Date date = CalendarHelper.increaseDays(endDate, 1);
            crits.add(Restrictions.le("operateTime", date));
        }
        if (operateUser != null) {
            // Case-insensitive substring match: "adm" matches both "Admin" and "sysadmin".
            crits.add(Restrictions.ilike("operateUser", operateUser, MatchMode.ANYWHERE));
        }
        if (category != null) {
            crits.add(Restrictions.ilike("category", category, MatchMode.ANYWHERE));
        }
        return crits;
    }


    /**
     * Every column is made unsortable, so the grid keeps the operateTime-descending order from the
     * query.
     */
    public BeanModel<ScheduleJobRecord> getModel() {
        BeanModel<ScheduleJobRecord> model = beanModelSource.createDisplayModel(ScheduleJobRecord.class, messages);

        TapestryHelper.unSortAllColumns(model);

        return model;
    }
}
