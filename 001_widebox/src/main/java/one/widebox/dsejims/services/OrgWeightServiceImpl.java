package one.widebox.dsejims.services;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.dtos.MetaData;
import one.widebox.dsejims.dtos.MonthlyDataAnalysisDto;
import one.widebox.dsejims.dtos.StatisticRow;
import one.widebox.dsejims.entities.FileProcess;
import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrgDailyWeight;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.OrgWeightChangeRecordFile;
import one.widebox.dsejims.entities.OrganizationSpecialCase;
import one.widebox.dsejims.entities.OrganizationSpecialCaseFile;
import one.widebox.dsejims.entities.OtherFollowUp;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.OrganizationSpecialCaseType;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.WeightEvaluation;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Attend;
import one.widebox.dsejims.entities.immutable.Change;
import one.widebox.dsejims.entities.immutable.List3000;
import one.widebox.dsejims.entities.immutable.List30Hour;
import one.widebox.dsejims.entities.immutable.ListAttendTeacher;
import one.widebox.dsejims.entities.immutable.ListPaper;
import one.widebox.dsejims.entities.immutable.Mattend;
import one.widebox.dsejims.entities.immutable.OrgHasTraining;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.Payment;
import one.widebox.dsejims.entities.immutable.Started;
import one.widebox.dsejims.entities.immutable.StudentReg;
import one.widebox.dsejims.entities.immutable.TotalPayment;
import one.widebox.dsejims.entities.mapped.ImmutableMappedAdvance;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.RiskLevelHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.UploadProgress;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.dsejims.services.loggers.AppLogger;
import one.widebox.dsejims.services.web.SessionAttributeSupport;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TimeSupport;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.hibernate.HibernateSessionSource;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.LockOptions;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;

/**
 * Holds no state of its own beyond constants and injected services; everything it works on lives
 * in the rows it reads and writes.
 */
public class OrgWeightServiceImpl implements OrgWeightService {

    /**
     * Months (January, April, July, October) in which the two payment rankings run; in any other
     * month both payment lists come back empty, so analysis items 1 and 2 post nothing.
     */
    private static final List<Integer> QUARTER = Arrays.asList(1, 4, 7, 10);

    /**
     * Share of active, P4-allowed organizations that each ranking keeps: 57 such organizations
     * give Math.round(5.7) = 6 per list.
     */
    private static final double TEN_PERCENTAGE = 0.10d;

    /**
     * Weight added for each analysis item an organization is flagged on, so an organization found
     * in three rankings gains 30 for the month.
     */
    private static final Integer DIFF_TEN = 10;

    @Inject
    private Dao dao;

    @Inject
    private HibernateSessionSource hibernateSessionSource;

    /**
     * Used directly for the UPGRADE lock on the open change record, the flushes in the ledger
     * write, and the criteria queries for statistics and rankings.
     */
    @Inject
    private Session session;

    @Inject
    private Logger logger;

    /**
     * Clock for the change-record times set by the shared ledger write; the other timestamps in
     * this class come from new Date().
     */
    @Inject
    private TimeSupport timeSupport;

    @Inject
    private AppService appService;

    @Inject
    private AppLogger appLogger;

    @Inject
    private OrganizationService organizationService;

    /**
     * Supplies the current user id stamped on edited change records and on special-case metadata.
     */
    @Inject
    private SessionAttributeSupport sessionAttributeSupport;

    /**
     * Re-evaluates the organization's follow-up from its carried weight. Organizations not allowed
     * P4, or in active state E, are taken out of follow-up: the last step is set to NONE, or a
     * NONE step with no weight is written when none exists, and the organization's weight, risk
     * and follow-up fields are cleared. Otherwise a new step replaces the last only when risk
     * rises: HIGH to CRITICAL, MEDIUM to HIGH or CRITICAL, or LOW to any other level. Equal or
     * falling risk keeps the last step.
     */
    @Override
    public FollowUpStep createFollowUpStep(Long orgId) {
        Organization org = dao.findById(Organization.class, orgId);
        // getLastFollowUpStep returns an unsaved empty step when none exists, which is why the
        // branches below test getId() for null.
        FollowUpStep lastFollowUpStep = getLastFollowUpStep(orgId);
        if (!Boolean.TRUE.equals(org.getAllowP4()) || OrganizationActive.E.equals(org.getActive())) {
            if (lastFollowUpStep.getId() != null) {
                lastFollowUpStep.setStatus(FollowUpStatus.NONE);
                dao.saveOrUpdate(lastFollowUpStep);
            } else {
                FollowUpStep followUpStep = new FollowUpStep();
                followUpStep.setOrganizationId(orgId);
                followUpStep.setTime(new Date());
                followUpStep.setWeight(null);
                followUpStep.setRiskLevel(null);
                followUpStep.setStatus(FollowUpStatus.NONE);
                followUpStep.setDeadline(null);
                followUpStep.setExtDeadline(null);
                followUpStep.setInspectionTaskNum(0);
                dao.saveOrUpdate(followUpStep);
            }
            // This branch is reached exactly when the same P4 and active test inside
            // setOrganizationWeightAndRiskLevel fails, so the call clears weight, risk level and
            // all follow-up fields rather than setting them.
            setOrganizationWeightAndRiskLevel(org, null);
            dao.saveOrUpdate(org);
            return lastFollowUpStep;
        }
        Date time = new Date();
        Date exactDate = CalendarHelper.getExactDate(time);
        OrgWeightChangeRecord lastRecord = getLastOrgWeightChangeRecord(orgId);

        // The open ledger record's lastBalance is the current weight, since every completed record
        // has already passed its balance forward into it.
        Integer weight = lastRecord.getLastBalance();
        RiskLevel riskLevel = RiskLevelHelper.getRiskLevel(weight);
        // LOW risk gets no deadline; every other level gets a deadline increaseDay days after
        // exactDate, with increaseDay looked up per level in RISK_LEVEL_MAP.
        Date deadline = RiskLevel.LOW.equals(riskLevel) ? null :
                CalendarHelper.increaseDays(exactDate, ApplicationConstants.RISK_LEVEL_MAP.get(riskLevel).getIncreaseDay());

        RiskLevel oldRiskLevel = lastFollowUpStep.getRiskLevel();

        if (lastFollowUpStep.getId() == null) {
            return createFollowUpStep(orgId, time, weight, riskLevel, deadline);
        }

        // A step opened at CRITICAL is kept by this method whatever the new weight, even if it has
        // dropped to LOW.
        if (RiskLevel.CRITICAL.equals(oldRiskLevel)) {
            return lastFollowUpStep;
        }

        // A previous step with a null risk level, such as the placeholder written for excluded
        // organizations, matches none of these three tests and is kept as it is.
        boolean escalatedFromHigh = RiskLevel.HIGH.equals(oldRiskLevel) && RiskLevel.CRITICAL.equals(riskLevel);
        boolean escalatedFromMedium = RiskLevel.MEDIUM.equals(oldRiskLevel) && (RiskLevel.HIGH.equals(riskLevel) || RiskLevel.CRITICAL.equals(riskLevel));
        boolean leftLow = RiskLevel.LOW.equals(oldRiskLevel) && !RiskLevel.LOW.equals(riskLevel);

        // Example: an old MEDIUM step with the weight now in the HIGH band sets the old step to
        // NONE and opens a PENDING HIGH step with its own deadline.
        if (escalatedFromHigh || escalatedFromMedium || leftLow) {
            lastFollowUpStep.setStatus(FollowUpStatus.NONE);
            dao.saveOrUpdate(lastFollowUpStep);
            return createFollowUpStep(orgId, time, weight, riskLevel, deadline);
        }

        return lastFollowUpStep;
    }

    @Override
    public FollowUpStep createFollowUpStepForFileProcess(FileProcess fileProcess) {
        WeightEvaluation weightEvaluation = fileProcess.getWeightEvaluation();
        if (WeightEvaluation.NONE.equals(weightEvaluation)) {
            return null;
        }
        Long orgId = fileProcess.getOrganizationId();
        FollowUpStep lastFollowUpStep = getLastFollowUpStep(orgId);
        // Unlike createFollowUpStep(Long), an existing last step is closed here regardless of its
        // risk level before the new one is opened.
        if (lastFollowUpStep.getId() != null) {
            lastFollowUpStep.setStatus(FollowUpStatus.NONE);
            dao.saveOrUpdate(lastFollowUpStep);
        }

        OrgWeightChangeRecord lastOrgWeightChangeRecord = getLastOrgWeightChangeRecord(orgId);

        Integer lastBalance = lastOrgWeightChangeRecord.getLastBalance();
        Integer balance = WeightEvaluation.W_190.equals(weightEvaluation) ? 190 : 90;
        Integer diff = balance - lastBalance;

        saveOrgWeightChangeRecordFileProcess(orgId, diff, "", fileProcess.getId());

        Date time = new Date();
        Date exactDate = CalendarHelper.getExactDate(time);

        RiskLevel riskLevel = RiskLevelHelper.getRiskLevel(balance);
        // The deadline is looked up even for LOW risk, so this path expects RISK_LEVEL_MAP to hold
        // an entry for whichever level 90 or 190 maps to.
        Date deadline = CalendarHelper.increaseDays(exactDate, ApplicationConstants.RISK_LEVEL_MAP.get(riskLevel).getIncreaseDay());

        return createFollowUpStep(orgId, time, balance, riskLevel, deadline);
    }

    /**
     * Writes a new step starting at time, with the extended deadline equal to the deadline and a
     * task count of zero. LOW steps start as NONE, all others as PENDING. The organization's
     * mirrored follow-up fields are then refreshed from this step.
     */
    private FollowUpStep createFollowUpStep(Long orgId, Date time, Integer weight, RiskLevel riskLevel, Date deadline) {
        FollowUpStep followUpStep = new FollowUpStep();
        followUpStep.setOrganizationId(orgId);
        followUpStep.setTime(time);
        followUpStep.setWeight(weight);
        followUpStep.setRiskLevel(riskLevel);
        followUpStep.setStatus(RiskLevel.LOW.equals(riskLevel) ? FollowUpStatus.NONE : FollowUpStatus.PENDING);
        followUpStep.setDeadline(deadline);
        followUpStep.setExtDeadline(deadline);
        followUpStep.setInspectionTaskNum(0);
        dao.saveOrUpdate(followUpStep);
        updateOrganizationFollowUp(followUpStep);
        return followUpStep;
    }

    /**
     * Copies start, deadline, extended deadline, status and task count from the given step onto
     * its organization and saves it. The organization is loaded by the step's organization id.
     */
    private void updateOrganizationFollowUp(FollowUpStep followUpStep) {
        Long organizationId = followUpStep.getOrganizationId();
        Organization organization = findOrganization(organizationId);
        organization.setFollowUpDeadline(followUpStep.getDeadline());
        organization.setFollowUpStart(followUpStep.getTime());
        organization.setFollowUpStatus(followUpStep.getStatus());
        organization.setFollowUpExtDeadline(followUpStep.getExtDeadline());
        organization.setFollowUpInspectionTaskNum(followUpStep.getInspectionTaskNum());
        dao.saveOrUpdate(organization);
    }

    @Override
    public FollowUpStep getLastFollowUpStep(Long orgId) {
        List<FollowUpStep> followUpSteps = dao.list(FollowUpStep.class, null,
                Arrays.asList(Restrictions.eq("organization.id", orgId)),
                Arrays.asList(Order.desc("time")), 0, 1);
        return followUpSteps.isEmpty() ? new FollowUpStep() : followUpSteps.get(0);
    }

    @Override
    public void initFollowUpStep(String sessionId) {
        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        progress.setText("正在初始化跟进情况，請稍等。");

        List<Organization> orgs = dao.list(Organization.class);
        int size = orgs.size();
        int i = 1;
        for (Organization org : orgs) {
            createFollowUpStep(org.getId());

            progress.setText(new StringBuilder("正在初始化跟进情况,共").append(size).append("組，正在處理第").
                    append(i++).append("組。").toString());
        }

        progress.setText("");
        progress.setAlertKey("operation-successfully");
        progress.setUploading(false);
    }

    @Override
    public void updateLastFollowUpStepInspectionTaskNumAndStatus(Long orgId) {
        FollowUpStep lastFollowUpStep = getLastFollowUpStep(orgId);
        if (lastFollowUpStep.getId() == null) {
            return;
        }
        Long organizationId = lastFollowUpStep.getOrganizationId();
        Date time = lastFollowUpStep.getTime();
        int inspectionTaskNum = dao.count(InspectionTask.class, Arrays.asList(Restrictions.eq("organization.id", organizationId),
                Restrictions.ne("status", InspectionTaskStatus.CANCELLED),
                Restrictions.ge("date", time)));
        // The other-follow-up count only feeds the status decision; only the inspection-task count
        // is stored on the step and the organization.
        int otherFollowUpCount = dao.count(OtherFollowUp.class, Arrays.asList(Restrictions.eq("organization.id", organizationId),
                Restrictions.ge("createTime", time)));
        if (YesOrNo.Y.equals(lastFollowUpStep.getCompleted())) {
            lastFollowUpStep.setStatus(FollowUpStatus.NONE);
        } else {
            FollowUpStatus status = lastFollowUpStep.getStatus();
            Date extDeadline = lastFollowUpStep.getExtDeadline();
            if (!FollowUpStatus.NONE.equals(status)) {
                Date today = CalendarHelper.today();
                if (extDeadline.before(today)) {
                    // Example: an extDeadline of yesterday with no task and no other follow-up
                    // since the step's time gives OVERDUE, while a single inspection task gives
                    // FOLLOWING.
                    lastFollowUpStep.setStatus(inspectionTaskNum == 0 && otherFollowUpCount == 0 ?
                            FollowUpStatus.OVERDUE : FollowUpStatus.FOLLOWING);
                } else {
                    FollowUpStatus status2 = FollowUpStatus.FAILED.equals(status) ? FollowUpStatus.FAILED : FollowUpStatus.PENDING;
                    lastFollowUpStep.setStatus(inspectionTaskNum == 0 && otherFollowUpCount == 0 ?
                            status2 : FollowUpStatus.FOLLOWING);
                }
            }
        }
        lastFollowUpStep.setInspectionTaskNum(inspectionTaskNum);
        dao.saveOrUpdate(lastFollowUpStep);

        // The organization is reached through the step's association rather than loaded by id, and
        // it receives only the status and task count.
        Organization organization = lastFollowUpStep.getOrganization();
        organization.setFollowUpStatus(lastFollowUpStep.getStatus());
        organization.setFollowUpInspectionTaskNum(inspectionTaskNum);
        dao.saveOrUpdate(organization);
    }

    @Override
    public OrgWeightChangeRecord findOrgWeightChangeRecord(Long id) {
        return dao.findById(OrgWeightChangeRecord.class, id);
    }

    @Override
    public OrgWeightChangeRecordFile findOrgWeightChangeRecordFile(Long id) {
        return dao.findById(OrgWeightChangeRecordFile.class, id);
    }

    private Organization findOrganization(Long id) {
        return dao.findById(Organization.class, id);
    }

    private List<Organization> listOrganization() {
        return dao.list(Organization.class);
    }

    /**
     * A null orgId adds no restriction, so every organization is returned.
     */
    private List<Organization> listOrganization(Long orgId) {
        List<Criterion> crits = new ArrayList<Criterion>();
        if (orgId != null) {
            crits.add(Restrictions.eq("id", orgId));
        }
        return dao.list(Organization.class, crits);
    }

    @Override
    public void updateOrgWeightFromLatestOrgWeightChangeRecord(Long orgId, String sessionId) {
        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        progress.setText("正在更新權重及風險等級，請稍等。");

        List<Organization> organizations = listOrganization(orgId);
        int size = organizations.size();
        int i = 1;
        for (Organization org : organizations) {
            updateOrgWeightFromLatestOrgWeightChangeRecord(org);

            progress.setText(new StringBuilder("正在更新權重及風險等級,共").append(size).append("組，正在處理第").
                    append(i++).append("組。").toString());
        }

        progress.setText("");
        progress.setAlertKey("operation-successfully");
        progress.setUploading(false);
    }

    /**
     * Requiring a non-null time skips the open record, so this reads the balance of the last
     * posted change. Organizations with no posted change keep their current weight untouched.
     */
    private void updateOrgWeightFromLatestOrgWeightChangeRecord(Organization organization) {
        List<OrgWeightChangeRecord> list = dao.list(OrgWeightChangeRecord.class, null,
                Arrays.asList(Restrictions.eq("organization.id", organization.getId()), Restrictions.isNotNull("time")),
                Arrays.asList(Order.desc("time")), 0, 1);
        if (list.isEmpty()) {
            return;
        }
        OrgWeightChangeRecord record = list.get(0);
        Integer weight = record.getBalance();

        setOrganizationWeightAndRiskLevel(organization, weight);
        dao.saveOrUpdate(organization);
    }

    @Override
    public void calculateOrgDailyWeight(Date date) {
        List<Organization> organizations = listOrganization();
        for (Organization org : organizations) {
            calculateOrgDailyWeight(date, org.getId());
        }
    }

    @Override
    public void calculateOrgDailyWeight(Date date, Long orgId) {
        if (!CalendarHelper.today().after(date)) {
            return;
        }
        Date nextDay = CalendarHelper.increaseDays(date, 1);
        // The open record has a null time and so never satisfies time < nextDay; only posted
        // changes are considered.
        List<OrgWeightChangeRecord> list = dao.list(OrgWeightChangeRecord.class, null,
                Arrays.asList(Restrictions.eq("organization.id", orgId),
                        Restrictions.lt("time", nextDay)),
                Arrays.asList(Order.desc("time")), 0, 1);

        if (list.isEmpty()) {
            return;
        }
        OrgWeightChangeRecord record = list.get(0);
        Integer weight = record.getBalance();

        // The row for this organization and date is loaded and overwritten, so re-running a date
        // updates its row instead of adding another.
        OrgDailyWeight orgDailyWeight = dao.findOne(OrgDailyWeight.class,
                Arrays.asList(Restrictions.eq("organization.id", orgId), Restrictions.eq("date", date)));
        orgDailyWeight.setWeight(weight);
        orgDailyWeight.setRiskLevel(RiskLevelHelper.getRiskLevel(weight));
        orgDailyWeight.setDate(date);
        orgDailyWeight.setOrganizationId(orgId);
        // Saved before the window queries so that this day's row can count in each window's
        // aggregates.
        dao.saveOrUpdate(orgDailyWeight);

        AvgMinMax data7 = getAvgMinMax(orgDailyWeight, 7);
        orgDailyWeight.setAvg7(data7.getAvg());
        orgDailyWeight.setMin7(data7.getMin());
        orgDailyWeight.setMax7(data7.getMax());

        AvgMinMax data30 = getAvgMinMax(orgDailyWeight, 30);
        orgDailyWeight.setAvg30(data30.getAvg());
        orgDailyWeight.setMin30(data30.getMin());
        orgDailyWeight.setMax30(data30.getMax());

        AvgMinMax data90 = getAvgMinMax(orgDailyWeight, 90);
        orgDailyWeight.setAvg90(data90.getAvg());
        orgDailyWeight.setMin90(data90.getMin());
        orgDailyWeight.setMax90(data90.getMax());

        AvgMinMax data180 = getAvgMinMax(orgDailyWeight, 180);
        orgDailyWeight.setAvg180(data180.getAvg());
        orgDailyWeight.setMin180(data180.getMin());
        orgDailyWeight.setMax180(data180.getMax());

        dao.saveOrUpdate(orgDailyWeight);

        // Only the snapshot for yesterday, the newest finished day, is copied onto the
        // organization, so back-filling older dates leaves its current statistics alone.
        boolean isYesterday = CalendarHelper.yesterday().equals(date);
        if (isYesterday) {
            Organization organization = findOrganization(orgId);
            organization.setAvg7(data7.getAvg());
            organization.setMin7(data7.getMin());
            organization.setMax7(data7.getMax());
            organization.setAvg30(data30.getAvg());
            organization.setMin30(data30.getMin());
            organization.setMax30(data30.getMax());
            organization.setAvg90(data90.getAvg());
            organization.setMin90(data90.getMin());
            organization.setMax90(data90.getMax());
            organization.setAvg180(data180.getAvg());
            organization.setMin180(data180.getMin());
            organization.setMax180(data180.getMax());
            dao.saveOrUpdate(organization);
        }
    }

    /**
     * Aggregates the organization's daily rows over the window ending at the snapshot date, both
     * ends included: for 7 days ending on the 10th, lo is the 4th. An aggregate query with no
     * grouping returns one row, so get(0) is present. The average is set only when every day has a
     * row, rounded half-up to two places (101.125 becomes 101.13). Min and max come from whatever
     * rows exist and are null when there are none.
     */
    private AvgMinMax getAvgMinMax(OrgDailyWeight orgDailyWeight, int days) {
        Date hi = orgDailyWeight.getDate(); // include
        Date lo = CalendarHelper.increaseDays(hi, 1 - days); // include
        Long orgId = orgDailyWeight.getOrganizationId();

        List<?> list = session.createCriteria(OrgDailyWeight.class)
                .add(Restrictions.eq("organization.id", orgId))
                .add(Restrictions.between("date", lo, hi))
                .setProjection(Projections.projectionList()
                        .add(Projections.rowCount(), "rowCount")
                        .add(Projections.avg("weight"), "avg")
                        .add(Projections.max("weight"), "max")
                        .add(Projections.min("weight"), "min"))
                .setResultTransformer(Transformers.aliasToBean(StatisticRow.class))
                .list();
        StatisticRow row = (StatisticRow) list.get(0);
        BigDecimal avg = null;
        if (row.getRowCount() == days) {
            avg = new BigDecimal(row.getAvg()).setScale(2, RoundingMode.HALF_UP);
        }
        return new AvgMinMax(avg, row.getMin(), row.getMax());
    }

    @Override
    public void saveOrgWeightChangeRecord(OrgWeightChangeRecord orgWeightChangeRecord) {
        orgWeightChangeRecord.setUpdateTime(new Date());
        orgWeightChangeRecord.setUpdateUserId(sessionAttributeSupport.getCurrentUserId());
        dao.saveOrUpdate(orgWeightChangeRecord);
    }

    @Override
    public OrgWeightChangeRecord saveOrgWeightChangeRecord(Long orgId, Integer diff, String remark) {
        return saveOrgWeightChangeRecord(orgId, diff, remark, RecordType.MANUAL);
    }

    @Override
    public OrgWeightChangeRecord saveOrgWeightChangeRecord(Long orgId, Integer diff, String remark, RecordType recordType) {
        return saveOrgWeightChangeRecord(orgId, diff, remark, recordType, null);
    }

    @Override
    public OrgWeightChangeRecord saveOrgWeightChangeRecordForSpecial(Long orgId, RecordType recordType, Integer item,
                                                                     Integer diff, Date meetingDate, String supplement) {
        String itemDesc = ApplicationConstants.ABNORMAL_MAP.get(item);
        String remark = String.format("特別情況 項目%d %s", item, itemDesc);

        MetaData metaData = new MetaData();
        metaData.setYear(CalendarHelper.yearOfToday());
        metaData.setMonth(CalendarHelper.monthOfToday() + 1);
        metaData.setItem(item);
        metaData.setMeetingDate(meetingDate);
        metaData.setSupplement(supplement);
        metaData.setUpdateUserId(sessionAttributeSupport.getCurrentUserId());

        return saveOrgWeightChangeRecord(orgId, diff, remark, recordType, metaData);
    }

    /**
     * Posts the fixed -30 for an inspection only when no INSPECTION record without an item exists
     * yet for this organization and inspection. Example: a balance of 100 becomes 70 on the first
     * call and stays 70 on repeats.
     */
    @Override
    public void saveOrgWeightChangeRecord(Long orgId, Long inspectionId) {
        int count = dao.count(OrgWeightChangeRecord.class, Arrays.asList(Restrictions.eq("organization.id", orgId),
                Restrictions.eq("inspectionId", inspectionId),
                Restrictions.isNull("item"),
                Restrictions.eq("recordType", RecordType.INSPECTION)));
        if (count == 0) {
            Integer diff = -30;
            String remark = String.format("已巡查%d", inspectionId);
            MetaData metaData = new MetaData();
            metaData.setInspectionId(inspectionId);
            saveOrgWeightChangeRecord(orgId, diff, remark, RecordType.INSPECTION, metaData);
        }
    }

    /**
     * Per-item inspection adjustment, posted only if this organization has no INSPECTION record
     * yet for the same inspection and item; the item-less -30 record does not block it, because
     * the item must match.
     */
    @Override
    public void saveOrgWeightChangeRecord(Long orgId, Integer diff, Long inspectionId, Integer item, String itemDesc, Integer answerNum) {
        int count = dao.count(OrgWeightChangeRecord.class, Arrays.asList(Restrictions.eq("organization.id", orgId),
                Restrictions.eq("inspectionId", inspectionId),
                Restrictions.eq("item", item),
                Restrictions.eq("recordType", RecordType.INSPECTION)));
        if (count == 0) {
            String remark = String.format("巡查%d 項目%d %s", inspectionId, item, itemDesc);
            MetaData metaData = new MetaData();
            metaData.setInspectionId(inspectionId);
            metaData.setItem(item);
            metaData.setAnswerNum(answerNum);
            saveOrgWeightChangeRecord(orgId, diff, remark, RecordType.INSPECTION, metaData);
        }
    }

    @Override
    public void saveOrgWeightChangeRecord(Long orgId, Integer diff, Integer year, Integer month, Integer item) {
        int count = dao.count(OrgWeightChangeRecord.class, Arrays.asList(Restrictions.eq("organization.id", orgId),
                Restrictions.eq("year", year),
                Restrictions.eq("month", month),
                Restrictions.eq("item", item),
                Restrictions.eq("recordType", RecordType.ANALISYS)));
        if (count == 0) {
            String itemDesc = ApplicationConstants.DATA_ANALISYS_MAP.get(item);
            String remark = String.format("%d年%d月 數據分析%d %s", year, month, item, itemDesc);
            MetaData metaData = new MetaData();
            metaData.setYear(year);
            metaData.setMonth(month);
            metaData.setItem(item);
            saveOrgWeightChangeRecord(orgId, diff, remark, RecordType.ANALISYS, metaData);
        }
    }

    @Override
    public void saveOrgWeightChangeRecordQuestionnaire(Long orgId, Integer diff, Integer item, Integer itemKey,
                                                       Long answerId, String itemDesc, String qaOhterAnswer) {
        String remark = String.format("問卷回答%d 題目%d %s", answerId, item, itemDesc);
        if (StringHelper.isNotBlank(qaOhterAnswer)) {
            remark += ("\r\n" + qaOhterAnswer);
        }
        MetaData metaData = new MetaData();
        metaData.setItem(item);
        metaData.setItemKey(itemKey);
        metaData.setAnswerId(answerId);
        saveOrgWeightChangeRecord(orgId, diff, remark, RecordType.Q, metaData);
    }

    @Override
    public void saveOrgWeightChangeRecordFileProcess(Long orgId, Integer diff, String itemDesc, Long fileProcessId) {
        String remark = String.format("卷宗流程%d %s", fileProcessId, itemDesc);
        MetaData metaData = new MetaData();
        metaData.setFileProcessId(fileProcessId);
        saveOrgWeightChangeRecord(orgId, diff, remark, RecordType.FILE_PROCESS, metaData);
    }

    /**
     * Shared ledger write. It returns null and changes nothing when the loaded organization has no
     * id. Otherwise it completes the open record with type, time, diff, new balance, remark and
     * metadata, then opens a new record carrying that balance. Metadata is copied field by field
     * as a whole, so fields the caller left unset are written as null.
     */
    private OrgWeightChangeRecord saveOrgWeightChangeRecord(Long orgId, Integer diff, String remark, RecordType recordType, MetaData metaData) {
        Organization organization = dao.findById(Organization.class, orgId);
        if (organization.getId() == null) {
            return null;
        }
        OrgWeightChangeRecord lastRecord = getLastOrgWeightChangeRecord(orgId);

        Date time = timeSupport.getCurrentTime();

        // Fill in the open record under a row lock, then open a new one carrying the balance
        OrgWeightChangeRecord record = (OrgWeightChangeRecord) session.get(OrgWeightChangeRecord.class, lastRecord.getId(), LockOptions.UPGRADE);

        record.setRecordType(recordType);
        record.setTime(time);
        record.setDiff(diff);
        // Example: a lastBalance of 100 with diff -30 gives a balance of 70, which the new open
        // record below carries forward.
        int weight = record.getLastBalance() + diff;
        record.setBalance(weight);
        record.setRemark(remark);

        if (metaData != null) {
            record.setInspectionId(metaData.getInspectionId());
            record.setYear(metaData.getYear());
            record.setMonth(metaData.getMonth());
            record.setItem(metaData.getItem());
            record.setItemKey(metaData.getItemKey());
            record.setAnswerId(metaData.getAnswerId());
            record.setAnswerNum(metaData.getAnswerNum());
            record.setOrgSpecialCaseId(metaData.getOrgSpecialCaseId());
            record.setFileProcessId(metaData.getFileProcessId());
            record.setSupplement(metaData.getSupplement());
            Date meetingDate = metaData.getMeetingDate();
            record.setMeetingDate(meetingDate);
            // updateTime is stamped only when the metadata carries a meeting date, as special-case
            // posts can; updateUserId is copied whatever its value.
            if (meetingDate != null) {
                record.setUpdateTime(time);
            }
            record.setUpdateUserId(metaData.getUpdateUserId());
        }
        session.saveOrUpdate(record);

        OrgWeightChangeRecord newRecord = new OrgWeightChangeRecord();
        newRecord.setOrganizationId(orgId);
        newRecord.setLastBalance(weight);
        session.saveOrUpdate(newRecord);
        session.flush();

        // The organization's weight follows the new balance, except for organizations outside P4,
        // which setOrganizationWeightAndRiskLevel clears instead.
        setOrganizationWeightAndRiskLevel(organization, weight);
        dao.saveOrUpdate(organization);

        session.flush();
        return record;
    }

    @Override
    public void saveOrUpdate(OrgWeightChangeRecordFile file) {
        dao.saveOrUpdate(file);
    }

    @Override
    public void saveOrUpdateFollowUpStep(FollowUpStep step) {
        dao.saveOrUpdate(step);
        updateOrganizationFollowUp(step);
    }

    @Override
    public FollowUpStep findFollowUpStep(Long id) {
        return dao.findById(FollowUpStep.class, id);
    }

    @Override
    public FollowUpStep lastFollowUpStep(List<Criterion> criterions) {
        List<FollowUpStep> list = dao.list(FollowUpStep.class, null, criterions, Arrays.asList(Order.desc("time")), 0, 1);
        return list.isEmpty() ? new FollowUpStep() : list.get(0);
    }

    @Override
    public OrgWeightChangeRecord getLastOrgWeightChangeRecord(Long orgId) {
        // The open record has no time, diff or balance yet and holds the last balance
        return dao.findOne(OrgWeightChangeRecord.class, Arrays.asList(Restrictions.eq("organization.id", orgId),
                Restrictions.isNull("time"), Restrictions.isNull("diff"), Restrictions.isNull("balance")));
    }

    @Override
    public List<OrgWeightChangeRecord> listOrgWeightChangeRecord(Long orgId) {
        return dao.list(OrgWeightChangeRecord.class, Arrays.asList(Restrictions.eq("organization.id", orgId), Restrictions.isNotNull("time")),
                Order.desc("time"));
    }

    @Override
    public List<OrgWeightChangeRecord> listOrgWeightChangeRecord(List<Criterion> criterions) {
        return dao.list(OrgWeightChangeRecord.class, criterions, Order.desc("time"));
    }

    @Override
    public List<OrgWeightChangeRecordFile> listOrgWeightChangeRecordFile(Long orgWeightChangeRecordId) {
        return dao.list(OrgWeightChangeRecordFile.class, Arrays.asList(Restrictions.eq("orgWeightChangeRecordId", orgWeightChangeRecordId)));
    }

    @Override
    public List<OrgDailyWeight> listOrgDailyWeight(Long orgId) {
        Date today = CalendarHelper.today();
        return dao.list(OrgDailyWeight.class, Arrays.asList(Restrictions.eq("organization.id", orgId),
                Restrictions.lt("date", today)), Order.desc("date"));
    }

    @Override
    public List<OrgDailyWeight> listOrgDailyWeight(Long orgId, Date start, Date end) {
        Date today = CalendarHelper.today();
        return dao.list(OrgDailyWeight.class, Arrays.asList(Restrictions.eq("organization.id", orgId),
                Restrictions.ge("date", start),
                Restrictions.lt("date", end),
                Restrictions.lt("date", today)), Order.asc("date"));
    }

    @Override
    public List<FollowUpStep> listFollowUpStep(List<Criterion> criterions) {
        return dao.list(FollowUpStep.class, criterions, Order.desc("time"));
    }

    @Override
    public void deleteOrgWeightChangeRecordFile(Long id) {
        dao.delete(OrgWeightChangeRecordFile.class, id);
    }

    @Override
    public List<MonthlyDataAnalysisDto> listMonthlyDataAnalysisDto(Integer year, Integer month, Long orgId) {
        List<MonthlyDataAnalysisDto> dtos = new ArrayList<MonthlyDataAnalysisDto>();

        Map<Integer, Integer> itemToWeightMap = new HashMap<Integer, Integer>();
        List<OrgWeightChangeRecord> records = dao.list(OrgWeightChangeRecord.class, Arrays.asList(
                Restrictions.eq("year", year), Restrictions.eq("month", month),
                Restrictions.eq("organization.id", orgId), Restrictions.eq("recordType", RecordType.ANALISYS)));
        for (OrgWeightChangeRecord record : records) {
            itemToWeightMap.put(record.getItem(), record.getDiff());
        }

        for (int item = 1; item <= 11; item++) {
            Integer weight = itemToWeightMap.get(item);
            if (weight == null) {
                weight = 0;
            }
            String description = ApplicationConstants.DATA_ANALISYS_MAP.get(item);
            MonthlyDataAnalysisDto dto = new MonthlyDataAnalysisDto(year, month, item, description, weight);
            dtos.add(dto);
        }

        for (int item = 12; item <= 16; item++) {
            // One query per abnormal item; RECORD_TYPE_MANUAL_SPECIAL decides which record types
            // are counted.
            records = dao.list(OrgWeightChangeRecord.class, Arrays.asList(
                    Restrictions.eq("year", year),
                    Restrictions.eq("month", month),
                    Restrictions.eq("organization.id", orgId),
                    Restrictions.in("recordType", ApplicationConstants.RECORD_TYPE_MANUAL_SPECIAL),
                    Restrictions.eq("item", Integer.valueOf(item))
            ));
            int num = records.size();
            String description = ApplicationConstants.ABNORMAL_MAP.get(item);
            int weight = 0;
            for (OrgWeightChangeRecord record : records) {
                weight += record.getDiff();
            }
            description = new StringBuilder().append(description).append(" ").append("(").append(num).append("次)").toString();
            MonthlyDataAnalysisDto dto = new MonthlyDataAnalysisDto(year, month, item, description, weight);
            dtos.add(dto);
        }
        return dtos;
    }

    @Override
    public void initOrganizationForV2(String sessionId) {
        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        progress.setText("正在初始化權重變動記錄，請稍等。");

        List<Organization> organizations = dao.list(Organization.class);
        int size = organizations.size();
        int i = 1;
        for (Organization org : organizations) {
            Integer weight = org.getWeight();
            Long orgId = org.getId();
            Date time = new Date();
            createInitOrgWeightChangeRecord(time, org.getId(), weight, "初始化");
            organizationService.updateOrgLastInspectDate(orgId);
            progress.setText(new StringBuilder("正在初始化權重變動記錄,共").append(size).append("組，正在處理第").
                    append(i++).append("組。").toString());
        }

        progress.setText("");
        progress.setAlertKey("operation-successfully");
        progress.setUploading(false);
    }

    @Override
    public void initOrganizationForV2(Long orgId) {
        Organization org = dao.findById(Organization.class, orgId);
        if (org.getId() != null) {
            Integer weight = org.getWeight();
            Date time = new Date();
            createInitOrgWeightChangeRecord(time, org.getId(), weight, "初始化");

            organizationService.updateOrgLastInspectDate(org.getId());
        }
    }

    @Override
    public void createInitOrgWeightChangeRecord(Date time, Long orgId, Integer weight, String remark) {
        OrgWeightChangeRecord record = new OrgWeightChangeRecord();
        record.setOrganizationId(orgId);
        record.setTime(time);
        record.setDiff(weight);
        record.setBalance(weight);
        record.setRemark(remark);
        record.setRecordType(RecordType.MANUAL);
        dao.saveOrUpdate(record);

        // Open record carrying the balance into the next change
        OrgWeightChangeRecord newRecord = new OrgWeightChangeRecord();
        newRecord.setOrganizationId(orgId);
        newRecord.setLastBalance(weight);
        dao.saveOrUpdate(newRecord);
    }

    @Override
    public void calculateMonthlyDataAnalysis(Long orgId, Integer year, Integer month, String sessionId) {
        logger.info("calculateOrgMonthlyDataAnalysis(), begin.");

        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("active", OrganizationActive.Y));
        crits.add(Restrictions.eq("allowP4", Boolean.TRUE));
        Integer orgNum = dao.count(Organization.class, crits);

        // Math.round of 0.10 times the count: 57 organizations give 6, and 4 give 0.
        int maxNum = (int) Math.round(orgNum * TEN_PERCENTAGE);

        List<List<Long>> list = new ArrayList<List<Long>>();

        List<Long> orgIdOfPaymentTop = listOrgIdOfPaymentTop(year, month, maxNum);
        list.add(orgIdOfPaymentTop);

        List<Long> orgIdOfTotalPaymentTop = listOrgIdOfTotalPaymentTop(month, maxNum);
        list.add(orgIdOfTotalPaymentTop);

        // Rankings 3, 4 and 6 to 11 look at the month before year and month; ranking 5 uses the
        // given month itself; rankings 1 and 2 run only in quarter months.
        List<Long> orgIdOfStudentRegTop = listOrgIdOfTargetTopAndLastMonth(StudentReg.class, year, month, false, "numReg", maxNum);
        list.add(orgIdOfStudentRegTop);

        // Attendance rate is ranked ascending, so the lowest rates are picked; every other measure
        // passed to this helper picks the highest values.
        List<Long> orgIdOfAttendTop = listOrgIdOfTargetTopAndLastMonth(Attend.class, year, month, true, "rate", maxNum);
        list.add(orgIdOfAttendTop);

        List<Long> orgIdOfListAttendTeacherTop = listOrgIdOfListAttendTeacher(year, month, maxNum);
        list.add(orgIdOfListAttendTeacherTop);

        List<Long> orgIdOfChangeTop = listOrgIdOfTargetTopAndLastMonth(Change.class, year, month, false, "changedCount", maxNum);
        list.add(orgIdOfChangeTop);

        List<Long> orgIdOfStartedTop = listOrgIdOfTargetTopAndLastMonth(Started.class, year, month, false, "num", maxNum);
        list.add(orgIdOfStartedTop);

        List<Long> orgIdOfList3000Top = listOrgIdOfTargetTopAndLastMonth(List3000.class, year, month, false, "num", maxNum);
        list.add(orgIdOfList3000Top);

        List<Long> orgIdOfList30HourTop = listOrgIdOfTargetTopAndLastMonth(List30Hour.class, year, month, false, "num", maxNum);
        list.add(orgIdOfList30HourTop);

        List<Long> orgIdOfMattendTop = listOrgIdOfTargetTopAndLastMonth(Mattend.class, year, month, false, "num", maxNum);
        list.add(orgIdOfMattendTop);

        List<Long> orgIdOfListPaperTop = listOrgIdOfTargetTopAndLastMonth(ListPaper.class, year, month, false, "num", maxNum);
        list.add(orgIdOfListPaperTop);

        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        String text = "正在計算綜合數據分析，請稍等。";
        List<Criterion> trainingCrits = new ArrayList<Criterion>();
        // With no orgId, the isNotNull condition matches every row, so all organizations with
        // training are processed.
        trainingCrits.add(orgId != null ? Restrictions.idEq(orgId) : Restrictions.isNotNull("id"));
        List<Long> orgIdHasTrainings = dao.listByProjection(OrgHasTraining.class, trainingCrits, new ArrayList(), Projections.property("id"));
        int size = orgIdHasTrainings.size();
        for (int i = 0; i < size; i++) {
            Long organizationId = orgIdHasTrainings.get(i);

            for (int j = 0; j < list.size(); j++) {
                List<Long> orgIds = list.get(j);
                // An organization found in several rankings gets one record per item, and each
                // record is checked for duplicates by year, month and item.
                if (orgIds.contains(organizationId)) {
                    int item = j + 1;
                    Integer diff = DIFF_TEN;
                    saveOrgWeightChangeRecord(organizationId, diff, year, month, item);
                }

            }

            progress.setText(new StringBuilder("正在計算綜合數據分析，請稍等，本次處理總數：").append(size).append("，已經處理：").append(i).toString());
        }

        // Follow-up is re-evaluated only after all postings are done, so createFollowUpStep sees
        // each organization's final carried balance.
        for (Long organizationId : orgIdHasTrainings) {
            createFollowUpStep(organizationId);
        }

        // The finished state reuses the initial text with the calculate-finished alert key,
        // whereas the other batch methods clear the text.
        progress.setText(text);
        progress.setAlertKey("calculate-finished");
        progress.setUploading(false);
        logger.info("calculateOrgMonthlyDataAnalysis(), end.");
    }

    /**
     * Ranks organizations by their summed payments over the previous quarter, lowest totals first,
     * and keeps the first maxNum; the list is empty outside quarter months.
     */
    private List<Long> listOrgIdOfPaymentTop(Integer year, Integer month, int maxNum) {
        if (!QUARTER.contains(month)) {
            return new ArrayList<Long>();
        }

        List<Payment> payments =  listPayment(year, month);
        // An ascending sort puts the smallest amounts first, so the kept organizations are the
        // lowest payers.
        Collections.sort(payments, new Comparator<Payment>() {
            @Override
            public int compare(Payment o1, Payment o2) {
                return o1.getAmount().compareTo(o2.getAmount());
            }
        } );

        List<Long> orgIds = new ArrayList<Long>();

        for (int i = 0; i < maxNum && i < payments.size(); i ++) {
            orgIds.add(payments.get(i).getOrgId());
        }

        return orgIds;
    }

    private List<Payment> listPayment(Integer year, Integer month) {
        List<Payment> payments;
        // January looks back to October through December of the previous year; other quarter
        // months take the three months just before them in the same year, so July uses April, May
        // and June.
        if (month.compareTo(1) == 0) {
            payments = dao.list(Payment.class,
                    Arrays.asList(Restrictions.eq("year", year - 1),
                            Restrictions.or(Restrictions.eq("month", 10),
                                    Restrictions.eq("month", 11),
                                    Restrictions.eq("month", 12))
                    ));
        }  else {
            payments = dao.list(Payment.class,
                    Arrays.asList(Restrictions.eq("year", year),
                            Restrictions.or(Restrictions.eq("month", (month - 3)),
                                    Restrictions.eq("month", (month - 2)),
                                    Restrictions.eq("month", (month - 1)))
                    ));
        }
        // Payments are merged per organization by adding each later amount into the first instance
        // found, so the returned list has one entry per organization holding its quarter total.
        Map<Long, Payment> map = new HashMap<Long, Payment>();
        for (Payment payment : payments) {
            Long orgId = payment.getOrgId();
            if (map.containsKey(orgId)) {
                Payment payment2 = map.get(orgId);
                payment2.setAmount(MathHelper.sum(new Integer[]{payment2.getAmount(), payment.getAmount()}));
            } else {
                map.put(orgId, payment);
            }
        }
        return new ArrayList<Payment>(map.values());
    }

    /**
     * Highest non-negative total payments first, keeping the top maxNum; the list is empty outside
     * quarter months or when the table has no rows. TotalPayment is not filtered by period, so
     * only the month is needed.
     */
    private List<Long> listOrgIdOfTotalPaymentTop(int month, int maxNum) {
        if (!QUARTER.contains(month)) {
            return new ArrayList<Long>();
        }

        int count = dao.count(TotalPayment.class);
        if (count == 0) {
            return new ArrayList<Long>();
        }
        List<Long> orgIds = session.createCriteria(TotalPayment.class)
                .add(Restrictions.ge("amount", 0))
                .addOrder(Order.desc("amount"))
                .setProjection(Projections.property("orgId"))
                .setFirstResult(0)
                .setMaxResults(maxNum)
                .list();
        return orgIds;
    }

    /**
     * Lowest teacher pass rates for the given month itself, keyed as yyyymm: year Y with month 3
     * gives Y*100 + 3, so the month fills the last two digits.
     */
    private List<Long> listOrgIdOfListAttendTeacher(Integer thisYear, Integer thisMonth, int maxNum) {
        Integer yyyymm = thisYear * 100 + thisMonth;
        int count = dao.count(ListAttendTeacher.class, Arrays.asList(
                Restrictions.eq("yyyymm", yyyymm)
        ));
        if (count == 0) {
            return new ArrayList<Long>();
        }
        List<Long> orgIds = session.createCriteria(ListAttendTeacher.class)
                .add(Restrictions.eq("yyyymm", yyyymm))
                .addOrder(Order.asc("passRate"))
                .setProjection(Projections.property("orgId"))
                .setFirstResult(0)
                .setMaxResults(maxNum)
                .list();
        return orgIds;
    }

    /**
     * Top maxNum organizations of target for the month before thisYear and thisMonth, sorted on
     * sortColumnName in the chosen direction. January rolls back to December of the previous year.
     * A month with no rows gives an empty list, and the limit is capped at the row count, so
     * maxNum 6 with 4 rows gives 4.
     */
    private <T extends ImmutableMappedAdvance> List<Long> listOrgIdOfTargetTopAndLastMonth(Class<T> target, Integer thisYear,
                                                                                           Integer thisMonth, boolean ascending, String sortColumnName, int maxNum) {
        Integer year = thisYear;
        Integer month = thisMonth - 1;
        if (month==0) {
            year = year-1;
            month=12;
        }
        int count = dao.count(target, Arrays.asList(Restrictions.eq("year", year),
                Restrictions.eq("month", month)));
        if (count == 0) {
            return new ArrayList<Long>();
        }
        int maxResults = maxNum>count?count:maxNum;
        List<T> objs = session.createCriteria(target)
                .add(Restrictions.eq("year", year))
                .add(Restrictions.eq("month", month))
                .addOrder(ascending ? Order.asc(sortColumnName) : Order.desc(sortColumnName))
                .setFirstResult(0)
                .setMaxResults(maxResults)
                .list();
        List<Long> orgIds = new ArrayList<Long>();
        for (ImmutableMappedAdvance obj : objs) {
            orgIds.add(obj.getOrgId());
        }

        return orgIds;
    }

    @Override
    public void setOrganizationWeightAndRiskLevel(Organization org, Integer weight) {
        if (Boolean.TRUE.equals(org.getAllowP4()) && !OrganizationActive.E.equals(org.getActive())) {
            org.setWeight(weight);
            org.setRiskLevel(RiskLevelHelper.getRiskLevel(weight));
        } else {
            org.setWeight(null);
            org.setRiskLevel(null);
            org.setFollowUpDeadline(null);
            org.setFollowUpStart(null);
            org.setFollowUpStatus(null);
            org.setFollowUpExtDeadline(null);
            org.setFollowUpInspectionTaskNum(null);
        }
    }

    @Override
    public void handleOrganizationSpecialCase(String sessionId) {
        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        progress.setText("“特別情況”跟“權重變動記錄”結合處理中，請稍等。");

        List<OrgWeightChangeRecord> orgWeightChangeRecords = dao.list(OrgWeightChangeRecord.class,
                Arrays.asList(Restrictions.isNotNull("orgSpecialCaseId")));
        List<OrganizationSpecialCase> specialCases = dao.list(OrganizationSpecialCase.class);
        List<OrganizationSpecialCaseFile> specialCaseFiles = dao.list(OrganizationSpecialCaseFile.class);

        int size = orgWeightChangeRecords.size();
        int i = 1;

        for (OrgWeightChangeRecord changeRecord : orgWeightChangeRecords) {
            Long changeRecordId = changeRecord.getId();
            Long orgSpecialCaseId = changeRecord.getOrgSpecialCaseId();
            for (OrganizationSpecialCase specialCase : specialCases) {
                // orgSpecialCaseId is non-null here because the query selected only records that
                // have one; the first matching case is used.
                if (orgSpecialCaseId.equals(specialCase.getId())) {
                    changeRecord.setRecordType(getRecordType(specialCase.getType()));
                    changeRecord.setMeetingDate(specialCase.getDate());
                    changeRecord.setUpdateTime(specialCase.getUpdateTime());
                    changeRecord.setUpdateUserId(specialCase.getUpdateUserId());
                    changeRecord.setSupplement(specialCase.getRemark());
                    dao.saveOrUpdate(changeRecord);
                    break;
                }
            }

            for (OrganizationSpecialCaseFile specialCaseFile : specialCaseFiles) {
                if (orgSpecialCaseId.equals(specialCaseFile.getOrganizationSpecialCaseId())) {
                    OrgWeightChangeRecordFile file = new OrgWeightChangeRecordFile();
                    file.setOrgWeightChangeRecordId(changeRecordId);
                    file.setFilePath(specialCaseFile.getFilePath());
                    file.setFilename(specialCaseFile.getFilename());
                    dao.saveOrUpdate(file);
                }
            }

            progress.setText(new StringBuilder("“特別情況”跟“權重變動記錄”結合處理中,共").append(size).append("組，正在處理第").
                    append(i++).append("組。").toString());
        }

        progress.setText("");
        progress.setAlertKey("operation-successfully");
        progress.setUploading(false);
    }

    /**
     * Maps special-case types A to F onto MANUAL_A to MANUAL_F; any other constant gives null, and
     * a null type throws NullPointerException from the switch.
     */
    public RecordType getRecordType(OrganizationSpecialCaseType organizationSpecialCaseType) {
        switch (organizationSpecialCaseType) {
            case B:
                return RecordType.MANUAL_B;
            case C:
                return RecordType.MANUAL_C;

            case A:
                return RecordType.MANUAL_A;

            case F:
                return RecordType.MANUAL_F;

            case D:
                return RecordType.MANUAL_D;

            case E:
                return RecordType.MANUAL_E;
            default:
                return null;
        }
    }

    /**
     * Result of one window in getAvgMinMax: avg is null unless the window had a row for every day,
     * while min and max can still be set.
     */
    public class AvgMinMax {
        private BigDecimal avg;
        private Integer min;
        private Integer max;

        public AvgMinMax(BigDecimal avg, Integer min, Integer max) {
            this.avg = avg;
            this.min = min;
            this.max = max;
        }

        public BigDecimal getAvg() {
            return avg;
        }

        public void setAvg(BigDecimal avg) {
            this.avg = avg;
        }

        public Integer getMin() {
            return min;
        }

        public void setMin(Integer min) {
            this.min = min;
        }

        public Integer getMax() {
            return max;
        }

        public void setMax(Integer max) {
            this.max = max;
        }
    }
}
