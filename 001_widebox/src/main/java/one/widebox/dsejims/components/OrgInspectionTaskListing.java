/*
 * Lists one organization's inspection tasks from the last seven days in a grid. It supplies
 * localized status and result labels, flags rows whose schedule differs from their time rule, and
 * offers two printed-report downloads. Rows are loaded before each render and sorted by planned
 * time unless a sort already exists. The row-level getters read the current row, which the grid
 * sets while it iterates.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Restrictions;

public class OrgInspectionTaskListing extends BaseComponent {
    @Parameter(name = "organizationId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long organizationId;

    @InjectService("printer_A1")
    private ReportPrinter printer_A1;

    @Component
    private MyGrid grid;

    @Inject
    private InspectionService inspectionService;

    @Inject
    private Messages messages;

    @Inject
    private BeanModelSource beanModelSource;

    @Property
    private List<InspectionTask> rows;

    @Property
    private InspectionTask row;

    /**
     * Switches off sorting for the inspector name and the three result columns, leaving the other
     * model columns sortable.
     */
    public BeanModel<InspectionTask> getModel() {
        BeanModel<InspectionTask> model = beanModelSource.createDisplayModel(InspectionTask.class, messages);
        model.get("inspectorName").sortable(false);
        model.get("results").sortable(false);
        model.get("resultsReview").sortable(false);
        model.get("resultsFinal").sortable(false);
        return model;
    }

    @BeginRender
    public void beginRender() {
        Date today = CalendarHelper.today();
        // The lower bound is inclusive (ge), so tasks dated from seven days before today onward
        // are listed, with no upper date limit.
        Date begin = CalendarHelper.increaseDays(today, -7);
        rows = inspectionService.listInspectionTask(
                Arrays.asList(Restrictions.eq("organization.id", organizationId),
                        Restrictions.ge("date", begin))
        );
        if (rows.size() > 0 &&
                grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("planTime");
            // The second call toggles the direction set by the first, so planned time opens in
            // descending order.
            grid.getSortModel().updateSort("planTime");
        }
    }


    public String getStatusText() {
        InspectionTaskStatus status = row.getStatus();
        return status == null ? "" : messages.get("InspectionTaskStatus." + status);
    }

    public String getStatusCss() {
        return EnumCssHelper.getInspectionTaskStatusCss(row.getStatus());
    }

    public String getResultsText() {
        return getResultsText(row.getResults());
    }

    /**
     * Treats results as comma-separated codes and turns each non-blank code into its
     * "FollowResults." message. Example: "A,,B" gives the labels for A and B joined by a comma,
     * and the empty middle code is dropped.
     */
    private String getResultsText(String results) {
        if (StringHelper.isBlank(results))
            return "";
        List<String> list = new ArrayList<>();
        for (String str : results.split(",")) {
            if (StringHelper.isNotBlank(str))
                list.add(messages.get("FollowResults." + str));
        }
        return StringUtils.join(list, ",");
    }

    public String getResultsReviewText() {
        return getResultsText(row.getResultsReview());
    }

    public String getResultsFinalText() {
        return getResultsText(row.getResultsFinal());
    }

    /**
     * Link context made of the task id and the name of the section to open.
     */
    public Object[] getContext() {
        return new Object[]{row.getId(), "basicInfo"};
    }

    /**
     * True when the task's schedule departs from its time rule. A task without a rule is never
     * flagged. A task date that differs from the rule's date is flagged at once. Otherwise both
     * rule times on the task must be present, and the row is flagged only if either differs from
     * the rule's begin or end time. Example: same date with begin times 08:00 on both but end
     * times 10:00 and 11:00 gives true.
     */
    public Boolean isShow() {
        TimeRule timeRule = row.getTimeRule();
        if (timeRule == null) {
            return false;
        }
        Date taskDate = row.getDate();
        Date timeRuleDate = timeRule.getDate();
        // A null task date skips this test and falls through to the time comparison.
        if (taskDate != null && !taskDate.equals(timeRuleDate))
            return true;
        String beginTimeRule = row.getBeginTimeRule();
        String endTimeRule = row.getEndTimeRule();
        if (StringHelper.isBlank(beginTimeRule) || StringHelper.isBlank(endTimeRule))
            return false;
        String beginTime = timeRule.getBeginTime();
        String endTime = timeRule.getEndTime();
        if (beginTimeRule.equals(beginTime) && endTimeRule.equals(endTime))
            return false;
        return true;
    }

    public boolean isOtherTask() {
        return InspectionTaskType.OTHER.equals(row.getType());
    }

    /**
     * Prints the task through the A1 report printer with veiw set to true. The second download
     * below differs only in passing false.
     */
    public Object onActionFromDownload(Long id) {
        ReportCondition condition = new ReportCondition();
        condition.put("inspectionTask", inspectionService.findInspectionTask(id));
        condition.put("veiw", true);
        return printer_A1.print(condition);
    }

    public Object onActionFromDownload2(Long id) {
        ReportCondition condition = new ReportCondition();
        condition.put("inspectionTask", inspectionService.findInspectionTask(id));
        condition.put("veiw", false);
        return printer_A1.print(condition);
    }

}
