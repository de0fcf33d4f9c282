/*
 * Declares the service operations for inspectors, inspection tasks with their files and live
 * records, shifts, working times, staff lookups and automatic pairing, as signatures only with no
 * behaviour of their own. Lookups take plain ids and dates or lists of Hibernate Criterion
 * restrictions built by the caller, and two methods carry Tapestry's @CommitAfter so their
 * Hibernate transaction is committed when the call returns.
 */
package one.widebox.dsejims.services;

import java.util.Date;
import java.util.List;
import java.util.Set;

import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.entities.InspectionTaskLiveRecord;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.examples.InspectorExample;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.entities.immutable.TrainingStudentAttend;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;

public interface InspectionService {
    void saveOrUpdate(Inspector inspector);

    void saveOrUpdate(InspectionTask inspectionTask);

    void saveOrUpdate(WorkingTime workingTime);

    void saveOrUpdate(InspectionShift inspectionShift);

    Long createInspectionTask(TimeRule timeRule, Date date, Long inspectorId, Long locationId, Long roomId);

    /**
     * The task id is an Integer here, unlike the Long task ids taken elsewhere, so callers holding
     * a Long must convert it before calling.
     */
    void saveOrUpdateInspectionTaskLiveRecord(List<InspectionTaskLiveRecord> inspectionTaskLiveRecords,
                                              Integer taskId, Integer protectionFlagValue, List<Long> deletedIds,
                                              String token);

    void saveOrUpdateInspectionTaskFile(InspectionTaskFile inspectionTaskFile);

    void saveOrUpdateLiveRecord(LiveRecord liveRecord);

    /**
     * Takes the YesOrNo enum where a boolean flag could go, as selectInspectorIds does.
     */
    void replaceInspectorOfShift(Long shiftId, Long inspectorId, YesOrNo autoChange);

    Staff findStaff(String id);

    Staff findStaffByLoginId(String id);

    List<Long> listStaffIdByLoginId(String id);

    Inspector findInspector(Long id);

    Inspector findInspectorByLoginId(String loginId);

    Inspector findInspectorByStaffInfo(String staffInfo);

    WorkingTime findWorkingTime(Long id);

    InspectionTask findInspectionTask(Long id);

    InspectionTask findInspectionTaskOfInspector(Long inspectorId, Long taskId);

    InspectionTaskLiveRecord findInspectionTaskLiveRecord(Long taskId, Long id);

    InspectionTaskFile findInspectionTaskFile(Long inspectionTaskId, Long id);

    InspectionShift findInspectionShift(Long id);

    LiveRecord findLiveRecord(Long id);

    TrainingRuleAttend findTrainingRuleAttend(Long trainingRuleId, Long attendCode);

    /**
     * Combines an example object with extra Criterion restrictions, so both kinds of filter can be
     * given in one call.
     */
    List<Inspector> listInspector(InspectorExample inspectorExample, List<? extends Criterion> criterions);

    List<InspectionTask> listInspectionTask(Date inspectionDate);

    /**
     * Criterion lists let callers build any Hibernate filter on the task's mapped properties.
     */
    List<InspectionTask> listInspectionTask(List<? extends Criterion> criterions);

    List<InspectionTask> listInspectionTaskByShiftId(Long shiftId);

    List<InspectionTaskFile> listInspectionTaskFile(Long inspectionTaskId);

    List<InspectionTaskLiveRecord> listInspectionTaskLiveRecordByInspectionTaskId(Long inspectionTaskId);

    List<InspectionTaskLiveRecord> listInspectionTaskLiveRecord(List<? extends Criterion> criterions);

    List<InspectionShift> listInspectionShift(Date date);

    List<InspectionShift> listAutoInspectionShift(Date date);

    List<WorkingTime> listAutoWorkingTime(Date dateStr);

    List<TrainingStudentAttend> listTrainingStudentAttend(Long trainingRuleId, Date startTime);

    <T> List<String> getCompletionsOfFromOrganization(String value);

    <T> List<String> getCompletionsOfInspector(String value);

    /**
     * Returns a List, while sendInspectionTaskNotice takes a Set; wrapping this result in a Set
     * before passing it on also drops duplicate ids.
     */
    List<Long> selectInspectorIds(Long shiftId, YesOrNo debugMode);

    /**
     * Returns a Set, so no organization id appears twice.
     */
    Set<Long> existedOrganizationIds(Date date);

    boolean deleteInspector(Long id);

    boolean hasInspectionTask(Long inspectorId);

    boolean isInspectionShiftRepeated(Long shiftId, Date startTime, Date endTime);

    boolean isWorkingTimeRepeated(WorkingTime workingTime);

    boolean isInspectorEmailRepeated(Inspector inspector);

    boolean canEditWorkingTime(WorkingTime workingTime);

    void completeInspectionTask(Long id);

    void inspectedInspectionTask(Long id);

    void inspectedAndUpdateInspectionTask(InspectionTask inspectionTask);

    void cancelInspectionTask(Long id);

    void deleteInspectionTaskFile(Long id);

    void deleteLiveRecord(Long id);

    void deleteInspectionShift(Long id);

    void deleteInspectionTask(Long id);

    void deleteWorkingTime(Long workingTimeId);

    void autoAssignInspectionShift(Long shiftId);

    boolean existAutoUsedInspectionTask(Date startTime);

    @CommitAfter
    boolean autoPairWorkingTime(Date startTime);

    /**
     * Same commit rule; the date and shift start time arrive as Strings here, next to a Date.
     */
    @CommitAfter
    boolean autoPairWorkingTime(String date, String shiftStartTime, Date startTime);

    int countInspectionTaskByShiftId(Long shiftId);

    /**
     * Counts over a range bounded by two Dates; whether the ends are inclusive is left to the
     * implementation.
     */
    int countInspectionTask(Long closedTaskInspectionId, Date startTime, Date endTime);

    void updateInspector();

    void sendInspectionTaskNotice(Date startTime, Set<Long> selectInspectorIds);

    void saveOrgWeightChangeRecordForLiveRecord(InspectionTask inspectionTask, boolean hasLiveRecord);

    boolean isShowWarningTeacherName(InspectionTask inspectionTask);

    /**
     * Here the task id is a String, whereas findInspectionTask and the other lookups take a Long.
     */
    void updateInspectionTask(String inspectionTaskId, Date startDate);
}
