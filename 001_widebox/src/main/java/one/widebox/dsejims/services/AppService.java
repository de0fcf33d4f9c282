/*
 * Declares the application's general data operations: saving and deleting filter organization
 * codes and their files, managing report temp files, looking up violations, logs, banks and live
 * records, and computing inspection, violation and file-processing statistics over a date range.
 * Methods marked @CommitAfter are committed after they return because AppModule adds commit advice
 * to services whose id ends in "Service".
 */
package one.widebox.dsejims.services;

import java.util.Date;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.dtos.YearMonth;
import one.widebox.dsejims.entities.FilterOrgCode;
import one.widebox.dsejims.entities.FilterOrgCodeFile;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.Log;
import one.widebox.dsejims.entities.MailLog;
import one.widebox.dsejims.entities.TempFile;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.enums.DataStatus;
import one.widebox.dsejims.entities.enums.FileProcessType;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.ReportType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.examples.LiveRecordExample;
import one.widebox.dsejims.entities.examples.LogExample;
import one.widebox.dsejims.entities.examples.MailLogExample;
import one.widebox.dsejims.entities.immutable.Bank;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;

public interface AppService {
    void saveOrUpdateFilterOrgCode(FilterOrgCode filterOrgCode);

    void saveOrUpdate(FilterOrgCodeFile filterOrgCodeFile);

    /**
     * The transaction is committed when this method returns; stored temp files are found again
     * through findTempFile and listTempFile.
     */
    @CommitAfter
    void saveTempFile(ReportType reportType, String fileType, Date date, byte[] content,
                      String contentType, String fileName);

    /**
     * Called by the daily 02:00 job registered in AppModule; commits after it returns.
     */
    @CommitAfter
    void deleteTempFileBeforeToday();

    Violation findViolation(Long id);

    FilterOrgCode findFilterOrgCode(Long id);

    Log findLog(Long id);

    TempFile findTempFile(Long id);

    FilterOrgCodeFile findFilterOrgCodeFile(Long id);

    /**
     * Takes both an example object and a list of Hibernate criteria.
     */
    List<LiveRecord> listLiveRecord(LiveRecordExample example, List<Criterion> criterions);

    List<Violation> listViolation(List<Criterion> criterions);

    List<FilterOrgCode> listFilterOrgCode(List<Criterion> criterions);

    List<MailLog> listMail(MailLogExample example, List<Criterion> criterions);

    List<Log> listLog(LogExample example, List<Criterion> criterions);

    List<TempFile> listTempFile(ReportType reportType, String wording);

    List<FilterOrgCodeFile> listFilterOrgCodeFile(Long filterOrgCodeId);

    /**
     * Two overloads take either a Date or an explicit year and month and return a YearMonth.
     */
    YearMonth getBaseYearMonthOfInspectionMonth(Date date);

    YearMonth getBaseYearMonthOfInspectionMonth(Integer year, Integer month);

    List<String> listFilterOrgCodes(Date date);

    List<Integer> calculateInspectionStatisticsData(Date startDate, Date endDate);

    List<Integer> calculateViolationStatisticsData(Date startDate, Date endDate);

    List<Integer> calculateFileProcessData(FileProcessType processType, Date startDate, Date endDate, String orgName, YesOrNo tripartite, RiskLevel riskLevel);

    void deleteFilterOrgCode(Long id);

    void deleteFilterOrgCodeFile(Long id);

    Bank findBank(Long id);

    /**
     * Returns records keyed by Long for one year and task type; the second method takes no
     * DataStatus argument.
     */
    Map<Long, LiveRecord> getLiveRecordMap(Integer year, InspectionTaskType taskType, DataStatus dataStatus);

    Map<Long, LiveRecord> getValidLiveRecordMap(Integer year, InspectionTaskType taskType);
}
