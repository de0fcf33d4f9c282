/*
 * Lists nineteen operations, and each one takes no arguments, returns nothing and is marked
 * @CommitAfter. Every call therefore commits its own Hibernate transaction when it returns. Any
 * dates, scopes or selections these operations use come from the implementation rather than from
 * the caller.
 */
package one.widebox.dsejims.services;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;

public interface QuartzService {
    /**
     * 計算機構儀錶分.
     */
    @CommitAfter
    void calculateOrganizationWeight();

    /**
     * Takes no year, month or subdistrict range, unlike the
     * createOrCalculateOrganizationQuarterGrade overloads in OrganizationService.
     */
    @CommitAfter
    void calculateOrganizationQuarterGrade();

    // 取消系統當日前的未結巡查任務
    @CommitAfter
    void cancelPendingInspectionTaskBeforeToday();

    @CommitAfter
    void handleNewOrganization();

    // 為翌日巡查指派班次
    @CommitAfter
    void autoAssignShiftForTomorrow();

    // 設置過期的巡查人員登入狀態為不可用
    @CommitAfter
    void invalidateExpiredInspectorClientSession();

    // 刪除過期的巡查人員登入資料
    @CommitAfter
    void deleteOutdatedInspectorClientSession();

    // 刪除過期的批次列印資料
    @CommitAfter
    void deleteOutdatedBatchReport();

    // 計算昨日機構排位分
    @CommitAfter
    void calculateOrgDailyWeightOfYesterday();

    /**
     * 計算今日的風險培訓率。
     */
    @CommitAfter
    void calculateRiskTraining();

    @CommitAfter
    void calculateOrgWithRiskTrainingType();

    @CommitAfter
    void createQuestionnaireAnswerOfToday();

    @CommitAfter
    void calculateMonthlyDataAnalysis();

    // 機構上次巡查日期
    @CommitAfter
    void calculateOrgLastInspectDate();

    /**
     * 設定跟進狀況為逾期，前提為跟進狀況為進行中但跟進項目截止日期已過
     */
    @CommitAfter
    void setFollowUpStatusAsOverdue();

    /**
     * 更新機構所有未關閉的跟進中的最後跟進階段的巡查任務數和跟進狀況
     */
    @CommitAfter
    void updateLastFollowUpStepInspectionTaskNumAndStatus();

    @CommitAfter
    void calculateSeasonInspectNum();

    @CommitAfter
    void sendInspectionTaskNotice();

    @CommitAfter
    void updateInspectionTask();
}
