/*
 * Searchable, sortable grid of inspection shifts whose filter values persist in the session. Each
 * render builds a Hibernate Criteria from those filters and wraps it in StandardGridDataSource,
 * together with a mapping from grid column names to joined properties. Search and clear both send
 * the grid back to page one, and clear also empties every filter. Per-row getters supply highlight
 * flags and a task count, and inspector search completions come from InspectionService.
 */
package one.widebox.dsejims.pages;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class InspectionShiftListing extends AdminPage {
    @Component
    private MyGrid grid;
    @Inject
    private Session session;
    @Inject
    private Messages messages;
    @Inject
    private BeanModelSource beanModelSource;
    @Inject
    private InspectionService inspectionService;
    /**
     * Rebuilt on every render, so it always reflects the current filter values.
     */
    @Property
    private StandardGridDataSource<InspectionShift> source;
    @Property
    private InspectionShift row;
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
        // Returning to page one keeps a page number from an earlier, larger result set from
        // pointing past the end of the new one.
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        inspectorInfo = null;
        beginTime = null;
        endTime = null;
        method = null;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        source = new StandardGridDataSource<>(InspectionShift.class, getCriteria(), getSortColumnMapping());
        // With rows present and no user-chosen sort, beginTime is applied twice: the first
        // updateSort sorts ascending and the second toggles it, giving a descending default.
        if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("beginTime");
            grid.getSortModel().updateSort("beginTime");
        }
    }
    /**
     * Maps derived grid column names to the aliased association paths created in getCriteria, so
     * sorting on them becomes SQL ordering on the joined names.
     */
    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<>();
        map.put("inspectorName", "inspector.name");
        map.put("inspector2Name","inspector2.name");
        return map;
    }
    private Criteria getCriteria() {
        // Both aliases use Hibernate's default inner join, so only shifts that have both an
        // inspector and an inspector2 are listed.
        Criteria crit = session.createCriteria(InspectionShift.class)
                .createAlias("inspector","inspector")
                .createAlias("inspector2","inspector2");
        if(StringHelper.isNotBlank(inspectorInfo)){
            // Matches the text case-insensitively anywhere in either inspector's inspectorInfo.
            crit.add(Restrictions.or(
                 Restrictions.ilike("inspector.inspectorInfo",inspectorInfo,MatchMode.ANYWHERE),
                 Restrictions.ilike("inspector2.inspectorInfo",inspectorInfo,MatchMode.ANYWHERE)
            ));
        }
        if (method != null) {
            crit.add(Restrictions.eq("method", method));
        }
        if (beginTime != null) {
            crit.add(Restrictions.ge("beginTime", beginTime));
        }
        if (endTime != null) {
            // The end bound is inclusive of the chosen day: for a midnight endTime of day D,
            // adding one day and using a strict less-than keeps shifts ending any time on D. Note
            // that beginTime filters the beginTime column and endTime the endTime column.
            Date end = CalendarHelper.increaseDays(endTime, 1);
            crit.add(Restrictions.lt("endTime", end));
        }

        return crit;
    }

    public boolean isShowCss(){
        // Boolean.TRUE.equals treats a null staff flag as false.
        return Boolean.TRUE.equals(row.getInspectorStaff());
    }

    public boolean isShowCss2(){
        return Boolean.TRUE.equals(row.getInspector2Staff());
    }

    public int getInspectionTaskNumText(){
        // Runs one count query for each rendered row.
        return inspectionService.countInspectionTaskByShiftId(row.getId());
    }

    /**
     * Autocomplete handler for the inspectorInfo field; the service supplies suggestions for the
     * typed text.
     */
    public List<String> onProvideCompletionsFromInspectorInfo(String partial){
        return inspectionService.getCompletionsOfInspector(partial);
}


}
