/*
 * Admin grid of working-time entries filtered by inspector text, a date range and a shift method,
 * all kept in the session. Each render builds a Hibernate Criteria from the current filters and
 * wraps it in a StandardGridDataSource. A column mapping lets the inspector name column sort on
 * the joined inspector. Search returns the grid to page one, Clear also drops every filter, and an
 * autocomplete handler suggests inspectors.
 */
package one.widebox.dsejims.pages;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class WorkingTimeListing extends AdminPage {
    @Component
    private MyGrid grid;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private Session session;

    @Property
    private StandardGridDataSource<WorkingTime> source;

    @Property
    private WorkingTime row;


    @Persist
    @Property
    private String inspectorInfo;

    @Persist
    @Property
    private Date beginTime;

    @Persist
    @Property
    private Date endTime;

    @Persist
    @Property
    private InspectionShiftMethod method;

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        inspectorInfo = null;
        beginTime = null;
        endTime = null;
        method = null;
    }

    public void beginRender() {
        super.beginRender();
        source = new StandardGridDataSource<>(WorkingTime.class, getCriteria(), getSortColumnMapping());
        if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            // With no sort chosen, beginTime is set twice: Tapestry's updateSort toggles the
            // direction when the column is already primary, so the default ends up descending,
            // newest first.
            grid.getSortModel().updateSort("beginTime");
            grid.getSortModel().updateSort("beginTime");
        }
    }

    /**
     * Maps the grid's inspectorName column to the aliased path inspector.name, so sorting goes
     * through the join.
     */
    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<>();
        map.put("inspectorName", "inspector.name");
        return map;
    }


    private Criteria getCriteria() {
        Criteria crit = session.createCriteria(WorkingTime.class)
                .createAlias("inspector", "inspector");
        if (StringHelper.isNotBlank(inspectorInfo)) {
            // Case-insensitive substring match on the inspector's info text.
            crit.add(Restrictions.ilike("inspector.inspectorInfo", inspectorInfo, MatchMode.ANYWHERE));
        }
        if (beginTime != null) {
            crit.add(Restrictions.ge("beginTime", beginTime));
        }
        if (endTime != null) {
            // One day is added and the bound is made exclusive, so for a date-only end at midnight
            // of day D, entries ending any time on D still match.
            Date end = CalendarHelper.increaseDays(endTime, 1);
            crit.add(Restrictions.lt("endTime", end));
        }
        if (method != null) {
            crit.add(Restrictions.eq("method", method));
        }
        return crit;
    }

    public boolean isShowCss() {
        return Boolean.TRUE.equals(row.getInspectorStaff());
    }

    public String getBeginTimeText(){
        return row.getBeginTimeText()+" ~ "+row.getEndTimeShortText();
    }

    public List<String> onProvideCompletionsFromInspectorInfo(String partial) {
        return inspectionService.getCompletionsOfInspector(partial);
    }

}
