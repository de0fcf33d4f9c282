/*
 * Search page that lists inspection tasks in a grid, with every filter held in a session-persisted
 * field. The example object carries per-field criteria applied through Hibernate's Example. The
 * other fields add joins and restrictions, including three multi-select lists matched against the
 * comma-separated results, resultsReview and resultsFinal strings. beginRender fills in missing
 * lists and example before building the criteria, because getCriteria reads them without null
 * checks. Row getters turn enum values and result codes into messages and CSS and build the
 * details link, and two download actions print a task report through printer_A1.
 */
package one.widebox.dsejims.pages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.FollowResults;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.examples.InspectionTaskExample;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class InspectionTaskListing extends AdminPage {
    /**
     * Report printer service bound by the id printer_A1; both download actions print through it.
     */
    @InjectService("printer_A1")
    private ReportPrinter printer_A1;
    @Component
    private MyGrid grid;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private Messages messages;
    @Inject
    private Session session;
    @Inject
    private BeanModelSource beanModelSource;
    @Property
    private StandardGridDataSource<InspectionTask> source;
    @Property
    private InspectionTask row;
    /**
     * Query-by-example holder: Example.create skips its null properties, and string properties
     * match case-insensitively anywhere in the value.
     */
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
    @Persist
    @Property
    private boolean selectAll;
    /**
     * Selected result codes for the results column; selecteds2 and selecteds3 do the same for
     * resultsReview and resultsFinal.
     */
    @Persist
    @Property
    private List<FollowResults> selecteds;
    @Persist
    @Property
    private boolean selectAll2;
    @Persist
    @Property
    private List<FollowResults> selecteds2;
    @Persist
    @Property
    private boolean selectAll3;
    @Persist
    @Property
    private List<FollowResults> selecteds3;

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        // Clear builds a fresh example and nulls the lists; beginRender turns the null lists back
        // into empty ones before querying.
        example = new InspectionTaskExample();
        courseNo = null;
        inspectorInfo = null;
        organizationOcode = null;
        organizationName = null;
        beginDate = null;
        endDate = null;
        selectAll = false;
        selecteds = null;
        selectAll2 = false;
        selecteds2 = null;
        selectAll3 = false;
        selecteds3 = null;
    }

    public BeanModel<InspectionTask> getModel() {
        // A new model is built on each call; inspectorName and the three results columns are
        // marked unsortable, so the grid offers no sorting on them.
        BeanModel<InspectionTask> model = beanModelSource.createDisplayModel(InspectionTask.class, messages);
        model.get("inspectorName").sortable(false);
        model.get("results").sortable(false);
        model.get("resultsReview").sortable(false);
        model.get("resultsFinal").sortable(false);
        return model;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        // These defaults must run before getCriteria, which calls isEmpty on each list and passes
        // example straight to Example.create.
        if (selecteds == null) {
            selecteds = new ArrayList<>();
        }
        if (selecteds2 == null) {
            selecteds2 = new ArrayList<>();
        }
        if (selecteds3 == null) {
            selecteds3 = new ArrayList<>();
        }
        if (example == null) {
            example = new InspectionTaskExample();
        }
        source = new StandardGridDataSource<>(InspectionTask.class, getCriteria(), getSortColumnMapping());
        // With rows present and no sort chosen yet, planTime is applied twice: ascending first,
        // then toggled to descending.
        if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("planTime");
            grid.getSortModel().updateSort("planTime");
        }
    }

    /**
     * Translates derived grid column names into paths on the criteria aliases, so sorting on them
     * orders by the joined columns.
     */
    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<>();
        map.put("organizationNo", "organization.ocode");
        map.put("organizationName", "organization.name");
        map.put("organizationWeight", "organization.weight");
        map.put("inspectorName", "inspector.name");
        map.put("inspector2Name","inspector2.name");
        return map;
    }

    private Criteria getCriteria() {
        // organization is left-joined so tasks without an organization still appear, while its
        // ocode and name remain filterable and sortable.
        Criteria crit = session.createCriteria(InspectionTask.class)
                .createAlias("organization", "organization", JoinType.LEFT_OUTER_JOIN)
                .add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase());
        if (StringHelper.isNotBlank(courseNo)) {
            // training is inner-joined only when a course number is entered, so tasks without a
            // training drop out only while that filter is set.
            crit.createAlias("training", "training");
            crit.add(Restrictions.ilike("training.trainingNo", courseNo, MatchMode.ANYWHERE));
        }
        if(StringHelper.isNotBlank(inspectorInfo)){
            // Both inspectors are left-joined, so a task matches when either one's inspectorInfo
            // contains the text, even if the other inspector is missing.
            crit.createAlias("inspector","inspector", JoinType.LEFT_OUTER_JOIN)
                    .createAlias("inspector2","inspector2", JoinType.LEFT_OUTER_JOIN);
            crit.add(Restrictions.or(
                    Restrictions.ilike("inspector.inspectorInfo",inspectorInfo,MatchMode.ANYWHERE),
                    Restrictions.ilike("inspector2.inspectorInfo",inspectorInfo,MatchMode.ANYWHERE)
            ));
        }
        if (StringHelper.isNotBlank(organizationOcode)) {
            crit.add(Restrictions.ilike("organization.ocode", organizationOcode, MatchMode.ANYWHERE));
        }
        if (StringHelper.isNotBlank(organizationName)) {
            crit.add(Restrictions.ilike("organization.name", organizationName, MatchMode.ANYWHERE));
        }
        if (beginDate != null) {
            crit.add(Restrictions.ge("date", beginDate));
        }
        if (endDate != null) {
            // Inclusive end day: for a midnight endDate of day D, the bound becomes the start of
            // D+1 with a strict less-than, so tasks dated any time on D are kept.
            Date end = CalendarHelper.increaseDays(endDate, 1);
            crit.add(Restrictions.lt("date", end));
        }
        // Choices within one list are OR-ed, and the three lists are AND-ed with each other and
        // with the other filters. Each choice is a case-insensitive contains match of the enum's
        // toString within the comma-separated column, so picking codes A and B keeps rows whose
        // results include either of them.
        if (!selecteds.isEmpty()) {
            Disjunction disjunction = Restrictions.disjunction();
            for (FollowResults i : selecteds) {
                String s = i.toString();
                disjunction.add(Restrictions.ilike("results",s,MatchMode.ANYWHERE));
            }
            crit.add(disjunction);
        }
        if (!selecteds2.isEmpty()) {
            Disjunction disjunction = Restrictions.disjunction();
            for (FollowResults i : selecteds2) {
                String s = i.toString();
                disjunction.add(Restrictions.ilike("resultsReview",s,MatchMode.ANYWHERE));
            }
            crit.add(disjunction);
        }
        if (!selecteds3.isEmpty()) {
            Disjunction disjunction = Restrictions.disjunction();
            for (FollowResults i : selecteds3) {
                String s = i.toString();
                disjunction.add(Restrictions.ilike("resultsFinal",s,MatchMode.ANYWHERE));
            }
            crit.add(disjunction);
        }
        return crit;
    }

    public String getStatusText() {
        InspectionTaskStatus status = row.getStatus();
        // A null status renders as empty; otherwise the enum name is appended to form the message
        // key.
        return status == null ? "" : messages.get("InspectionTaskStatus." + status);
    }

    public String getStatusCss() {
        return EnumCssHelper.getInspectionTaskStatusCss(row.getStatus());
    }

    public String getResultsText() {
        return getResultsText(row.getResults());
    }

    /**
     * Splits a comma-separated list of result codes and replaces each with its FollowResults
     * message, dropping blank entries. For example, "X,,Y" becomes the two translated labels
     * joined by a single comma.
     */
    private String getResultsText(String results) {
        if (StringHelper.isBlank(results)) {
            return "";
        }

        List<String> list = new ArrayList<>();
        for (String str : results.split(",")) {
            if(StringHelper.isNotBlank(str)){
                list.add(messages.get("FollowResults." + str));
            }
        }
        return StringUtils.join(list, ",");
    }

    public String getResultsReviewText(){
        return getResultsText(row.getResultsReview());
    }

    public String getResultsFinalText(){
        return getResultsText(row.getResultsFinal());
    }

    public List<String> onProvideCompletionsFromInspectorInfo(String partial){
        return inspectionService.getCompletionsOfInspector(partial);
    }

    public Object[] getContext() {
        // Details link context: the task id plus the basicInfo subtab, the two values
        // InspectionTaskDetails.onActivate reads.
        return new Object[]{row.getId(),InspectionTaskDetails.DEFAULT_SUBTAB};
    }

    /**
     * Flags tasks whose schedule differs from their time rule. No rule gives false, and a non-null
     * date that differs from the rule's date gives true. Otherwise blank task times give false,
     * and the result is true unless both begin and end strings equal the rule's. For example, rule
     * 09:00-12:00 against task 09:00-13:00 gives true.
     */
    public Boolean isShow(){
        TimeRule timeRule = row.getTimeRule();
        if(timeRule == null){
            return false;
        }
        Date taskDate = row.getDate();
        Date timeRuleDate = timeRule.getDate();
        // A null task date skips this comparison; Date.equals compares exact millisecond values,
        // so a different time of day on the same day counts as different.
        if(taskDate != null && !taskDate.equals(timeRuleDate)){
            return true;
        }
        String beginTimeRule = row.getBeginTimeRule();
        String endTimeRule = row.getEndTimeRule();
        if(StringHelper.isBlank(beginTimeRule) || StringHelper.isBlank(endTimeRule)){
            return false;
        }

        String beginTime = timeRule.getBeginTime();
        String endTime = timeRule.getEndTime();
        if(beginTimeRule.equals(beginTime) && endTimeRule.equals(endTime)){
            return false;
        }
        return true;
    }

    public boolean isOtherTask(){
        return InspectionTaskType.OTHER.equals(row.getType());
    }

    public Object onActionFromDownload(Long id) {
        ReportCondition condition = new ReportCondition();
        condition.put("inspectionTask", inspectionService.findInspectionTask(id));
        // The veiw key is true here and false in onActionFromDownload2; otherwise both actions
        // build the same condition and return the printer's result as the response.
        condition.put("veiw",true);
        return printer_A1.print(condition);
    }


    public Object onActionFromDownload2(Long id) {
        ReportCondition condition = new ReportCondition();
        condition.put("inspectionTask", inspectionService.findInspectionTask(id));
        condition.put("veiw",false);
        return printer_A1.print(condition);
    }

    public String getRiskLevelCss(){
        // The CSS class comes from the organization's risk level on this row, which may be null.
        return EnumCssHelper.getRiskLevelCss(row.getOrganizationRiskLevel());
    }

    public String getRiskLevelText(){
        RiskLevel riskLevel = row.getOrganizationRiskLevel();
       // A null risk level renders as empty text instead of a message lookup.
       return riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
    }
}
