/*
 * Implements InspectionService on a Hibernate Dao and Session, covering saves, lookups and deletes
 * for inspectors, working times, inspection shifts, inspection tasks, task files and live-record
 * answers. The main flow is daily auto-scheduling. autoPairWorkingTime turns each AUTO working
 * time of a date into a TimeSlot and repeatedly pairs overlapping slots into InspectionShift
 * objects. It then saves each shift and lets autoAssignInspectionShift fill it with tasks at
 * 20-minute plan times, one task per organization, through createInspectionTask. The static
 * AUTO_PAIR_IN_PROGRESS flag, changed only under the class lock, keeps two auto-pairing runs from
 * overlapping. Task completion, cancellation and deletion feed organization weight updates through
 * OrganizationService and OrgWeightService.
 */
package one.widebox.dsejims.services;

import static java.util.Arrays.asList;
import static org.hibernate.criterion.Order.asc;
import static org.hibernate.criterion.Restrictions.eq;
import static org.hibernate.criterion.Restrictions.ge;
import static org.hibernate.criterion.Restrictions.gt;
import static org.hibernate.criterion.Restrictions.ilike;
import static org.hibernate.criterion.Restrictions.in;
import static org.hibernate.criterion.Restrictions.le;
import static org.hibernate.criterion.Restrictions.lt;
import static org.hibernate.criterion.Restrictions.ne;
import static org.hibernate.criterion.Restrictions.or;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import one.widebox.dsejims.dtos.PairCombination;
import one.widebox.dsejims.dtos.TimeInterval;
import one.widebox.dsejims.dtos.TimeRuleDto;
import one.widebox.dsejims.dtos.TimeSlot;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.entities.InspectionTaskLiveRecord;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.ScheduleJobRecord;
import one.widebox.dsejims.entities.ViolationDealWith;
import one.widebox.dsejims.entities.ViolationDealWithFinal;
import one.widebox.dsejims.entities.WorkingTime;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.examples.InspectorExample;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationRoom;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.entities.immutable.Teacher;
import one.widebox.dsejims.entities.immutable.TeacherBackup;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.entities.immutable.TrainingStudentAttend;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.UploadProgress;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.dsejims.services.loggers.AppLogger;
import one.widebox.dsejims.services.web.SessionAttributeSupport;
import one.widebox.foggyland.notification.MailSender;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TemplateSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.velocity.VelocityContext;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;

public class InspectionServiceImpl implements InspectionService {

    /**
     * Formats a plan time as month, day, weekday in parentheses, then hour and minute, using the
     * Taiwan locale so the weekday name comes out in Chinese; used only for the notice mails. The
     * instance is static and shared by every caller of sendInspectionTaskNotice.
     */
    private static final SimpleDateFormat TASK_NOTICE_TIME_FORMAT = new SimpleDateFormat("MM月dd日(EEEE)HH:mm", Locale.TAIWAN);

    /**
     * Process-wide guard for both autoPairWorkingTime variants. It is read and set only inside
     * synchronized blocks on InspectionServiceImpl.class, and it is cleared in their finally
     * blocks, so a failed run still releases it.
     */
    public static boolean AUTO_PAIR_IN_PROGRESS = false;

    @Inject
    private Dao dao;

    @Inject
    private Session session;

    @Inject
    private AppConfigService appConfigService;

    @Inject
    private PasswordService passwordService;

    @Inject
    private TrainingService trainingService;

    @Inject
    private OrganizationService organizationService;

    @Inject
    private OrgWeightService orgWeightService;

    @Inject
    private SessionAttributeSupport sessionAttributeSupport;

    @Inject
    private Logger logger;

    @Inject
    private AppLogger appLogger;

    @Inject
    private MailSender mailSender;

    @Inject
    private TemplateSupport templateSupport;

    @Override
    public void saveOrUpdate(Inspector inspector) {
        dao.saveOrUpdate(inspector);
    }

    @Override
    public void saveOrUpdate(InspectionTask inspectionTask) {
        // The id is checked before saving, because the first save assigns a generated id and
        // afterwards new and existing tasks can no longer be told apart.
        boolean isAdd = (inspectionTask.getId() == null);
        dao.saveOrUpdate(inspectionTask);
        Long inspectionTaskId = inspectionTask.getId();
        // A new task's number is its generated id as text, so it can only be set after the first
        // save; this needs the second save. createInspectionTask uses the same two-step pattern.
        if (isAdd) {
            inspectionTask.setNo(inspectionTaskId.toString());
            dao.saveOrUpdate(inspectionTask);
        }
        // Each flag creates at most one deal-with record per task and kind, because the helpers
        // count existing rows first; saving the same task again with the flag still set adds no
        // duplicates.
        if (Boolean.TRUE.equals(inspectionTask.getHasViolation())) {
            handleViolationDealWith(inspectionTaskId,inspectionTask.getDate(),YesOrNo.N);
        }
        if (Boolean.TRUE.equals(inspectionTask.getHasReview())) {
            handleViolationDealWith(inspectionTaskId, inspectionTask.getDate(), YesOrNo.Y);
        }
        if (Boolean.TRUE.equals(inspectionTask.getHasFinalViolation())) {
            handleViolationDealWithFinal(inspectionTaskId, inspectionTask.getDate());
        }
    }

    /**
     * Stores one questionnaire form. Precondition: the list has at least two entries, whose first
     * two positions hold the numeric answers 16 and 17; otherwise get(0) or get(1) throws. Later
     * entries act as checkboxes keyed by live-record id, and selectedIds must not be null.
     */
    @Override
    public void saveOrUpdateInspectionTaskLiveRecord(
            List<InspectionTaskLiveRecord> additionalTaskLiveRecords, Integer answerNum16,
            Integer answerNum17, List<Long> selectedIds, String answerOther) {
        InspectionTaskLiveRecord additionalTaskLiveRecord16 = additionalTaskLiveRecords.get(0);
        additionalTaskLiveRecord16.setAnswerNum(answerNum16);
        dao.saveOrUpdate(additionalTaskLiveRecord16);

        InspectionTaskLiveRecord additionalTaskLiveRecord17 = additionalTaskLiveRecords.get(1);
        additionalTaskLiveRecord17.setAnswerNum(answerNum17);
        dao.saveOrUpdate(additionalTaskLiveRecord17);

        for (int i = 2; i < additionalTaskLiveRecords.size(); i++) {
            InspectionTaskLiveRecord taskLiveRecord = additionalTaskLiveRecords.get(i);
            Long liveRecordId = taskLiveRecord.getLiveRecordId();
            // A ticked item gets LIVE_RECORD_ANSWER_NUM_1 and an unticked one
            // LIVE_RECORD_ANSWER_NUM_2. Free text is copied only onto the live records that
            // LiveRecord.isAnswerOther accepts, so the same answerOther string cannot land on
            // ordinary items.
            if (selectedIds.contains(liveRecordId)) {
                taskLiveRecord.setAnswerNum(ApplicationConstants.LIVE_RECORD_ANSWER_NUM_1);
                if (LiveRecord.isAnswerOther(liveRecordId)) {
                    taskLiveRecord.setAnswerOther(answerOther);
                }
            } else {
                taskLiveRecord.setAnswerNum(ApplicationConstants.LIVE_RECORD_ANSWER_NUM_2);
            }
        }
    }

    /**
     * Creates the final deal-with record for a task only when none exists yet. Its date is today,
     * its handler is the session user's getCurrentUserChiname value, and its deadline is
     * ApplicationConstants.FIFTEEN days after the task date, not after today.
     */
    private void handleViolationDealWithFinal(Long inspectionTaskId, Date date) {
        int count = dao.count(ViolationDealWithFinal.class,
                asList(eq("inspectionTask.id", inspectionTaskId)));
        if (count == 0) {
            ViolationDealWithFinal dealWith = new ViolationDealWithFinal();
            dealWith.setInspectionTaskId(inspectionTaskId);
            Date today = CalendarHelper.today();
            dealWith.setDate(today);
            dealWith.setHandler(sessionAttributeSupport.getCurrentUserChiname());
            dealWith.setDeadline(CalendarHelper.increaseDays(date, ApplicationConstants.FIFTEEN));
            dao.saveOrUpdate(dealWith);
        }
    }

    /**
     * Same as the final variant, except that uniqueness is per task and review value. A task can
     * therefore hold one record with review N (the violation) and one with review Y (the review),
     * and each is created on its first qualifying save.
     */
    private void handleViolationDealWith(Long inspectionTaskId, Date date, YesOrNo review) {
        int count = dao.count(ViolationDealWith.class, asList(eq("inspectionTask.id", inspectionTaskId),
                eq("review", review)));
        if (count == 0) {
            ViolationDealWith dealWith = new ViolationDealWith();
            dealWith.setInspectionTaskId(inspectionTaskId);
            Date today = CalendarHelper.today();
            dealWith.setDate(today);
            dealWith.setHandler(sessionAttributeSupport.getCurrentUserChiname());
            dealWith.setDeadline(CalendarHelper.increaseDays(date, ApplicationConstants.FIFTEEN));
            dealWith.setReview(review);
            dao.saveOrUpdate(dealWith);
        }
    }

    @Override
    public void saveOrUpdate(WorkingTime workingTime) {
        dao.saveOrUpdate(workingTime);
    }

    @Override
    public void saveOrUpdate(InspectionShift inspectionShift) {
        dao.saveOrUpdate(inspectionShift);
    }

    /**
     * Builds a PENDING task from a time rule. Date, begin and end times, training, room, location,
     * organization and teacher name are copied from the rule, so later rule edits only reach the
     * task through updateInspectionTask. The type is LICENSE_EXAM when the rule's trainingCert is
     * CertYesOrNo.Y and COURSE otherwise. Returns the new id.
     */
    @Override
    public Long createInspectionTask(TimeRule rule, Date planTime, Long inspectorId, Long inspector2Id,
                                     Long inspectionShiftId) {
        InspectionTask task = new InspectionTask();
        task.setInspectorId(inspectorId);
        task.setInspector2Id(inspector2Id);
        task.setTimeRule(rule);
        task.setStatus(InspectionTaskStatus.PENDING);
        task.setPlanTime(planTime);
        task.setDate(rule.getDate());
        task.setBeginTimeRule(rule.getBeginTime());
        task.setEndTimeRule(rule.getEndTime());
        Training training = rule.getTraining();
        task.setTraining(training);
        OrganizationRoom room = rule.getRoom();
        task.setOrganizationRoom(room);
        // The room must have a location, and the rule must have a training and a room; a missing
        // one makes these getters throw before anything is saved.
        OrganizationLocation organizationLocation = room.getOrganizationLocation();
        task.setOrganizationLocation(organizationLocation);
        task.setOrganizationId(training.getOrganizationId());
        task.setTeacherName(rule.getTeacherName());
        task.setTotalScore(0);
        task.setType(CertYesOrNo.Y.equals(rule.getTrainingCert()) ?
                InspectionTaskType.LICENSE_EXAM : InspectionTaskType.COURSE);
        task.setInspectionShiftId(inspectionShiftId);
        dao.saveOrUpdate(task);
        Long id = task.getId();
        task.setNo(id.toString());
        dao.saveOrUpdate(task);
        // Runs after the second save because the live-record rows need the task id, and the
        // live-record selection depends on the task's version and type.
        createInspectionTaskLiveRecord(task);
        return id;
    }

    /**
     * Creates one answer row for each valid LiveRecord that matches the task's version and type,
     * in the order of LiveRecord.idx. The row's own idx is the 1-based position in that list, so
     * three matching records get idx 1, 2 and 3 whatever their LiveRecord idx values are. The name
     * is copied as a snapshot.
     */
    private void createInspectionTaskLiveRecord(InspectionTask task) {
        List<LiveRecord> liveRecords = listLiveRecordByInspectionTask(task);
        for (int i = 0; i < liveRecords.size(); i++) {
            LiveRecord liveRecord = liveRecords.get(i);
            InspectionTaskLiveRecord record = new InspectionTaskLiveRecord();
            record.setInspectionTaskId(task.getId());
            record.setLiveRecordId(liveRecord.getId());
            record.setIdx(i + 1);
            record.setName(liveRecord.getName());
            dao.saveOrUpdate(record);
        }
    }


    @Override
    public void saveOrUpdateInspectionTaskFile(InspectionTaskFile inspectionTaskFile) {
        dao.saveOrUpdate(inspectionTaskFile);
    }

    @Override
    public void saveOrUpdateLiveRecord(LiveRecord liveRecord) {
        dao.saveOrUpdate(liveRecord);
    }

    /**
     * Y replaces the first inspector and any other value replaces the second. The change goes onto
     * the shift and onto every task already created for it, so tasks keep matching their shift's
     * pair.
     */
    @Override
    public void replaceInspectorOfShift(Long inspectionShiftId, Long inspectorId, YesOrNo replaceInspector1) {
        InspectionShift shift = findInspectionShift(inspectionShiftId);
        if (YesOrNo.Y.equals(replaceInspector1)) {
            shift.setInspectorId(inspectorId);
        } else {
            shift.setInspector2Id(inspectorId);
        }
        dao.saveOrUpdate(shift);
        List<InspectionTask> tasks = listInspectionTaskByShiftId(inspectionShiftId);
        for (InspectionTask inspectionTask : tasks) {
            if (YesOrNo.Y.equals(replaceInspector1)) {
                inspectionTask.setInspectorId(inspectorId);
            } else {
                inspectionTask.setInspector2Id(inspectorId);
            }
            dao.saveOrUpdate(inspectionTask);
        }
    }

    @Override
    public Staff findStaff(String id) {
        return dao.findById(Staff.class, id);
    }

    @Override
    public Staff findStaffByLoginId(String loginId) {
        return dao.find(Staff.class, asList(eq("loginId", loginId)));
    }

    @Override
    public List<Long> listStaffIdByLoginId(String loginId) {
        // Case-insensitive substring match on loginId. The group-by on id returns each matching
        // staff id once, sorted ascending.
        return dao.listByProjection(Staff.class, Restrictions.ilike("loginId", loginId, MatchMode.ANYWHERE),
                Order.asc("id"), Projections.groupProperty("id"));
    }

    @Override
    public Inspector findInspector(Long id) {
        return dao.findById(Inspector.class, id);
    }

    @Override
    public Inspector findInspectorByLoginId(String loginId) {
        return dao.find(Inspector.class, asList(eq("loginId", loginId)));
    }

    @Override
    public Inspector findInspectorByStaffInfo(String inspectorInfo) {
        // inspectorInfo is the "loginId name" text that updateInspector builds, which is also what
        // getCompletionsOfInspector offers, so a picked completion can be resolved here.
        return dao.findOne(Inspector.class, asList(eq("inspectorInfo", inspectorInfo)));
    }

    @Override
    public WorkingTime findWorkingTime(Long id) {
        return dao.findById(WorkingTime.class, id);
    }

    @Override
    public InspectionTask findInspectionTask(Long id) {
        return dao.findById(InspectionTask.class, id);
    }

    @Override
    public InspectionTask findInspectionTaskOfInspector(Long inspectorId, Long id) {
        // Matches only when the given inspector is either the first or the second inspector of the
        // task, so a task belonging to another pair gives no result even with a valid id.
        return dao.findOne(InspectionTask.class, asList(Restrictions.idEq(id),
                or(eq("inspector.id", inspectorId), eq("inspector2.id", inspectorId))));
    }

    @Override
    public InspectionTaskLiveRecord findInspectionTaskLiveRecord(
            Long inspectionTaskId, Long liveRecordId) {
        return dao.findOne(InspectionTaskLiveRecord.class, asList(eq("inspectionTask.id", inspectionTaskId),
                eq("liveRecord.id", liveRecordId)));
    }

    @Override
    public InspectionTaskFile findInspectionTaskFile(Long inspectionTaskId, Long id) {
        // Both the file id and the owning task must match, so a file id from another task gives no
        // result.
        return dao.findOne(InspectionTaskFile.class, asList(Restrictions.idEq(id),
                eq("inspectionTask.id", inspectionTaskId)));
    }

    @Override
    public InspectionShift findInspectionShift(Long id) {
        return dao.findById(InspectionShift.class, id);
    }

    @Override
    public LiveRecord findLiveRecord(Long id) {
        return dao.findById(LiveRecord.class, id);
    }

    @Override
    public TrainingRuleAttend findTrainingRuleAttend(Long trainingId, Long ruleId) {
        return dao.findOne(TrainingRuleAttend.class, asList(eq("trainingId", trainingId),
                eq("ruleId", ruleId)));
    }

    @Override
    public List<Inspector> listInspector(InspectorExample example, List<? extends Criterion> criterions) {
        return dao.list(Inspector.class, example, criterions, new ArrayList());
    }

    @Override
    public List<InspectionTask> listInspectionTask(Date date) {
        // The range is half-open, from the start of the given day up to one day later, so tasks
        // dated the next midnight are excluded.
        Date lo = CalendarHelper.getExactDate(date);
        Date hi = CalendarHelper.increaseDays(date, 1);
        return dao.list(InspectionTask.class, asList(ge("date", lo), lt("date", hi)));
    }

    @Override
    public List<InspectionTask> listInspectionTask(List<? extends Criterion> criterions) {
        return dao.list(InspectionTask.class, criterions, new ArrayList());
    }

    @Override
    public List<InspectionTask> listInspectionTaskByShiftId(Long inspectionShiftId) {
        return dao.list(InspectionTask.class, asList(eq("inspectionShift.id", inspectionShiftId)), asc("planTime"));
    }

    @Override
    public List<InspectionTaskFile> listInspectionTaskFile(Long inspectionTaskId) {
        return dao.list(InspectionTaskFile.class, asList(eq("inspectionTask.id", inspectionTaskId)));
    }


    @Override
    public List<InspectionTaskLiveRecord> listInspectionTaskLiveRecordByInspectionTaskId(Long inspectionTaskId) {
        return dao.list(InspectionTaskLiveRecord.class, asList(eq("inspectionTask.id", inspectionTaskId)), asc("idx"));
    }

    @Override
    public List<InspectionTaskLiveRecord> listInspectionTaskLiveRecord(List<? extends Criterion> criterions) {
        return dao.list(InspectionTaskLiveRecord.class, criterions, asc("idx"));
    }

    @Override
    public List<InspectionShift> listInspectionShift(Date date) {
        // A null date gives an empty list rather than an unbounded query. Otherwise the given date
        // is used as the lower bound as it is, so the caller should pass a day start.
        if (date == null) {
            return new ArrayList<>();
        }
        Date end = CalendarHelper.increaseDays(date, 1);
        return dao.list(InspectionShift.class, asList(ge("beginTime", date), lt("beginTime", end)));
    }

    /**
     * Selects the questionnaire items for a task by its version and type, keeping only VALID ones,
     * sorted by idx. createInspectionTaskLiveRecord relies on this order for numbering.
     */
    private List<LiveRecord> listLiveRecordByInspectionTask(InspectionTask inspectionTask) {
        return dao.list(LiveRecord.class, asList(eq("version", inspectionTask.getVersion()),
                        eq("type", inspectionTask.getType()), eq("status", DataStatus.VALID)),
                asList(asc("idx")));
    }

    /**
     * Day range on the shift's begin time, limited to AUTO shifts; manual shifts on the same day
     * are never returned, so the auto rebuild never deletes them.
     */
    @Override
    public List<InspectionShift> listAutoInspectionShift(Date date) {
        Date lo = CalendarHelper.getExactDate(date);
        Date hi = CalendarHelper.increaseDays(lo, 1);
        return dao.list(InspectionShift.class,
                asList(eq("method", InspectionShiftMethod.AUTO), ge("beginTime", lo), lt("beginTime", hi)));
    }

    @Override
    public List<WorkingTime> listAutoWorkingTime(Date date) {
        Date lo = CalendarHelper.getExactDate(date);
        Date hi = CalendarHelper.increaseDays(lo, 1);
        return dao.list(WorkingTime.class,
                asList(eq("method", InspectionShiftMethod.AUTO), ge("beginTime", lo), lt("beginTime", hi)));
    }

    @Override
    public List<TrainingStudentAttend> listTrainingStudentAttend(Long trainingId, Date date) {
        return dao.list(TrainingStudentAttend.class, asList(eq("trainingId", trainingId),
                eq("attendDate", date)), asc("inTime"));
    }

    @Override
    public <T> List<String> getCompletionsOfFromOrganization(String partial) {
        // Feeds autocomplete: distinct organization codes containing the typed text,
        // case-insensitive, in code order.
        return dao.listByProjection(Organization.class, asList(ilike("ocode", partial, MatchMode.ANYWHERE)),
                asList(asc("ocode")), Projections.distinct(Projections.property("ocode")));
    }

    @Override
    public <T> List<String> getCompletionsOfInspector(String partial) {
        return dao.listByProjection(Inspector.class, asList(ilike("inspectorInfo", partial, MatchMode.ANYWHERE)),
                asList(asc("inspectorInfo")), Projections.distinct(Projections.property("inspectorInfo")));
    }

    /**
     * Lists the inspectors who can replace one side of a shift. The list starts with
     * ApplicationConstants.NEGATIVE_ONE, so it is never empty even when no one qualifies. A
     * candidate must have a working time of the same method covering the shift and no shift
     * overlapping it.
     */
    @Override
    public List<Long> selectInspectorIds(Long inspectionShiftId, YesOrNo replaceInspector1) {
        List<Long> selectInspectorIds = new ArrayList<>();
        selectInspectorIds.add(ApplicationConstants.NEGATIVE_ONE);
        InspectionShift shift = findInspectionShift(inspectionShiftId);
        List<WorkingTime> workingTimes = listWorkingTime(shift, replaceInspector1);
        for (WorkingTime workingTime : workingTimes) {
            Long inspectorId = workingTime.getInspectorId();
            // The shift being edited overlaps itself, so both of its current inspectors fail this
            // test and are never offered as their own replacement.
            boolean inspectionShiftRepeated = isInspectionShiftRepeated(inspectorId, shift.getBeginTime(),
                    shift.getEndTime());
            if (!inspectionShiftRepeated) {
                selectInspectorIds.add(inspectorId);
            }
        }
        return selectInspectorIds;
    }

    /**
     * Working times must start at or after the shift begin and end at or before the shift end,
     * with the same method. The alias join on inspector lets the staff flag be filtered.
     */
    private List<WorkingTime> listWorkingTime(InspectionShift shift, YesOrNo replaceInspector1) {
        Criteria crit = session.createCriteria(WorkingTime.class)
                .createAlias("inspector", "inspector");
        crit.add(eq("method", shift.getMethod()));
        crit.add(ge("beginTime", shift.getBeginTime()));
        crit.add(le("endTime", shift.getEndTime()));
        // When the inspector who stays is not staff, the replacement must be staff, so a pair
        // never ends up without a staff member. When the one who stays is staff, anyone qualifies.
        if (YesOrNo.Y.equals(replaceInspector1)) {
            if (!shift.getInspector2Staff()) {
                crit.add(eq("inspector.staff", Boolean.TRUE));
            }
        } else if (!shift.getInspectorStaff()) {
            crit.add(eq("inspector.staff", Boolean.TRUE));
        }
        return crit.list();
    }

    @Override
    public boolean deleteInspector(Long id) {
        return dao.delete(Inspector.class, id);
    }

    @Override
    public boolean hasInspectionTask(Long inspectionShiftId) {
        List<Criterion> crits = new ArrayList<>();
        crits.add(eq("inspectionShift.id", inspectionShiftId));
        int count = dao.count(InspectionTask.class, crits);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Organizations that already have a task on exactly this date value. The comparison is
     * equality, so tasks stored with a time part would not match a day-start date.
     */
    @Override
    public Set<Long> existedOrganizationIds(Date date) {
        List<Long> list = dao.listByProjection(InspectionTask.class, asList(eq("date", date)),
                asList(asc("organization.id")), Projections.groupProperty("organization.id"));
        return new HashSet<>(list);
    }

    /**
     * Uses the strict overlap test (begin < other end and end > other begin) for either inspector
     * slot. Example: a shift 09:00–12:00 and a query 12:00–14:00 do not overlap, while 11:00–14:00
     * does.
     */
    @Override
    public boolean isInspectionShiftRepeated(Long inspectorId, Date beginTime, Date endTime) {
        List<Criterion> criterions = new ArrayList<>();
        criterions.add(or(eq("inspector.id", inspectorId), eq("inspector2.id", inspectorId)));
        criterions.add(lt("beginTime", endTime));
        criterions.add(gt("endTime", beginTime));
        if (dao.count(InspectionShift.class, criterions) > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isWorkingTimeRepeated(WorkingTime workingTime) {
        List<Criterion> criterions = new ArrayList<>();
        criterions.add(eq("inspector.id", workingTime.getInspectorId()));
        criterions.add(lt("beginTime", workingTime.getEndTime()));
        criterions.add(gt("endTime", workingTime.getBeginTime()));
        // When an existing working time is edited, its own row is excluded, so it does not collide
        // with its stored old version.
        if (workingTime.getId() != null) {
            criterions.add(ne("id", workingTime.getId()));
        }
        if (dao.count(WorkingTime.class, criterions) > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isInspectorEmailRepeated(Inspector inspector) {
        return dao.isPropertyValueDuplicated(Inspector.class, inspector.getId(), "email", inspector.getEmail());
    }

    /**
     * Editing is allowed only when no shift of the same method involves this inspector across the
     * working time. Unlike isInspectionShiftRepeated, the bounds here are inclusive, so a shift
     * that only touches the start or end still blocks the edit.
     */
    @Override
    public boolean canEditWorkingTime(WorkingTime workingTime) {
        Long inspectorId = workingTime.getInspectorId();
        Date beginTime = workingTime.getBeginTime();
        Date endTime = workingTime.getEndTime();
        InspectionShiftMethod method = workingTime.getMethod();
        if (dao.count(InspectionShift.class, asList(or(eq("inspector.id", inspectorId),
                        eq("inspector2.id", inspectorId)), le("beginTime", endTime),
                ge("endTime", beginTime), eq("method", method))) == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void completeInspectionTask(Long id) {
        InspectionTask task = findInspectionTask(id);
        // On completion, weight change records are written from the non-step-1 answers (step1
        // false), after the FINISHED status is saved.
        if (task.getId() != null) {
            task.setStatus(InspectionTaskStatus.FINISHED);
            dao.saveOrUpdate(task);
            saveOrgWeightChangeRecordForLiveRecord(task, false);
        }
    }

    /**
     * Only sets INSPECTED and saves; it writes no weight records and does not update follow-up
     * status.
     */
    @Override
    public void inspectedInspectionTask(Long id) {
        InspectionTask task = findInspectionTask(id);
        if (task.getId() != null) {
            task.setStatus(InspectionTaskStatus.INSPECTED);
            dao.saveOrUpdate(task);
        }
    }

    /**
     * Works on the caller's entity, so any other field the caller changed is saved together with
     * the status; unsaved tasks without an id are ignored.
     */
    @Override
    public void inspectedAndUpdateInspectionTask(InspectionTask inspectionTask) {
        if (inspectionTask.getId() != null) {
            inspectionTask.setStatus(InspectionTaskStatus.INSPECTED);
            dao.saveOrUpdate(inspectionTask);
        }
    }

    /**
     * The task is kept with CANCELLED status, and the organization's follow-up task count and
     * status are refreshed. countInspectionTask already leaves cancelled tasks out.
     */
    @Override
    public void cancelInspectionTask(Long id) {
        InspectionTask task = findInspectionTask(id);
        if (task.getId() != null) {
            task.setStatus(InspectionTaskStatus.CANCELLED);
            dao.saveOrUpdate(task);
            orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(task.getOrganizationId());
        }
    }

    @Override
    public void deleteInspectionTaskFile(Long id) {
        dao.delete(InspectionTaskFile.class, id);
    }

    @Override
    public void deleteLiveRecord(Long id) {
        dao.delete(LiveRecord.class, id);
    }

    @Override
    public void deleteInspectionShift(Long id) {
        dao.delete(InspectionShift.class, id);
    }

    @Override
    public void deleteInspectionTask(Long id) {
        // Files, live-record answers and organization violations of the task are deleted before
        // the task. The organization id and date are read before deletion so that weights can be
        // recalculated for that organization and date afterwards.
        InspectionTask task = findInspectionTask(id);
        Long taskId = task.getId();
        if (taskId != null) {
            List<InspectionTaskFile> files = listInspectionTaskFile(taskId);
            List<InspectionTaskLiveRecord> records = listInspectionTaskLiveRecordByInspectionTaskId(taskId);
            List<OrganizationViolation> violations = dao.list(OrganizationViolation.class, asList(eq("inspectionTask.id", taskId)));
            for (InspectionTaskFile file : files) {
                dao.delete(file);
            }
            for (InspectionTaskLiveRecord record : records) {
                dao.delete(record);
            }
            for (OrganizationViolation violation : violations) {
                dao.delete(violation);
            }
            Long organizationId = task.getOrganizationId();
            Date date = task.getDate();
            dao.delete(task);
            organizationService.calculateOrganizationWeight12AndWeight(organizationId, date);
            orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(organizationId);
        }
    }

    @Override
    public void deleteWorkingTime(Long id) {
        dao.delete(WorkingTime.class, id);
    }

    /**
     * Fills one shift with tasks. It does nothing if the shift has no id or already has tasks, so
     * calling it twice does not add a second batch. Candidates come from trainingService for the
     * shift window, and each organization gets at most one task per shift.
     */
    @Override
    public void autoAssignInspectionShift(Long inspectionShiftId) {
        logger.info("autoAssignInspectionShift(Long), inspectionShiftId=" + inspectionShiftId);
        InspectionShift shift = findInspectionShift(inspectionShiftId);
        if (shift.getId() != null && !hasInspectionTask(inspectionShiftId)) {
            Date shiftBeginTime = shift.getBeginTime();
            Date shiftEndTime = shift.getEndTime();
            List<Long> assignedOrgIds = new ArrayList<>();
            List<Date> planTimeList = getPlanTimeList(shiftBeginTime, shiftEndTime);
            List<TimeRuleDto> dtos = trainingService.listTimeRuleDtoByShiftTime(shiftBeginTime, shiftEndTime);
            logger.info("autoAssignInspectionShift(Long), dtos.size()=" + dtos.size());
            for (TimeRuleDto dto : dtos) {
                TimeRule timeRule = dto.getTimeRule();
                logger.info("autoAssignInspectionShift(Long), dto.getOrgId()=" + dto.getOrgId()
                        + ", dto.getOrgWeight()=" + dto.getOrgWeight()
                        + ", dto.getDistrictId()=" + dto.getDistrictId()
                        + ",dto.getSubdistrictId()=" + dto.getSubdistrictId()
                );
                logger.info("autoAssignInspectionShift(Long), timeRule=" + timeRule.getDateText()
                        + " " + timeRule.getBeginTime() + " ~ " + timeRule.getEndTime());
                // Skips a second time rule of an organization that has already received a task in
                // this shift.
                if (assignedOrgIds.contains(dto.getOrgId())) {
                    continue;
                }
                Date assignedTime = assign(planTimeList, dto, shift, assignedOrgIds);
                logger.info("autoAssignInspectionShift(Long), assignedTime=" + assignedTime);
                // A used plan time is removed so that no two tasks share the same start. The loop
                // stops once every plan time is taken.
                if (assignedTime != null) {
                    planTimeList.remove(assignedTime);
                }
                if (planTimeList.isEmpty()) {
                    break;
                }
            }
            // Flushes the new tasks before the weight recalculation, which may query them.
            dao.flush();
            // Weights are recalculated for the year and month of the shift begin; the month passed
            // is one more than CalendarHelper.getMonth returns.
            if (!assignedOrgIds.isEmpty()) {
                Integer year = CalendarHelper.getYear(shiftBeginTime);
                Integer month = CalendarHelper.getMonth(shiftBeginTime) + 1;
                organizationService.calculateOrganizationWeight12AndWeight(assignedOrgIds, year, month);
                for (Long assignedOrgId : assignedOrgIds) {
                    orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(assignedOrgId);
                }
            }
            dao.flush();
        }
    }

    /**
     * Cuts the shift into 20-minute starts, three per hour of shift length. Example: if
     * diffOfHours reports 3 for 09:00–12:00, maxTaskNum is 9, giving 09:00, 09:20 up to 11:40.
     * Math.abs keeps a reversed pair of times from giving a negative count.
     */
    private List<Date> getPlanTimeList(Date shiftBeginTime, Date shiftEndTime) {
        int diffOfHours = Math.abs(CalendarHelper.diffOfHours(shiftBeginTime, shiftEndTime));
        int maxTaskNum = diffOfHours * 3;
        List<Date> planTimeList = new ArrayList<>();
        for (int i = 0; i < maxTaskNum; i++) {
            Date planTime = CalendarHelper.increaseMinutes(shiftBeginTime, i * 20);
            planTimeList.add(planTime);
        }
        return planTimeList;
    }

    /**
     * Takes the earliest plan time in list order whose window fits inside the rule's hours,
     * creates the task with the shift's two inspectors, and records the organization. It returns
     * that time, or null when none fits; the caller removes the time from the list.
     */
    private Date assign(List<Date> planTimeList, TimeRuleDto dto, InspectionShift shift, List<Long> assignedOrgIds) {
        for (Date planTime : planTimeList) {
            if (match(planTime, dto)) {
                createInspectionTask(dto.getTimeRule(), planTime, shift.getInspectorId(),
                        shift.getInspector2Id(), shift.getId());
                assignedOrgIds.add(dto.getOrgId());
                return planTime;
            }
        }
        return null;
    }

    /**
     * Builds a window from MINUS_FIFTEEN to FIFTEEN minutes around the plan time and requires the
     * rule to cover it. The times are compared as strings, so both sides must use the same
     * zero-padded format. Example: with a window 09:45–10:15, a rule 09:30–11:00 matches, while
     * one starting at 10:00 does not.
     */
    private boolean match(Date planTime, TimeRuleDto dto) {
        String planTimeLo = StringHelper.formatShortTimeOnly(CalendarHelper.increaseMinutes(planTime, ApplicationConstants.MINUS_FIFTEEN));
        String planTimeHi = StringHelper.formatShortTimeOnly(CalendarHelper.increaseMinutes(planTime, ApplicationConstants.FIFTEEN));
        TimeRule timeRule = dto.getTimeRule();
        if (timeRule.getBeginTime().compareTo(planTimeLo) <= 0 && timeRule.getEndTime().compareTo(planTimeHi) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when any task on the date belongs to an AUTO shift and has left PENDING. Such a task
     * means auto results are already in use, and autoPairWorkingTime then refuses to rebuild the
     * day.
     */
    @Override
    public boolean existAutoUsedInspectionTask(Date date) {
        List<InspectionTask> inspectionTasks = listInspectionTask(date);
        for (InspectionTask task : inspectionTasks) {
            boolean used = !InspectionTaskStatus.PENDING.equals(task.getStatus());
            boolean auto = InspectionShiftMethod.AUTO.equals(task.getInspectionShift().getMethod());
            if (used && auto) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes through deleteInspectionTask, so each removed task also loses its files, answers and
     * violations and updates the organization weights.
     */
    private void removeAllAutoPendingInspectionTask(Date date) {
        List<InspectionTask> inspectionTasks = listInspectionTask(date);
        for (InspectionTask task : inspectionTasks) {
            boolean pending = InspectionTaskStatus.PENDING.equals(task.getStatus());
            boolean auto = InspectionShiftMethod.AUTO.equals(task.getInspectionShift().getMethod());
            if (pending && auto) {
                deleteInspectionTask(task.getId());
            }
        }
    }

    /**
     * Must run after the pending tasks are removed, because those tasks point to these shifts.
     */
    private void removeAllAutoInspectionShift(Date date) {
        List<InspectionShift> inspectionShifts = listAutoInspectionShift(date);
        for (InspectionShift shift : inspectionShifts) {
            dao.delete(shift);
        }
    }

    private void saveScheduleJobRecord(Date date, String currentUsername, String category) {
        ScheduleJobRecord record = new ScheduleJobRecord();
        record.setDate(date);
        record.setOperateTime(new Date());
        record.setOperateUser(currentUsername);
        record.setCategory(category);
        record.setRemark("");
        dao.saveOrUpdate(record);
    }

    /**
     * Scheduled entry point. If another run holds the flag it returns true at once without doing
     * anything. Otherwise it rebuilds the date's auto shifts and tasks only when none of them is
     * in use, and it returns false when the rebuild was refused.
     */
    @Override
    public boolean autoPairWorkingTime(Date date) {
        logger.info("autoPairWorkingTime(Date), begin, date="+date);
        synchronized (InspectionServiceImpl.class) {
            if (AUTO_PAIR_IN_PROGRESS) {
                return true;
            }
            AUTO_PAIR_IN_PROGRESS = true;
        }
        try {
        boolean existAutoUsed = existAutoUsedInspectionTask(date);
        logger.info("autoPairWorkingTime(Date), existAutoUsed="+existAutoUsed);
        if (!existAutoUsed) {
            removeAllAutoPendingInspectionTask(date);
            removeAllAutoInspectionShift(date);
            PairCombination pairCombination = initPairCombination(date);
            logger.info("autoPairWorkingTime(Date), begin arrange.");
            // Each arrange call takes the first sorted slot and either pairs it or drops it, so
            // the list shrinks or is replaced by shorter remainders until canArrange fails.
            while (canArrange(pairCombination)) {
                arrange(pairCombination);
            }
            logger.info("autoPairWorkingTime(Date), end arrange.");
            List<InspectionShift> inspectionShifts = pairCombination.getInspectionShifts();
            // The shifts built by arrange exist only in memory; each is saved first so it has the
            // id that autoAssignInspectionShift loads it by.
            for (InspectionShift inspectionShift : inspectionShifts) {
                dao.saveOrUpdate(inspectionShift);
                autoAssignInspectionShift(inspectionShift.getId());
            }
            // A job record is written only when a rebuild happened, with "system" as the user.
            saveScheduleJobRecord(date, "system", "assignShift");
        }
        logger.info("autoPairWorkingTime(Date), end.");

        return !existAutoUsed;
        } finally {
            synchronized (InspectionServiceImpl.class) {
                AUTO_PAIR_IN_PROGRESS = false;
            }
        }
    }

    /**
     * Interactive entry point that reports through the session's UploadProgress. It records a job
     * record for the current user whether or not the rebuild ran, and even when another run held
     * the flag.
     */
    @Override
    public boolean autoPairWorkingTime(String sessionId, String currentUsername, Date date) {
        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        progress.setText("每日自動排更正在處理，請稍等。");
        boolean notExistAutoUsed = autoPairWorkingTime(date, progress);
        progress.setText("");
        progress.setAlertKey("calculate-finished");
        progress.setUploading(false);
        saveScheduleJobRecord(date, currentUsername, "assignShift");
        return notExistAutoUsed;
    }

    /**
     * Same procedure as the scheduled variant, with progress text after each pair and for each
     * shift being filled, and an application log line with the pair count. It writes no job record
     * itself; the public caller does.
     */
    private boolean autoPairWorkingTime(Date date, UploadProgress progress) {
        logger.info("autoPairWorkingTime(Date), begin, date="+date);
        synchronized (InspectionServiceImpl.class) {
            if (AUTO_PAIR_IN_PROGRESS) {
                return true;
            }
            AUTO_PAIR_IN_PROGRESS = true;
        }
        try {
        boolean existAutoUsed = existAutoUsedInspectionTask(date);
        logger.info("autoPairWorkingTime(Date), existAutoUsed="+existAutoUsed);
        int num = 0;
        if (!existAutoUsed) {
            removeAllAutoPendingInspectionTask(date);
            removeAllAutoInspectionShift(date);
            PairCombination pairCombination = initPairCombination(date);
            logger.info("autoPairWorkingTime(Date), begin arrange.");
            while (canArrange(pairCombination)) {
                logger.info("autoPairWorkingTime(Date), ===================.");
                arrange(pairCombination);
                num++;
                progress.setText("每日自動排更正在處理，已排更" + num + "組。");
            }
            logger.info("autoPairWorkingTime(Date), end arrange.");
            int i = 1;
            List<InspectionShift> inspectionShifts = pairCombination.getInspectionShifts();
            for (InspectionShift inspectionShift : inspectionShifts) {
                dao.saveOrUpdate(inspectionShift);
                progress.setText("正在為已排的更分配巡查任務，共" + num + "組，正在處理第" + i + "組。");
                autoAssignInspectionShift(inspectionShift.getId());
                i++;
            }
        }
        logger.info("autoPairWorkingTime(Date), end.");
        appLogger.log("InspectionService", "Auto Pair Working Time. num = " + num);
        return !existAutoUsed;
        } finally {
            synchronized (InspectionServiceImpl.class) {
                AUTO_PAIR_IN_PROGRESS = false;
            }
        }
    }

    /**
     * Pairs the first slot of the sorted list with the candidate whose overlap is longest,
     * provided at least one side is staff and the overlap is at least two hours. The search stops
     * early when an overlap covers all of either slot, since no longer overlap is possible for
     * that slot.
     */
    private void arrange(PairCombination pairCombination) {
        List<TimeSlot> timeSlots = pairCombination.getTimeSlots();
        Iterator<TimeSlot> iterator = timeSlots.iterator();
        TimeSlot timeSlot1 = iterator.next();
        TimeSlot timeSlot2 = null;
        long targetLength = 0;
        TimeInterval targetInterval = null;
        while (iterator.hasNext()) {
            TimeSlot candidate = iterator.next();
            if (timeSlot1.isStaff() || candidate.isStaff()) {
                TimeInterval overlap = timeSlot1.overlap(candidate);
                // overlap must last at least two hours (in milliseconds)
                if (overlap != null && overlap.getLength()>= 7200000L) {
                    if (timeSlot2 == null || targetLength < overlap.getLength()) {
                        timeSlot2 = candidate;
                        targetLength = overlap.getLength();
                        targetInterval = overlap;
                        if (targetLength == timeSlot1.getLength() || targetLength == timeSlot2.getLength()) {
                            break;
                        }
                    }
                }
            }
        }

        // The first slot's inspector goes into the second inspector field and the partner into the
        // first. Both slots are replaced by whatever subtract leaves of them outside the paired
        // interval.
        if (timeSlot2 != null) {
            InspectionShift shift = new InspectionShift();
            shift.setInspector2Id(timeSlot1.getInspectorId());
            shift.setInspectorId(timeSlot2.getInspectorId());
            shift.setBeginTime(targetInterval.getBeginTime());
            shift.setEndTime(targetInterval.getEndTime());
            shift.setMethod(InspectionShiftMethod.AUTO);
            pairCombination.getInspectionShifts().add(shift);
            timeSlots.remove(timeSlot1);
            timeSlots.remove(timeSlot2);
            timeSlots.addAll(subtract(timeSlot1, targetInterval));
            timeSlots.addAll(subtract(timeSlot2, targetInterval));
        } else {
            timeSlots.remove(timeSlot1);
        }
        // Re-sorting is needed because remainders were added at the end, and the next call starts
        // from the first slot.
        Collections.sort(timeSlots);
    }

    /**
     * Returns what is left of a slot outside the paired interval. A part is kept only when more
     * than two hours remain on that side, and one hour is cut off next to the interval. Example:
     * slot 08:00–18:00 with interval 10:00–14:00 gives no front part (2 hours) and a back part
     * 15:00–18:00. Each part is one generation older.
     */
    private List<TimeSlot> subtract(TimeSlot slot, TimeInterval interval) {
        List<TimeSlot> result = new ArrayList<>();

        // 非staff的時段到第3代後不再拆分
        if (slot.isStaff() || slot.getGeneration()<3) {
            // 前有余时
            if (Math.abs(CalendarHelper.diffOfHours(slot.getBeginTime(),
                    interval.getBeginTime())) > 2) {
                Date newEndTime = CalendarHelper.increaseHours(interval.getBeginTime(), -1);
                result.add(new TimeSlot(slot.getBeginTime(), newEndTime,
                        slot.getInspectorId(), slot.getInspectorType(), slot.getGeneration() + 1));
            }

            // 后有 余时
            if (Math.abs(CalendarHelper.diffOfHours(slot.getEndTime(),
                    interval.getEndTime())) > 2) {
                Date newBeginTime = CalendarHelper.increaseHours(interval.getEndTime(), 1);
                result.add(new TimeSlot(newBeginTime, slot.getEndTime(),
                        slot.getInspectorId(), slot.getInspectorType(), slot.getGeneration() + 1));
            }
        }
        return result;
    }

    /**
     * Pairing continues only while at least two slots remain and at least one is a staff slot
     * ("S"), because arrange never pairs two non-staff slots.
     */
    private boolean canArrange(PairCombination pairCombination) {
        logger.info("canArrange(PairCombination), pairCombination=\r\n" + pairCombination.toString());
        List<TimeSlot> timeSlots = pairCombination.getTimeSlots();
        if (timeSlots.size() < 2) {
            return false;
        }
        for (TimeSlot timeSlot : timeSlots) {
            if ("S".equals(timeSlot.getInspectorType())) {
                return true;
            }
        }
        return false;
    }

    private PairCombination initPairCombination(Date date) {
        logger.info("initPairCombination(Date), date="+date);
        PairCombination pairCombination = new PairCombination();
        pairCombination.setTimeSlots(listTimeSlots(date));
        pairCombination.setInspectionShifts(new ArrayList<>());
        return pairCombination;
    }

    /**
     * Every AUTO working time of the day becomes one generation-0 slot, and the list is sorted by
     * TimeSlot's own ordering before arranging.
     */
    private List<TimeSlot> listTimeSlots(Date date) {
        List<TimeSlot> result = new ArrayList<>();
        List<WorkingTime> workingTimeList = listAutoWorkingTime(date);
        for (WorkingTime workingTime : workingTimeList) {
            result.add(convert(workingTime));
        }

        Collections.sort(result);
        return result;
    }

    /**
     * Staff inspectors get type "S" and everyone else "P"; canArrange and subtract depend on this
     * split.
     */
    private TimeSlot convert(WorkingTime workingTime) {
        Inspector inspector = workingTime.getInspector();
        String inspectorType = Boolean.TRUE.equals(inspector.getStaff()) ? "S" : "P";
        TimeSlot slot = new TimeSlot(workingTime.getBeginTime(), workingTime.getEndTime(),
                inspector.getId(), inspectorType, 0);
        return slot;
    }

    @Override
    public int countInspectionTaskByShiftId(Long inspectionShiftId) {
        return dao.count(InspectionTask.class, asList(eq("inspectionShift.id", inspectionShiftId)));
    }

    /**
     * Counts an organization's tasks in the half-open date range from beginDate up to endDate,
     * leaving cancelled ones out.
     */
    @Override
    public int countInspectionTask(Long organizationId, Date beginDate, Date endDate) {
        return dao.count(InspectionTask.class,
                asList(eq("organization.id", organizationId), ne("status", InspectionTaskStatus.CANCELLED),
                        ge("date", beginDate), lt("date", endDate)));
    }

    /**
     * Fills missing inspector data from the linked Staff row: email for staff inspectors with a
     * blank email, and the name from the Chinese name, falling back to the Portuguese one. It then
     * rebuilds inspectorInfo as loginId, a space and the name for every inspector.
     */
    @Override
    public void updateInspector() {
        List<Inspector> inspectors = dao.list(Inspector.class);
        for (Inspector inspector : inspectors) {
            Staff staff = findStaff(inspector.getStaffId());
            if (StringHelper.isBlank(inspector.getEmail()) && Boolean.TRUE.equals(inspector.getStaff())) {
                inspector.setEmail(staff.getEmail());
            }
            if (StringHelper.isNotBlank(inspector.getStaffId()) && StringHelper.isBlank(inspector.getName())) {
                inspector.setName(StringHelper.isBlank(staff.getChiName())?staff.getPorName():staff.getChiName());
            }
            inspector.setInspectorInfo(inspector.getLoginId()+" "+inspector.getName());
            dao.saveOrUpdate(inspector);
        }
    }

    /**
     * A null selectedIds sends for every shift of the date; otherwise only shifts whose id is in
     * the set. Shifts without tasks are skipped, and the earliest task plan time is the time
     * stated in the mail.
     */
    @Override
    public void sendInspectionTaskNotice(Date date, Set<Long> selectedIds) {
        int num = 0;
        List<InspectionShift> inspectionShifts = listInspectionShift(date);
        String subject = StringHelper.formatChinese(date) + " 巡查任務通知";
        for (InspectionShift inspectionShift : inspectionShifts) {
            if (selectedIds!=null && !selectedIds.contains(inspectionShift.getId())) {
                continue;
            }
            List<Date> planTimes = dao.listByProjection(InspectionTask.class,
                    eq("inspectionShift.id", inspectionShift.getId()), asc("planTime"),
                    Projections.property("planTime"));
            if (planTimes.isEmpty()) {
                continue;
            }
            Date time = planTimes.get(0);
            String timeText = TASK_NOTICE_TIME_FORMAT.format(time);
            Inspector inspector = inspectionShift.getInspector();
            Inspector inspector2 = inspectionShift.getInspector2();
            // Each inspector with a non-blank email gets a mail naming the other inspector as
            // partner. num counts the mails queued, so a shift may add 0, 1 or 2.
            if (StringHelper.isNotBlank(inspector.getEmail())) {
                mailSender.sendInBackground(subject, composeContent(inspector, timeText, inspector2),
                        inspector.getEmail());
                num++;
            }
            if (StringHelper.isNotBlank(inspector2.getEmail())) {
                mailSender.sendInBackground(subject, composeContent(inspector2, timeText, inspector),
                        inspector2.getEmail());
                num++;
            }
        }
        appLogger.log("quartz", "Send inspection task notice. num = " + num);
    }

    /**
     * The template depends on whether the recipient is staff. The partner's name gets a fixed
     * prefix when the partner is not staff, and an empty prefix otherwise.
     */
    private String composeContent(Inspector inspector, String timeText, Inspector partner) {
        VelocityContext context = new VelocityContext();
        context.put("name", inspector.getName());
        context.put("timeText", timeText);
        context.put("partner", (Boolean.TRUE.equals(partner.getStaff())?"":"購買服務人員")+" "+partner.getName());
        return templateSupport.merge(Boolean.TRUE.equals(inspector.getStaff())?
                "taskNoticeToStaff.vm":"taskNoticeToNonStaff.vm", context);
    }

    /**
     * Works only for V2 tasks. For each answered item in the selected step group it reads the
     * option and weight properties named after the answer number, for example answer 2 reads
     * option2 and weight2. It stores a change record when the weight is not zero.
     */
    @Override
    public void saveOrgWeightChangeRecordForLiveRecord(InspectionTask task, boolean step1) {
        Integer version = task.getVersion();
        if (InspectionVersion.V2!=version) {
            return;
        }
        Long orgId = task.getOrganizationId();
        Long inspectionId = task.getId();
        InspectionTaskType type = task.getType();
        Map<Long, LiveRecord> liveRecordMap = liveRecordMap(step1, type);
        List<InspectionTaskLiveRecord> taskLiveRecords = listInspectionTaskLiveRecordByInspectionTaskId(inspectionId);
        for (InspectionTaskLiveRecord taskLiveRecord : taskLiveRecords) {
            Long liveRecordId = taskLiveRecord.getLiveRecordId();
            LiveRecord liveRecord = liveRecordMap.get(liveRecordId);
            Integer answerNum = taskLiveRecord.getAnswerNum();
            if (liveRecord != null && answerNum != null) {
                try {
                    String option = (String) PropertyUtils.getProperty(liveRecord, "option" + answerNum);
                    Integer weight = (Integer) PropertyUtils.getProperty(liveRecord, "weight" + answerNum);
                    if (weight != 0) {
                        Integer item = taskLiveRecord.getIdx();
                        String itemDesc = liveRecord.getName() + " 回答：" + option;
                        orgWeightService.saveOrgWeightChangeRecord(orgId, weight, inspectionId, item, itemDesc, answerNum);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps live-record id to record for valid V2 items of the given type, either only step 1 or
     * every other step, so the caller can look up each answer row in one pass.
     */
    private Map<Long, LiveRecord> liveRecordMap(boolean step1, InspectionTaskType type) {
        Map<Long, LiveRecord> map = new HashMap<>();
        List<Criterion> crits = new ArrayList<>();
        crits.add(eq("version", InspectionVersion.V2));
        crits.add(eq("type", type));
        crits.add(eq("status", DataStatus.VALID));
        if (step1) {
            crits.add(eq("step", LiveRecord.STEP_1));
        } else {
            crits.add(ne("step", LiveRecord.STEP_1));
        }
        List<LiveRecord> liveRecords = dao.list(LiveRecord.class, crits);
        for (LiveRecord liveRecord : liveRecords) {
            map.put(liveRecord.getId(), liveRecord);
        }
        return map;
    }

    /**
     * Returns true to warn about the recorded teacher name. Pending and cancelled tasks never
     * warn, and the fixed literal teacher name never warns. With a non-blank name and
     * teacherNumAttend equal to 1, the warning shows only if the name matches no name or
     * Portuguese name of the rule's teacher or the training's backup teachers.
     */
    @Override
    public boolean isShowWarningTeacherName(InspectionTask task) {
        InspectionTaskStatus status = task.getStatus();
        String teacherName = task.getTeacherName();
        if (!InspectionTaskStatus.PENDING.equals(status)
                && !InspectionTaskStatus.CANCELLED.equals(status)) {
            if ("現場沒有導師".equals(teacherName)) {
                return false;
            } else if (!StringHelper.isBlank(teacherName) && task.getTeacherNumAttend() == 1) {
                Long trainingId = task.getTrainingId();
                String teacherId = task.getTimeRule().getTeacherId();
                List<String> teacherIds = dao.listByProjection(TeacherBackup.class,
                        asList(eq("trainingId", trainingId)), new ArrayList(), Projections.property("teacherId"));
                // The rule's own teacher is added to the backup teachers so that either one clears
                // the warning.
                if (StringHelper.isNotBlank(teacherId)) {
                    teacherIds.add(teacherId);
                }
                List<String> teacherNames = new ArrayList<>();
                if (!teacherIds.isEmpty()) {
                    List<Teacher> teachers = dao.list(Teacher.class, asList(in("id", teacherIds)));
                    for (Teacher teacher : teachers) {
                        String name = teacher.getName();
                        String porName = teacher.getPorName();
                        if (StringHelper.isNotBlank(name)) {
                            teacherNames.add(name);
                        }
                        if (StringHelper.isNotBlank(porName)) {
                            teacherNames.add(porName);
                        }
                    }
                }
                if (!teacherNames.isEmpty() && teacherNames.contains(teacherName)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // A blank name, or an attendance count other than 1, always warns.
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Re-copies rule-derived fields into tasks planned at or after the date, or into just the task
     * with the given number when it is not blank. This keeps tasks in line with later time rule
     * edits. A null date does nothing.
     */
    @Override
    public void updateInspectionTask(String no, Date date) {
        if (date == null) {
            return;
        }
        List<Criterion> crits = new ArrayList<>();
        if (StringHelper.isNotBlank(no)) {
            crits.add(eq("no", no));
        }
        crits.add(ge("planTime", date));
        List<InspectionTask> inspectionTasks = dao.list(InspectionTask.class, crits);
        for (InspectionTask task : inspectionTasks) {
            TimeRule rule = task.getTimeRule();
            task.setBeginTimeRule(rule.getBeginTime());
            task.setEndTimeRule(rule.getEndTime());
            Training training = rule.getTraining();
            task.setTraining(training);
            OrganizationRoom room = rule.getRoom();
            task.setOrganizationRoom(room);
            OrganizationLocation organizationLocation = room.getOrganizationLocation();
            task.setOrganizationLocation(organizationLocation);
            task.setOrganizationId(training.getOrganizationId());
            task.setTeacherName(rule.getTeacherName());
            dao.saveOrUpdate(task);
        }
    }
}
