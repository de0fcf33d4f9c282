/*
 * Maps status and risk enums, and one Boolean, to CSS class strings for badges and info boxes.
 * Each method calls equals on a constant, so a null argument never throws and falls through to the
 * last return as the default. Label methods return a two-class string starting with "label", while
 * the infobox and box methods return a single "bg-" class.
 */
package one.widebox.dsejims.internal;

import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.QuestionnaireStatus;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.UserStatus;

public class EnumCssHelper {

    /**
     * FINISHED, CANCELLED and INSPECTED get their own classes; any other status, including null,
     * gets the default label.
     */
    public static String getInspectionTaskStatusCss(InspectionTaskStatus status){
        if(InspectionTaskStatus.FINISHED.equals(status))
            return "label label-success";
        if(InspectionTaskStatus.CANCELLED.equals(status))
            return "label label-warning";
        if(InspectionTaskStatus.INSPECTED.equals(status))
            return "label label-info";
        return "label label-default";
    }

    /**
     * Only NORMAL is shown as success; every other violation status and null show as danger.
     */
    public static String getOrganizationViolationStatusCss(OrganizationViolationStatus status){
        if(OrganizationViolationStatus.NORMAL.equals(status))
            return "label label-success";
        return "label label-danger";
    }

    /**
     * Same mapping as getUserStatusCss: NORMAL is success, anything else including null is danger.
     */
    public static String getInpectorStatusCss(UserStatus status){
        if(UserStatus.NORMAL.equals(status))
            return "label label-success";
        return "label label-danger";
    }

    public static String getUserStatusCss(UserStatus status){
        if(UserStatus.NORMAL.equals(status))
            return "label label-success";
        return "label label-danger";
    }

    /**
     * Boolean.TRUE.equals treats false and null alike, both giving the default label.
     */
    public static String getInspectionTaskLiveRecordCss(Boolean answer){
        if(Boolean.TRUE.equals(answer))
            return "label label-success";
        return "label label-default";
    }

    /**
     * Y and N map to success and default; null, or any other constant the enum has, shows as
     * danger.
     */
    public static String getOrganizationActiveCss(OrganizationActive active){
        if(OrganizationActive.Y.equals(active))
            return "label label-success";
        if(OrganizationActive.N.equals(active))
            return "label label-default";
        return "label label-danger";
    }

    /**
     * VALID is success and INVALID is default; null or any other value falls through to danger.
     */
    public static String getQuestionnaireStatusCss(QuestionnaireStatus active){
        if(QuestionnaireStatus.VALID.equals(active))
            return "label label-success";
        if(QuestionnaireStatus.INVALID.equals(active))
            return "label label-default";
        return "label label-danger";
    }

    /**
     * Checks from most to least severe; LOW and null both end at label-low, so a class is always
     * returned.
     */
    public static String getRiskLevelCss(RiskLevel riskLevel){
        if(RiskLevel.CRITICAL.equals(riskLevel))
            return "label label-critical";
        if(RiskLevel.HIGH.equals(riskLevel))
            return "label label-high";
        if(RiskLevel.MEDIUM.equals(riskLevel))
            return "label label-medium";
        return "label label-low";
    }

    /**
     * Same severity order as getRiskLevelCss, returning a single bg- class.
     */
    public static String getRiskLevelInfoboxCss(RiskLevel riskLevel){
        if(RiskLevel.CRITICAL.equals(riskLevel))
            return "bg-critical";
        if(RiskLevel.HIGH.equals(riskLevel))
            return "bg-high";
        if(RiskLevel.MEDIUM.equals(riskLevel))
            return "bg-medium";
        return "bg-low";
    }
    /**
     * Four statuses get their own label class; any other status, or null, gets label-none.
     */
    public static String getFollowUpStatusCss(FollowUpStatus status){
        if(FollowUpStatus.OVERDUE.equals(status))
            return "label label-overdue";
        if(FollowUpStatus.PENDING.equals(status))
            return "label label-pending";
        if(FollowUpStatus.FOLLOWING.equals(status))
            return "label label-following";
        if(FollowUpStatus.FAILED.equals(status))
            return "label label-failed";

        return "label label-none";
    }

    /**
     * Same order as getFollowUpStatusCss; unlisted or null statuses give bg-none.
     */
    public static String getFollowUpStatusBoxCss(FollowUpStatus status){
        if(FollowUpStatus.OVERDUE.equals(status))
            return "bg-overdue";
        if(FollowUpStatus.PENDING.equals(status))
            return "bg-pending";
        if(FollowUpStatus.FOLLOWING.equals(status))
            return "bg-following";
        if(FollowUpStatus.FAILED.equals(status))
            return "bg-failed";
        return "bg-none";
    }


}
