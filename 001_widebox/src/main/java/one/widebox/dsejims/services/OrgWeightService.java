/*
 * Declares operations on organization weights: recording weight change records and their files,
 * follow-up steps, daily weights and monthly analysis, and setting an organization's weight and
 * risk level, as signatures only. Methods marked with Tapestry's @CommitAfter commit their
 * Hibernate transaction when they return, while unmarked ones, such as the Long overload of
 * initOrganizationForV2, leave committing to the caller's transaction.
 */
package one.widebox.dsejims.services;

import java.util.Date;
import java.util.List;

import one.widebox.dsejims.dtos.MonthlyDataAnalysisDto;
import one.widebox.dsejims.entities.FileProcess;
import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.entities.OrgDailyWeight;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.OrgWeightChangeRecordFile;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.immutable.Organization;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;

public interface OrgWeightService {

    FollowUpStep createFollowUpStep(Long organizationId);

    FollowUpStep createFollowUpStepForFileProcess(FileProcess fileProcess);

    FollowUpStep getLastFollowUpStep(Long organizationId);

    @CommitAfter
    void initFollowUpStep(String internal);

    void updateLastFollowUpStepInspectionTaskNumAndStatus(Long inspectionTaskStatus);

    OrgWeightChangeRecord findOrgWeightChangeRecord(Long id);

    OrgWeightChangeRecordFile findOrgWeightChangeRecordFile(Long id);

    @CommitAfter
    void updateOrgWeightFromLatestOrgWeightChangeRecord(Long organizationId, String loginStaff);

    /**
     * Both overloads commit after return; this one takes only a date, the next adds one
     * organization id.
     */
    @CommitAfter
    void calculateOrgDailyWeight(Date date);

    @CommitAfter
    void calculateOrgDailyWeight(Date date, Long organizationId);

    /**
     * Saving a change record comes in several overloads: a ready record, or an organization id
     * with weight and login staff, optionally a RecordType, an inspection task, a trigger rule and
     * next risk level, a questionnaire or a file process; wherever a weight is passed it is an
     * Integer.
     */
    void saveOrgWeightChangeRecord(OrgWeightChangeRecord orgWeightChangeRecord);

    /**
     * Returns the saved record, unlike the void overloads, so callers that need it afterwards
     * should use this form or the RecordType one below.
     */
    OrgWeightChangeRecord saveOrgWeightChangeRecord(Long organizationId, Integer weight, String loginStaff);

    OrgWeightChangeRecord saveOrgWeightChangeRecord(Long organizationId, Integer weight, String loginStaff,
                                                    RecordType recordType);

    /**
     * RecordType comes before weight here, unlike the overload above, and weight and riskLevel are
     * both Integer, so swapping them compiles without error.
     */
    OrgWeightChangeRecord saveOrgWeightChangeRecordForSpecial(Long organizationId, RecordType recordType, Integer weight,
                                                              Integer riskLevel, Date startDate, String remark);

    void saveOrgWeightChangeRecord(Long organizationId, Long inspectionTaskId);

    void saveOrgWeightChangeRecord(Long organizationId, Integer newWeight, Long inspectionTaskId, Integer surpriseRiskLevel,
                                   String inspectionTaskId1, Integer validStatus);

    void saveOrgWeightChangeRecord(Long  organizationId, Integer weight, Integer triggerRule, Integer nextRiskLevel,
                                   Integer type);

    void saveOrgWeightChangeRecordQuestionnaire(Long organizationId, Integer weight, Integer triggerRule, Integer nextRiskLevel,
                                                Long questionnaireId, String loginStaff, String questionnaireName);

    void saveOrgWeightChangeRecordFileProcess(Long organizationId, Integer weight, String remark, Long id);

    void saveOrUpdate(OrgWeightChangeRecordFile orgWeightChangeRecordFile);

    void saveOrUpdateFollowUpStep(FollowUpStep followUpStep);

    FollowUpStep findFollowUpStep(Long id);

    /**
     * Takes Criterion restrictions and returns a single FollowUpStep, while listFollowUpStep
     * returns all matches for the same kind of list.
     */
    FollowUpStep lastFollowUpStep(List<Criterion> criterions);

    OrgWeightChangeRecord getLastOrgWeightChangeRecord(Long organizationId);

    List<OrgWeightChangeRecord> listOrgWeightChangeRecord(Long organizationId);

    List<OrgWeightChangeRecord> listOrgWeightChangeRecord(List<Criterion> criterions);

    List<OrgWeightChangeRecordFile> listOrgWeightChangeRecordFile(Long weightChangeRecordId);

    List<OrgDailyWeight> listOrgDailyWeight(Long organizationId);

    List<OrgDailyWeight> listOrgDailyWeight(Long organizationId, Date startDate, Date endDate);

    List<FollowUpStep> listFollowUpStep(List<Criterion> criterions);

    void deleteOrgWeightChangeRecordFile(Long id);

    List<MonthlyDataAnalysisDto> listMonthlyDataAnalysisDto(Integer startYear, Integer startMonth, Long organizationId);

    @CommitAfter
    void initOrganizationForV2(String loginStaff);

    void initOrganizationForV2(Long organizationId);

    void createInitOrgWeightChangeRecord(Date startTime, Long orgId, Integer weight, String loginStaff);

    /**
     * Takes the start year and month as separate Integers, matching listMonthlyDataAnalysisDto.
     */
    @CommitAfter
    void calculateMonthlyDataAnalysis(Long organizationId, Integer startYear, Integer startMonth, String loginStaff);

    void setOrganizationWeightAndRiskLevel(Organization organization, Integer weight);

    @CommitAfter
    void handleOrganizationSpecialCase(String internal);
}
