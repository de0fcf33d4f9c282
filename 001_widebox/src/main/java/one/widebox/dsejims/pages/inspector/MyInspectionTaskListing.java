/*
 * Lists the inspection tasks in which the current inspector is the first or second inspector, in a
 * MyGrid fed by a StandardGridDataSource over a Hibernate Criteria. The search fields and the
 * example are persisted in the session, so getCriteria, which is rebuilt at every render, applies
 * whatever filters were last submitted. Search only resets the grid to page 1, while Clear also
 * empties every filter. Inspectors whose staff flag is not true see only tasks planned up to one
 * hour ahead.
 */
package one.widebox.dsejims.pages.inspector;

import static one.widebox.dsejims.internal.StringHelper.isNotBlank;
import static org.hibernate.criterion.Restrictions.eq;
import static org.hibernate.criterion.Restrictions.ge;
import static org.hibernate.criterion.Restrictions.ilike;
import static org.hibernate.criterion.Restrictions.le;
import static org.hibernate.criterion.Restrictions.or;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.base.InspectorPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.examples.InspectionTaskExample;
import one.widebox.dsejims.internal.EnumCssHelper;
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
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class MyInspectionTaskListing extends InspectorPage {

    @Component
    private MyGrid grid;

    @Inject
    private InspectionService inspectionService;

    @Inject
    private Messages messages;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private Session session;

    @Property
    private StandardGridDataSource<InspectionTask> source;

    @Property
    private InspectionTask row;

    @Persist
    @Property
    private InspectionTaskExample example;

    @Persist
    @Property
    private String courseNo;

    @Persist
    @Property
    private String inspectorInfo;

    @Persist
    @Property
    private String organizationOcode;

    @Persist
    @Property
    private String organizationName;

    @Persist
    @Property
    private Date beginDate;

    @Persist
    @Property
    private Date endDate;


    /**
     * The filter fields are already bound to persisted properties when the form submits, so only
     * the page needs resetting.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        example = new InspectionTaskExample();

        this.organizationOcode = null;
        this.organizationName = null;
        this.inspectorInfo = null;
        this.courseNo = null;
        this.beginDate = null;
        this.endDate = null;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        // The example is persisted in the session and is null on the first visit, and
        // Example.create in getCriteria needs an instance.
        if (example == null) {
            example = new InspectionTaskExample();
        }

        source = new StandardGridDataSource<>(InspectionTask.class, getCriteria(), getSortColumnMapping());
        if (source.getAvailableRows() > 0) {
            // The default is set only when the user has not chosen a column, so a sort the user
            // picked survives re-renders.
            if (grid.getSortModel().getSortConstraints().size() == 0) {
                // Toggled twice so the default sort on planTime is descending
                grid.getSortModel().updateSort("planTime");
                grid.getSortModel().updateSort("planTime");
            }
        }
    }

    /**
     * Maps grid column ids to the alias paths that getCriteria creates; for example, sorting the
     * organizationName column orders by organization.name.
     */
    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<>();
        map.put("organizationNo", "organization.ocode");
        map.put("organizationName", "organization.name");
        map.put("inspectorName", "inspector.name");
        map.put("inspector2Name", "inspector2.name");
        return map;
    }

    private Criteria getCriteria() {
        // The inner joins on organization and inspector drop tasks that lack either one, while
        // inspector2 uses a left join so tasks without a second inspector stay listed. Example
        // matching compares the example's properties case-insensitively, with strings matched
        // anywhere in the value.
        Criteria crit = session.createCriteria(InspectionTask.class)
                .createAlias("organization", "organization")
                .createAlias("inspector", "inspector")
                .createAlias("inspector2", "inspector2", Criteria.LEFT_JOIN)
                .add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase());

        crit.add(or(eq("inspector.id", getCurrentInspectorId()), eq("inspector2.id", getCurrentInspectorId())));
        // The training alias is created only when filtering by course number, and because it is an
        // inner join it then leaves out tasks that have no training.
        if (isNotBlank(courseNo)) {
            crit.createAlias("training", "training");
            crit.add(ilike("training.trainingNo", courseNo, MatchMode.ANYWHERE));
        }
        if (isNotBlank(inspectorInfo)) {
            crit.add(or(ilike("inspector.inspectorInfo", inspectorInfo, MatchMode.ANYWHERE), ilike("inspector2.inspectorInfo", inspectorInfo, MatchMode.ANYWHERE)));
        }
        if (isNotBlank(organizationOcode)) {
            crit.add(ilike("organization.ocode", organizationOcode, MatchMode.ANYWHERE));
        }
        if (isNotBlank(organizationName)) {
            crit.add(ilike("organization.name", organizationName, MatchMode.ANYWHERE));
        }
        if (beginDate != null) {
            crit.add(ge("date", beginDate));
        }
        if (endDate != null) {
            // The end date is made inclusive by comparing strictly below the following day: an end
            // date of the 10th admits any date before the 11th.
            Date end = CalendarHelper.increaseDays(this.endDate, 1);
            crit.add(Restrictions.lt("date", end));
        }

        Inspector inspector = inspectionService.findInspectorByLoginId(getCurrentUserId());
        boolean isStaff = Boolean.TRUE.equals(inspector.getStaff());
        // A missing or false staff flag counts as non-staff. For such inspectors, a task planned
        // at 15:00 appears only from 14:00 onward.
        if (!isStaff) {
            Date now = new Date();
            Date oneHourLater = CalendarHelper.increaseHours(now, 1);
            crit.add(le("planTime", oneHourLater));
        }
        return crit;
    }

    public String getStatusText() {
        InspectionTaskStatus status = row.getStatus();
        // The message key is built from the enum name, for example InspectionTaskStatus.PENDING;
        // rows without a status show an empty string.
        return status == null ? "" : messages.get(new StringBuilder("InspectionTaskStatus.").append(status).toString());
    }

    public String getStatusCss() {
        return EnumCssHelper.getInspectionTaskStatusCss(row.getStatus());
    }


    /**
     * Autocomplete handler for the inspectorInfo field; the suggestions for the typed text come
     * from the service.
     */
    public List<String> onProvideCompletionsFromInspectorInfo(String partial) {
        return inspectionService.getCompletionsOfInspector(partial);
    }

}
