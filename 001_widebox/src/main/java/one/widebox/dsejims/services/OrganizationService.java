/*
 * Declares the organization-side service: saving, finding, listing and deleting organizations,
 * locations, grades, quarter grades, monthly weights, special cases, other follow-ups and file
 * processes with their file records. Quarter grades can be loaded from a spreadsheet.
 * parseQuarterGrade yields QuarterGradeDto rows, and saveOrUpdateQuarterGradeDto stores such rows
 * under a file name. Weight and quarter-grade recalculation come in overloads that narrow the
 * scope by organization ids, subdistrict range, year and month. Only the methods marked
 * @CommitAfter commit on return by themselves.
 */
package one.widebox.dsejims.services;

import java.util.Date;
import java.util.List;

import one.widebox.dsejims.api.dtos.QuarterGradeDto;
import one.widebox.dsejims.entities.FileProcess;
import one.widebox.dsejims.entities.FileProcessFile;
import one.widebox.dsejims.entities.OrganizationGrade;
import one.widebox.dsejims.entities.OrganizationMonthlyWeight;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.OrganizationSpecialCase;
import one.widebox.dsejims.entities.OrganizationSpecialCaseFile;
import one.widebox.dsejims.entities.OtherFollowUp;
import one.widebox.dsejims.entities.OtherFollowUpFile;
import one.widebox.dsejims.entities.Subdistrict;
import one.widebox.dsejims.entities.enums.QuarterSpecial;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;

public interface OrganizationService {

    /**
     * Takes a whole list of locations in one call, unlike the single-entity saveOrUpdate overloads
     * that follow.
     */
    void saveOrUpdate(List<OrganizationLocation> organizationLocation);

    void saveOrUpdate(OrganizationSpecialCase organizationSpecialCase);

    void saveOrUpdate(OrganizationSpecialCaseFile organizationSpecialCaseFile);

    void saveOrUpdate(OtherFollowUp otherFollowUp);

    void saveOrUpdate(OtherFollowUpFile otherFollowUpFile);

    void saveOrUpdate(FileProcess fileProcess);

    void saveOrUpdate(FileProcessFile fileProcessFile);

    @CommitAfter
    void saveOrUpdateQuarterGradeDto(String fileName, List<QuarterGradeDto> list);

    OrganizationSpecialCase findOrganizationSpecialCase(Long id);

    OrganizationSpecialCaseFile findOrganizationSpecialCaseFile(Long id);

    OtherFollowUp findOtherFollowUp(Long id);

    OtherFollowUpFile findOtherFollowUpFile(Long id);

    FileProcess findFileProcess(Long id);

    FileProcessFile findFileProcessFile(Long id);

    Organization findOrganization(Long id);

    OrganizationLocation findOrganizationLocation(Long id);

    OrganizationGrade findOrganizationGrade(Long id);

    /**
     * Looks a quarter grade up by its own id, but only within one organization. The next overload
     * finds one by organization, year and quarter instead.
     */
    OrganizationQuarterGrade findOrganizationQuarterGrade(Long organizationId, Long id);

    OrganizationQuarterGrade findOrganizationQuarterGrade(Long organizationId, Integer year, Integer quarter);

    OrganizationMonthlyWeight findOrganizationMonthlyWeight(Long organizationId, Integer year, Integer month);

    Training findTraining(Long id);

    Subdistrict findSubdistrict(String id);

    List<Organization> listOrganization();

    List<OrganizationLocation> listOrganizationLocationByOrganizationId(Long organizationId);

    List<OrganizationQuarterGrade> listOrganizationQuarterGradeByOrganizationId(Long organizationId);

    List<OrganizationMonthlyWeight> listOrganizationMonthlyWeightByOrganizationId(Long organizationId);

    List<String> listAllSubdistrictId();

    /**
     * Filters with caller-built Hibernate Criterion restrictions. listOtherFollowUp and
     * listFileProcess take the same kind of list.
     */
    List<OrganizationSpecialCase> listSpecialCase(List<Criterion> criterionList);

    List<OrganizationSpecialCaseFile> listOrganizationSpecialCaseFile(Long specialCaseId);

    List<OtherFollowUp> listOtherFollowUp(List<Criterion> criteriaList);

    List<OtherFollowUpFile> listOtherFollowUpFile(Long otherFollowUpId);

    List<FileProcess> listFileProcess(List<Criterion> criterions);

    List<FileProcessFile> listFileProcessFile(Long fileProcessId);

    /**
     * Selects by a QuarterSpecial value together with year and organization.
     * listOrganizationMonthlyWeightOfQuarter further down takes a plain quarter number instead.
     */
    List<OrganizationMonthlyWeight> listOrganizationMonthlyWeightByQuarter(QuarterSpecial quarterSpecial,
                                                                           Integer year,
                                                                           Long organizationId);

    void deleteOtherFollowUp(Long otherFollowUpId);

    void deleteOtherFollowUpFile(Long fileId);

    void deleteFileProcess(Long id);

    void deleteFileProcessFile(Long id);

    void handleNewOrganizationQuarterGrade(List<Organization> newOnboardOrgList);

    void createOrCalculateOrganizationQuarterGrade(Integer year, Integer month);

    @CommitAfter
    void createOrCalculateOrganizationQuarterGrade(boolean includeAll,
                                                   String fromSdId,
                                                   String toSdId,
                                                   Integer year,
                                                   Integer month);

    /**
     * 重新計算機構的儀錶分
     */
    void calculateOrganizationWeight(List<Long> idList);

    /**
     * Adds year, month and an opsIdentifier to the id list, where the one-argument form leaves
     * these to the implementation.
     */
    void calculateOrganizationWeight(List<Long> idList,
                                     Integer year,
                                     Integer month,
                                     String opsIdentifier);
    //根據機構ID重算機構的12個月儀錶分, 以及原有儀錶分.
    void calculateOrganizationWeight12AndWeight(Long organizationId);

    //根據機構ID重算機構的12個月儀錶分, 以及原有儀錶分.
    void calculateOrganizationWeight12AndWeight(Long organizationId, Date date);

    //根據機構ID列表, year, month 重算機構的12個月儀錶分, 以及原有儀錶分.
    void calculateOrganizationWeight12AndWeight(List<Long> idList, Integer year, Integer month);

    List<OrganizationMonthlyWeight> listOrganizationMonthlyWeightOfQuarter(Long organizationId, Integer year, Integer quarter);

    List<QuarterGradeDto> parseQuarterGrade(ExcelSheet excelSheet);

    void updateOrgLastInspectDate(Long orgId);

    Integer countInspectNumOfCurrentSeason(Long orgId);

    void updateOrgNewJoin(Long verifyOrgId, boolean newJoin);

    /**
     * Keyed by organization, year and month, the same key that findOrganizationMonthlyWeight uses.
     */
    void updateOrganizationMonthlyWeightOfOrganizationSpecialCase(Long organizationId, Integer year, Integer month);
}
