/*
 * Second step of creating an inspection shift: a searchable grid of manual working-time entries
 * for one day, from which the user ticks exactly two. Tick state lives in the persisted
 * selectedIds set, which isSelected and setSelected read and change for each grid row. One form
 * carries three submit buttons, each recording in clickButton which was pressed, and validation
 * and onSuccess act only for SAVE. A valid save needs at least one staff inspector and an overlap
 * containing a TIME_LIST entry. It then hands both ids and the date to
 * CreateInspectionShiftStepThree and moves to that page.
 */
package one.widebox.dsejims.pages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.dtos.TimeInterval;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.StringOptionModel;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.ValueEncoder;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.ValueEncoderSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class CreateInspectionShiftStepTwo extends AdminPage {
    @Component
    private Form searchForm;
    @Component
    private MyGrid grid;
    @InjectPage
    private CreateInspectionShiftStepThree createInspectionShiftStepThree;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private Messages messages;
    @Inject
    private Session session;
    @Inject
    private AlertManager alertManager;
    @Inject
    private ValueEncoderSource valueEncoderSource;
    @Property
    private StandardGridDataSource<WorkingTime> source;
    @Property
    private WorkingTime row;
    @Persist
    @Property
    private String inspectorName;
    /**
     * Day to list, set by the step before; getCriteria builds the one-day window from it.
     */
    @Persist
    private Date date;
    @Persist
    @Property
    private Long workingTimeId;
    @Persist
    @Property
    private Long workingTime2Id;
    /**
     * Persisted so ticks survive paging and re-rendering; onSuccess nulls it after a save and
     * beginRender recreates it empty.
     */
    @Persist
    @Property
    private Set<Long> selectedIds;
    @Property
    private boolean selectAll;
    /**
     * Not persisted: the pressed button's selected event sets it in the same submit request in
     * which validation and onSuccess read it.
     */
    private SubmitAction clickButton;

    private static enum SubmitAction {
        SEARCH, CLERA, SAVE
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * New search results start again from the grid's first page.
     */
    public void onSelectedFromSearch() {
        clickButton = SubmitAction.SEARCH;
        grid.setCurrentPage(1);
    }

    /**
     * Clearing the persisted name removes the inspector filter from getCriteria on later renders.
     */
    public void onSelectedFromClear() {
        clickButton = SubmitAction.CLERA;
        grid.setCurrentPage(1);
        inspectorName = null;
    }

    public void onSelectedFromSave() {
        clickButton = SubmitAction.SAVE;
    }

    /**
     * The data source is rebuilt on submit so the grid can match submitted rows during form
     * processing.
     */
    public void onPrepareForSubmit() {
        source = new StandardGridDataSource(WorkingTime.class, getCriteria(), getSortColumnMapping());
    }

    public void onValidateFromSearchForm() {
        if (SubmitAction.SAVE == clickButton) {
            // Exactly two ids are needed; zero, one, or three or more ticks all fail here.
            if (selectedIds.size() != 2) {
                searchForm.recordError(messages.get("select-two-inspector"));
                return;
            }
            // HashSet iteration order, not the order of ticking, decides which id becomes the
            // first inspector; step three's switch action can swap them.
            Iterator<Long> iterator = selectedIds.iterator();
            Long id1 = iterator.next();
            Long id2 = iterator.next();

            WorkingTime time1 = inspectionService.findWorkingTime(id1);
            WorkingTime time2 = inspectionService.findWorkingTime(id2);

            // Fails only when both inspectors are non-staff; one staff inspector is enough.
            if (!time1.getInspectorStaff() && !time2.getInspectorStaff()) {
                searchForm.recordError(messages.get("select-staff"));
                return;

            }

            validate(time1, time2);

            // Setting persisted fields on the injected page stores them for that page, so they are
            // present when it renders after the redirect.
            createInspectionShiftStepThree.setWorkingTimeId(id1);
            createInspectionShiftStepThree.setWorkingTime2Id(id2);

        }
    }

    /**
     * Builds the same option list step three derives from the overlap. An error is recorded when
     * the intervals do not overlap or no TIME_LIST entry lies between the overlap bounds, because
     * step three would then have no time to offer.
     */
    private void validate(WorkingTime time1, WorkingTime time2) {
        TimeInterval interval = new TimeInterval(time1.getBeginTime(), time1.getEndTime());
        TimeInterval interval2 = new TimeInterval(time2.getBeginTime(), time2.getEndTime());
        TimeInterval overlap = interval.overlap(interval2);
        List<OptionModel> options = new ArrayList<OptionModel>();
        if (overlap != null) {
            String beginTimeText = StringHelper.formatShortTimeOnly(overlap.getBeginTime());
            String endTimeText = StringHelper.formatShortTimeOnly(overlap.getEndTime());
            for (String time : ApplicationConstants.TIME_LIST) {
                if (time.compareTo(beginTimeText) >= 0 && time.compareTo(endTimeText) <= 0) {
                    options.add(new StringOptionModel(time));
                }
            }
        }
        if (options.isEmpty()) {
            searchForm.recordError(messages.get("not-interval"));
            return;
        }
    }

    /**
     * Returning the injected page instance makes Tapestry redirect to it; clearing selectedIds
     * first means the next visit here starts with nothing ticked.
     */
    public Object onSuccess() {
        if (SubmitAction.SAVE == clickButton) {
            createInspectionShiftStepThree.setDate(date);
            selectedIds = null;
            return createInspectionShiftStepThree;
        }
        return this;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (selectedIds == null) {
            selectedIds = new HashSet<Long>();
        }
        source = new StandardGridDataSource(WorkingTime.class, getCriteria(), getSortColumnMapping());
        // The default sort is applied only when rows exist and no sort is set yet, so a sort the
        // user chose keeps its order.
        if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            /* sorting twice orders by beginTime descending */
            grid.getSortModel().updateSort("beginTime");
            grid.getSortModel().updateSort("beginTime");
        }
    }

    /**
     * Maps the grid column inspectorName to the aliased inspector property so sorting on it works
     * in the criteria.
     */
    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("inspectorName", "inspector.name");
        return map;
    }

    /**
     * Keeps manual entries lying wholly inside one day from date: begin at or after date, and end
     * at or before date plus one day, both inclusive. For a date at midnight, an entry ending
     * exactly at the next midnight is included. The alias lets sorting and filtering reach
     * inspector columns, and the name filter is a case-insensitive match anywhere in
     * inspectorInfo.
     */
    private Criteria getCriteria() {
        Criteria crit = session.createCriteria(WorkingTime.class).createAlias("inspector", "inspector");
        crit.add(Restrictions.eq("method", InspectionShiftMethod.MANUAL));
        Date end = CalendarHelper.increaseDays(date, 1);
        crit.add(Restrictions.ge("beginTime", date));
        crit.add(Restrictions.le("endTime", end));
        if (StringHelper.isNotBlank(inspectorName)) {
            crit.add(Restrictions.ilike("inspector.inspectorInfo", inspectorName, MatchMode.ANYWHERE));
        }
        return crit;
    }

    public ValueEncoder<WorkingTime> getEncoder() {
        return valueEncoderSource.getValueEncoder(WorkingTime.class);
    }

    public boolean isShowCss() {
        return row.getInspectorStaff();
    }

    public String getDateText() {
        return StringHelper.format(date);
    }

    public String getBeginTimeText() {
        return row.getBeginTimeText() + " - " + row.getEndTimeShortText();
    }

    public boolean isSelected() {
        return selectedIds.contains(row.getId());
    }

    /**
     * row is the current grid row; its id is added or removed only when the ticked state differs
     * from the set.
     */
    public void setSelected(boolean selected) {
        if (selected && !selectedIds.contains(row.getId())) {
            selectedIds.add(row.getId());
        } else if (!selected && selectedIds.contains(row.getId())) {
            selectedIds.remove(row.getId());
        }
    }

    /**
     * The next button appears whenever the current search returns at least one row.
     */
    public boolean isShowNext() {
        if (source.getAvailableRows() > 0) {
            return true;
        }
        return false;
    }

    public List<String> onProvideCompletionsFromInspectorName(String partial) {
        return inspectionService.getCompletionsOfInspector(partial);

    }

    @Override
    public void afterRender() {
        // Loads the select-checkbox module after each render.
        javaScriptSupport.require("select-checkbox");
    }
}
