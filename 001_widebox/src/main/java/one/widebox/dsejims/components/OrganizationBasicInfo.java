/*
 * Shows the basic information panel of one organization: each render loads the organization and
 * its grade, and the getters turn their fields into localized labels and CSS classes.
 * getPromptText builds the follow-up prompt from the organization's follow-up status. When no
 * listed status matches, it instead checks whether an inspection task falls in the current
 * three-month inspection period. Actions refresh the organization from the public view and print
 * three reports, each sending the user back to the organization listing when the loaded
 * organization has id 0.
 */
package one.widebox.dsejims.components;

import java.util.Date;

import one.widebox.dsejims.entities.OrganizationGrade;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.pages.OrganizationListing;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;

public class OrganizationBasicInfo extends BaseComponent {

    /**
     * Required and non-null; beginRender and every action load data for this id.
     */
    @Parameter(name = "organizationId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long organizationId;
    @InjectService("printer_A10")
    private ReportPrinter printer_A10;
    @InjectService("printer_A11")
    private ReportPrinter printer_A11;
    @InjectService("printer_C1")
    private ReportPrinter printer_C1;
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private OrganizationService organizationService;
    @Inject
    private OrgWeightService orgWeightService;
    @Inject
    private PvSynchronizeService pvSynchronizeService;

    @Property
    private Organization row;
    @Property
    private OrganizationGrade organizationGrade;

    public String getDetailsLabel() {
        return messages.get("view");
    }

    @BeginRender
    public void beginRender() {
        // row and organizationGrade are filled here, so every getter below assumes beginRender has
        // run in the same render.
        row = organizationService.findOrganization(organizationId);
        organizationGrade = organizationService.findOrganizationGrade(organizationId);
    }

    /**
     * Any non-null follow-up status shows the prompt; getPromptText still handles a null status
     * with the scheduling check.
     */
    public boolean isShowPrompt() {
        if (row.getFollowUpStatus() != null) {
            return true;
        }
        return false;
    }

    /**
     * Checks four follow-up statuses in turn and falls through to the inspection-schedule check
     * for any other status, including null.
     */
    public String getPromptText() {
        FollowUpStatus status = row.getFollowUpStatus();
        if (FollowUpStatus.OVERDUE.equals(status)) {
            return messages.get("overdue-prompt");
        } else if (FollowUpStatus.PENDING.equals(status)) {
            // A missing extended deadline is reported as zero days remaining.
            Date followUpExtDeadline = row.getFollowUpExtDeadline();
            if (followUpExtDeadline == null) {
                return messages.format("pending-prompt", 0);
            }
            // The day count is the number of dates from today to the deadline minus one. If both
            // ends are counted, a deadline of tomorrow gives two dates and so one day.
            int days = CalendarHelper.getDatesBetween(CalendarHelper.today(), followUpExtDeadline).length - 1;
            return messages.format("pending-prompt", days);
        } else if (FollowUpStatus.FOLLOWING.equals(status)) {
            RiskLevel riskLevel = row.getRiskLevel();
            if (riskLevel == null) {
                return "";
            }
            // The inspection count text comes from RISK_LEVEL_MAP for the risk level, with a fixed
            // literal used when the level has no entry.
            String numStr = ApplicationConstants.RISK_LEVEL_MAP.containsKey(riskLevel) ? ApplicationConstants.RISK_LEVEL_MAP.get(riskLevel).getNumStr() : "至少1次";
            int num = row.getFollowUpInspectionTaskNum();
            return messages.format("following-prompt", numStr, num);
        } else if (FollowUpStatus.FAILED.equals(status)) {
            return messages.format("failed-prompt", row.getFollowUpExtDeadlineText());
        }
        // no follow-up: check whether an inspection is scheduled for the current inspection period
        Date today = CalendarHelper.today();
        // One is added to the month before it is used as the key into INSPECTION_MONTH_MAP, whose
        // value is the month the current inspection period begins.
        int currentMonth = CalendarHelper.getMonth(today) + 1;
        Integer beginMonth = ApplicationConstants.INSPECTION_MONTH_MAP.get(currentMonth);
        int year = CalendarHelper.getYear(today);
        // A negative begin month means the period began in the previous year: for example, -1
        // becomes 11 and the year drops by one.
        if (beginMonth < 0) {
            beginMonth += 12;
            year--;
        }
        Date beginDate = CalendarHelper.createDate(year, beginMonth, 1);
        // The period spans three months from its first day, and the number of inspection tasks in
        // it chooses between the scheduled and not-scheduled prompts.
        Date endDate = CalendarHelper.increaseMonths(beginDate, 3);
        int num = inspectionService.countInspectionTask(organizationId, beginDate, endDate);
        return messages.get(num > 0 ? "scheduled-prompt" : "not-scheduled-prompt");
    }

    public String getActiveText() {
        OrganizationActive active = row.getActive();
        return active == null ? "" : messages.get("OrganizationActive." + active);
    }

    public String getActiveCss() {
        return EnumCssHelper.getOrganizationActiveCss(row.getActive());
    }

    public String getGradeTypeText() {
        GradeType type = organizationGrade.getType();
        return type == null ? "" : messages.get("GradeType." + type);
    }

    /**
     * A null allowP4 is shown as N, the same as false; newJoin and trainingTypeRisk below follow
     * the same rule.
     */
    public String getAllowP4Text() {
        Boolean allowP4 = row.getAllowP4();
        return messages.get(Boolean.TRUE.equals(allowP4) ? "YesOrNo.Y" : "YesOrNo.N");
    }

    public String getAllowP4Css() {
        Boolean allowP4 = row.getAllowP4();
        return Boolean.TRUE.equals(allowP4) ? "label label-success" : "label label-default";
    }

    public String getRiskLevelText() {
        RiskLevel riskLevel = row.getRiskLevel();
        return riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
    }

    public String getRiskLevelCss() {
        return EnumCssHelper.getRiskLevelInfoboxCss(row.getRiskLevel());
    }

    public String getFollowUpStatusText() {
        FollowUpStatus status = row.getFollowUpStatus();
        // A null status is shown with the NONE label.
        return messages.get("FollowUpStatus." + (status == null ? FollowUpStatus.NONE : status));
    }

    public String getFollowUpStatusCss() {
        return EnumCssHelper.getFollowUpStatusBoxCss(row.getFollowUpStatus());
    }

    public String getFollowUpDeadlineText() {
        // Without a deadline, the NONE status label is shown in its place.
        return row.getFollowUpDeadline() == null ? messages.get("FollowUpStatus." + FollowUpStatus.NONE) : row.getFollowUpDeadlineText();
    }

    public String getNewJoinText() {
        Boolean newJoin = row.getNewJoin();
        return messages.get("YesOrNo." + (Boolean.TRUE.equals(newJoin) ? "Y" : "N"));
    }

    public String getNewJoinCss() {
        Boolean newJoin = row.getNewJoin();
        return Boolean.TRUE.equals(newJoin) ? "label label-success" : "label label-default";
    }

    public String getWeightText() {
        return StringHelper.toString(row.getWeight());
    }

    public String getLastInspectDateText() {
        // A fixed literal stands in when the organization has no last inspection date.
        return row.getLastInspectDate() == null ? "無" : row.getLastInspectDateText();
    }

    public Integer getInspectNumText() {
        return organizationService.countInspectNumOfCurrentSeason(organizationId);
    }

    public String getTrainingTypeRiskText() {
        Boolean trainingTypeRisk = row.getTrainingTypeRisk();
        return messages.get("YesOrNo." + (Boolean.TRUE.equals(trainingTypeRisk) ? "Y" : "N"));
    }

    public String getTrainingTypeRiskCss() {
        Boolean trainingTypeRisk = row.getTrainingTypeRisk();
        return Boolean.TRUE.equals(trainingTypeRisk) ? "label label-success" : "label label-default";
    }

    /**
     * The set-yes action is offered only while newJoin is not true, including when it is null.
     */
    public boolean isShowSetYes() {
        Boolean newJoin = row.getNewJoin();
        return !Boolean.TRUE.equals(newJoin);
    }

    /**
     * CommitAfter commits the Hibernate transaction after this handler returns, so what the
     * synchronize call changed is saved. The id comes from the event context and shadows the
     * field.
     */
    @CommitAfter
    public void onActionFromSynchronize(Long organizationId) {
        pvSynchronizeService.updateOrganizationFromPublicView(organizationId);
        alertManager.info(messages.get("operation-successfully"));
    }

    /**
     * The organization is reloaded here because row is not persisted and is only filled during
     * render. A loaded id of 0 redirects to OrganizationListing instead of producing the A10
     * report.
     */
    public Object onActionFromDownload() {
        Organization org = organizationService.findOrganization(organizationId);
        if (org.getId() == 0) {
            return OrganizationListing.class;
        }
        ReportCondition condition = new ReportCondition();
        condition.put("organization", org);
        return printer_A10.print(condition);
    }

    /**
     * Same flow as onActionFromDownload, but printed with the A11 printer.
     */
    public Object onActionFromDownload2() {
        Organization org = organizationService.findOrganization(organizationId);
        if (org.getId() == 0) {
            return OrganizationListing.class;
        }
        ReportCondition condition = new ReportCondition();
        condition.put("organization", org);
        return printer_A11.print(condition);
    }

    /**
     * Same flow again, printed with the C1 printer.
     */
    public Object onActionFromDownloadC1() {
        Organization org = organizationService.findOrganization(organizationId);
        if (org.getId() == 0) {
            return OrganizationListing.class;
        }
        ReportCondition condition = new ReportCondition();
        condition.put("organization", org);
        return printer_C1.print(condition);
    }
}
