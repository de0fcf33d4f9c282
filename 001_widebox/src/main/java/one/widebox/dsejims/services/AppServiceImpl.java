/*
 * Provides the application's data-access operations through the Dao: saving, finding, listing and
 * deleting filter organization codes, temporary report files, logs, violations and live records,
 * plus the counts behind several statistics views. The date-range statistics share one pattern, an
 * optional inclusive begin date and an end date turned into an exclusive bound one day later.
 * Inspection result counts match an enum's text anywhere in a task's resultsReview. File process
 * counts go through a Hibernate session Criteria with an organization alias. The AppConfig row
 * with DEFAULT_ID supplies a comma-separated list of filter organization codes that two methods
 * read.
 */
package one.widebox.dsejims.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.dtos.YearMonth;
import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.FileProcess;
import one.widebox.dsejims.entities.FilterOrgCode;
import one.widebox.dsejims.entities.FilterOrgCodeFile;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.Log;
import one.widebox.dsejims.entities.MailLog;
import one.widebox.dsejims.entities.TempFile;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.entities.enums.FileProcessType;
import one.widebox.dsejims.entities.enums.FollowResults;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.ReportType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.examples.LiveRecordExample;
import one.widebox.dsejims.entities.examples.LogExample;
import one.widebox.dsejims.entities.examples.MailLogExample;
import one.widebox.dsejims.entities.immutable.Bank;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.UploadProgress;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class AppServiceImpl implements AppService {

    /**
     * Injected Dao that runs the save, find, list, count and delete calls; only the FileProcess
     * row count bypasses it.
     */
    @Inject
    private Dao dao;

    /**
     * Injected Hibernate session, used only to build the FileProcess Criteria, which needs
     * createAlias for the organization property paths.
     */
    @Inject
    private Session session;

    @Override
    public void saveOrUpdateFilterOrgCode(FilterOrgCode filterOrgCode) {
        dao.saveOrUpdate(filterOrgCode);
    }

    @Override
    public void saveOrUpdate(FilterOrgCodeFile file) {
        dao.saveOrUpdate(file);
    }

    @Override
    public void saveTempFile(ReportType reportType, String filename, Date reportDate, byte[] data, String sessionId,
                             String currentUserId) {
        // Persists the uploaded report as a TempFile owned by currentUserId, then marks the upload
        // for sessionId as finished: text cleared, calculate-finished alert key set, uploading
        // off.
        TempFile tempFile = new TempFile();
        tempFile.setFilename(filename);
        tempFile.setUserId(currentUserId);
        tempFile.setReportType(reportType);
        // The stored time is the report date, not the upload time, so deleteTempFileBeforeToday
        // removes files by their report date.
        tempFile.setTime(reportDate);
        tempFile.setData(data);
        dao.saveOrUpdate(tempFile);

        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        progress.setText("");
        progress.setAlertKey("calculate-finished");
        progress.setUploading(false);
    }

    @Override
    public void deleteTempFileBeforeToday() {
        Date today = CalendarHelper.today();
        // Fetches only the ids of files whose time is earlier than CalendarHelper.today(), then
        // deletes each one by id.
        List<Long> ids = dao.listByProjection(TempFile.class, Restrictions.lt("time", today), Order.asc("id"),
                Projections.property("id"));

        for (Long id : ids) {
            dao.delete(TempFile.class, id);
        }
    }

    @Override
    public Violation findViolation(Long id) {
        return dao.findById(Violation.class, id);
    }

    @Override
    public FilterOrgCode findFilterOrgCode(Long id) {
        return dao.findById(FilterOrgCode.class, id);
    }

    @Override
    public Log findLog(Long id) {
        return dao.findById(Log.class, id);
    }

    @Override
    public TempFile findTempFile(Long id) {
        return dao.findById(TempFile.class, id);
    }

    @Override
    public FilterOrgCodeFile findFilterOrgCodeFile(Long id) {
        return dao.findById(FilterOrgCodeFile.class, id);
    }

    @Override
    public List<LiveRecord> listLiveRecord(LiveRecordExample example, List<Criterion> criterions) {
        // Ordered by type, then by idx within a type.
        return dao.list(LiveRecord.class, example, criterions,
                Arrays.asList(Order.asc("type"), Order.asc("idx")));
    }

    @Override
    public List<Violation> listViolation(List<Criterion> criterions) {
        // Ordered by seq, with num as the tie-breaker.
        return dao.list(Violation.class, criterions,
                Arrays.asList(Order.asc("seq"), Order.asc("num")));
    }

    @Override
    public List<FilterOrgCode> listFilterOrgCode(List<Criterion> criterions) {
        return dao.list(FilterOrgCode.class, criterions);
    }

    @Override
    public List<MailLog> listMail(MailLogExample example, List<Criterion> criterions) {
        // An empty order list leaves the result order to the database.
        return dao.list(MailLog.class, example, criterions, new ArrayList<>());
    }

    @Override
    public List<Log> listLog(LogExample example, List<Criterion> criterions) {
        return dao.list(Log.class, example, criterions, new ArrayList<>());
    }


    @Override
    public List<TempFile> listTempFile(ReportType reportType, String userId) {
        // Only this user's files of this report type, newest time first.
        return dao.list(TempFile.class, Arrays.asList(Restrictions.eq("reportType", reportType),
                Restrictions.eq("userId", userId)), Order.desc("time"));
    }

    @Override
    public List<FilterOrgCodeFile> listFilterOrgCodeFile(Long filterOrgCodeId) {
        return dao.list(FilterOrgCodeFile.class, Arrays.asList(Restrictions.eq("filterOrgCodeId", filterOrgCodeId)));
    }

    @Override
    public YearMonth getBaseYearMonthOfInspectionMonth(Date date) {
        Integer year = CalendarHelper.getYear(date);
        // 1-12
        Integer month = CalendarHelper.getMonth(date) + 1;
        // Delegates with the month already shifted into the 1 to 12 range that the overload
        // requires.
        return getBaseYearMonthOfInspectionMonth(year, month);
    }

    /**
     * Get base YearMonth of the exact inspection month.
     *
     * @param year  inspection year
     * @param month inspection month [1,12]
     * @return base YearMonth
     */
    @Override
    public YearMonth getBaseYearMonthOfInspectionMonth(Integer year, Integer month) {
        // The month must have an entry in INSPECTION_MONTH_MAP; a missing key returns null, and
        // unboxing it in the next test throws NullPointerException.
        Integer monthOfQuarter = ApplicationConstants.INSPECTION_MONTH_MAP.get(month);

        // A negative mapped value points into the previous year, so the year is decreased by one
        // and 12 is added. For example, a value of -2 with year Y gives (Y - 1, 10).
        if (monthOfQuarter < 0) {
            year = year - 1;
            monthOfQuarter = monthOfQuarter + 12;
        }

        return new YearMonth(year, monthOfQuarter);
    }

    @Override
    public List<String> listFilterOrgCodes(Date today) {
        List<String> list = new ArrayList<String>();

        // Codes come from two sources and are not de-duplicated: the comma-separated list in the
        // default AppConfig, split without trimming, and the organization numbers of FilterOrgCode
        // rows active on the given day.
        AppConfig appConfig = dao.findById(AppConfig.class, AppConfig.DEFAULT_ID);
        String filterOrgCode = appConfig.getFilterOrgCode();
        if (StringHelper.isNotBlank(filterOrgCode)) {
            list.addAll(Arrays.asList(filterOrgCode.split(",")));
        }

        // Active means beginDate on or before today, and endDate either null (open-ended) or on or
        // after today. For example, config "A,B" plus one active row numbered C yields [A, B, C].
        List<FilterOrgCode> filterOrgCodes = dao.list(FilterOrgCode.class,
                Arrays.asList(Restrictions.le("beginDate", today),
                        Restrictions.or(Restrictions.isNull("endDate"),
                                Restrictions.ge("endDate", today))
                ));

        for (FilterOrgCode code : filterOrgCodes) {
            list.add(code.getOrganizationNo());
        }

        return list;
    }

    /**
     * Counts inspection tasks in the date range, excluding cancelled, pending and "other" tasks.
     *
     * @param beginDate begin date, inclusive
     * @param endDate   end date, inclusive
     * @return list with the single count
     */
    @Override
    public List<Integer> calculateInspectionStatisticsData(Date beginDate, Date endDate) {
        List<Integer> list = new ArrayList<Integer>();
        Conjunction conjunction = Restrictions.conjunction();

        // With no bounds the conjunction still gets a criterion, one that every row with an id
        // satisfies, so all tasks are counted.
        if (beginDate == null && endDate == null) {
            conjunction.add(Restrictions.isNotNull("id"));
        } else {
            if (beginDate != null) {
                conjunction.add(Restrictions.ge("date", beginDate));
            }
            if (endDate != null) {
                // The end date is inclusive: the bound is moved one day later and compared with
                // lt, so tasks at any time on endDate match.
                Date end = CalendarHelper.increaseDays(endDate, 1);
                conjunction.add(Restrictions.lt("date", end));
            }
        }

        // Counts tasks in range whose status is neither CANCELLED nor PENDING and whose type is
        // not OTHER; the result is a one-element list.
        int count = dao.count(InspectionTask.class,
                Arrays.asList(
                        conjunction,
                        Restrictions.ne("status", InspectionTaskStatus.CANCELLED),
                        Restrictions.ne("status", InspectionTaskStatus.PENDING),

                        // 不統計 「其他」 類型
                        Restrictions.ne("type", InspectionTaskType.OTHER)
                ));

        list.add(count);

        return list;
    }

    /**
     * <li>[0]: 調查數量
     * <li>[1]: 書面提醒
     * <li>[2]: 處分數量
     * <li>[3]: 涉事經紀行數量
     * <li>[4]: 轉介數量
     * <li>[5]: 過濾機構數量
     *
     * @param beginDate begin date, inclusive
     * @param endDate   end date, inclusive
     * @return statistics counts
     */
    @Override
    public List<Integer> calculateViolationStatisticsData(Date beginDate, Date endDate) {
        List<Integer> list = new ArrayList<Integer>();
        Conjunction conjunction = Restrictions.conjunction();

        // Uses the same date bounds as calculateInspectionStatisticsData. With both dates null
        // every task counts, and endDate is included by comparing lt against the following day.
        if (beginDate == null && endDate == null) {
            conjunction.add(Restrictions.isNotNull("id"));
        } else {
            if (beginDate != null) {
                conjunction.add(Restrictions.ge("date", beginDate));
            }
            if (endDate != null) {
                Date end = CalendarHelper.increaseDays(endDate, 1);
                conjunction.add(Restrictions.lt("date", end));
            }
        }

        // 調查數量, 書面提醒, 處分數量
        list.add(count(conjunction, FollowResults.START_INVESTIGATION));
        list.add(count(conjunction, FollowResults.WRITTEN_REMINDER));
        list.add(count(conjunction, FollowResults.PENALIZE));

        String resultStr = FollowResults.PENALIZE.toString();
        // Distinct organizations having at least one task in range whose resultsReview contains
        // the PENALIZE text, ignoring case. Grouping by organization.id yields one row per
        // organization, so the list size is the count.
        List<Long> organizationIds = dao.listByProjection(InspectionTask.class, Arrays.asList(
                conjunction,
                Restrictions.ilike("resultsReview", resultStr, MatchMode.ANYWHERE)
        ), Arrays.asList(Order.asc("organization.id")), Projections.groupProperty("organization.id"));
        // 涉事經紀行數量
        list.add(organizationIds.size());

        // 轉介數量
        list.add(count(conjunction, FollowResults.REFER));

        // 過濾機構數量

        AppConfig appConfig = dao.findById(AppConfig.class, AppConfig.DEFAULT_ID);
        String filterOrgCode = appConfig.getFilterOrgCode();

        // Counts the configured codes by splitting on commas. split drops trailing empty strings,
        // so "A,B," gives 2, and a blank or null setting gives 0.
        if (StringHelper.isNotBlank(filterOrgCode)) {
            final String[] split = filterOrgCode.split(",");
            list.add(split.length);
        } else {
            list.add(0);
        }

        return list;
    }


    /**
     * Counts tasks matching the date conjunction whose resultsReview contains the result's
     * toString text anywhere, ignoring case. Grouping by id returns one row per task, so the list
     * size is the number of distinct tasks. A task whose review mentions several results is
     * counted under each of them.
     */
    private Integer count(Conjunction conjunction, FollowResults result) {
        String resultStr = result.toString();
        List<Long> list = dao.listByProjection(InspectionTask.class, Arrays.asList(
                conjunction,
                Restrictions.ilike("resultsReview", resultStr, MatchMode.ANYWHERE)
        ), Arrays.asList(Order.asc("id")), Projections.groupProperty("id"));

        return list.size();
    }

    /**
     * 檔案處理流程 [處罰, 歸檔, 調查, 刑事, 排除]
     *
     * @param fileProcessType    file process type
     * @param beginDate          begin date, inclusive
     * @param endDate            end date, inclusive
     * @param organizationTypeId organization type id
     * @param filterDrive        是否過濾 D 類機構
     * @param riskLevel          organization risk level
     * @return counts per file process type
     */

    @Override
    public List<Integer> calculateFileProcessData(FileProcessType fileProcessType, Date beginDate, Date endDate, String
            organizationTypeId, YesOrNo filterDrive, RiskLevel riskLevel) {
        List<Integer> list = new ArrayList<Integer>();
        List<Criterion> crits = new ArrayList<Criterion>();

        // When a type is given, each of the five counts below also requires its own type, so only
        // the slot for that type can be non-zero.
        if (fileProcessType != null) {
            crits.add(Restrictions.eq("type", fileProcessType));
        }
        if (beginDate != null) {
            crits.add(Restrictions.ge("date", beginDate));
        }
        if (endDate != null) {
            crits.add(Restrictions.lt("date", CalendarHelper.increaseDays(endDate, 1)));
        }

        // Organization filters; a non-null but blank organizationTypeId adds no criterion.
        if (organizationTypeId != null || YesOrNo.Y.equals(filterDrive) || riskLevel != null) {

            if (StringHelper.isNotBlank(organizationTypeId)) {
                crits.add(Restrictions.eq("organization.type.id", organizationTypeId));
            }
            if (YesOrNo.Y.equals(filterDrive)) {
                // With filterDrive Y, file processes of organizations whose type id is D are left
                // out.
                crits.add(Restrictions.ne("organization.type.id", "D"));
            }
            if (riskLevel != null) {
                crits.add(Restrictions.eq("organization.riskLevel", riskLevel));
            }
        }

        // The result order is fixed: PUNISHMEN, ARCHIVE, INVESTIGATION, CRIMINAL, EXCLUSION.
        list.add(count(crits, FileProcessType.PUNISHMEN));
        list.add(count(crits, FileProcessType.ARCHIVE));
        list.add(count(crits, FileProcessType.INVESTIGATION));
        list.add(count(crits, FileProcessType.CRIMINAL));
        list.add(count(crits, FileProcessType.EXCLUSION));
        return list;
    }


    /**
     * Builds a session Criteria on FileProcess with an alias named organization, which lets
     * criterions use paths such as organization.type.id and organization.riskLevel. createAlias
     * uses an inner join by default, so file processes without an organization are not counted.
     */
    private Integer count(List<? extends Criterion> criterions, FileProcessType fileProcessType) {
        Criteria crit = session.createCriteria(FileProcess.class).createAlias("organization", "organization").add
                (Restrictions.eq("type", fileProcessType));
        for (Criterion c : criterions) {
            crit.add(c);
        }

        int total = 0;

        // A rowCount projection returns a single number; summing the list turns it into an int and
        // gives 0 for an empty list.
        List<Number> numbers = crit.setProjection(Projections.rowCount()).list();
        for (Number n : numbers) {
            total += n.intValue();
        }
        return total;

    }

    @Override
    public void deleteFilterOrgCode(Long id) {
        dao.delete(FilterOrgCode.class, id);
    }

    @Override
    public void deleteFilterOrgCodeFile(Long id) {
        dao.delete(FilterOrgCodeFile.class, id);
    }

    @Override
    public Bank findBank(Long id) {
        return dao.findById(Bank.class, id);
    }

    @Override
    public Map<Long, LiveRecord> getLiveRecordMap(Integer version, InspectionTaskType type, DataStatus status) {
        Map<Long, LiveRecord> map = new HashMap<Long, LiveRecord>();
        List<Criterion> crits = new ArrayList<Criterion>();
        // Version is always filtered; status and type narrow the result only when they are not
        // null.
        crits.add(Restrictions.eq("version", version));
        if (status != null) {
            crits.add(Restrictions.eq("status", status));
        }
        if (type != null) {
            crits.add(Restrictions.eq("type", type));
        }

        List<LiveRecord> liveRecords = dao.list(LiveRecord.class, crits);

        // Keyed by id, so each record appears once; HashMap gives no ordering.
        for (LiveRecord liveRecord : liveRecords) {
            map.put(liveRecord.getId(), liveRecord);
        }

        return map;
    }


    @Override
    public Map<Long, LiveRecord> getValidLiveRecordMap(Integer version, InspectionTaskType type) {
        // Same lookup restricted to records with VALID status.
        return getLiveRecordMap(version, type, DataStatus.VALID);
    }


}
