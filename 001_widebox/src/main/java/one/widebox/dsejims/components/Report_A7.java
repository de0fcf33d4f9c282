/*
 * Collects a date range and organization filters, then builds report A7 as an Excel file on a
 * background thread and stores it as a temporary file for the current user. onSuccess checks the
 * dates, marks the component as progressing, registers a progress entry for the session, and hands
 * a task to the ParallelExecutor. beginRender lists the user's saved A7 files, so finished reports
 * appear on later renders.
 */
package one.widebox.dsejims.components;

import java.util.Date;

import one.widebox.dsejims.base.BaseReport;
import one.widebox.dsejims.entities.enums.ReportType;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.services.ParallelExecutor;

public class Report_A7 extends BaseReport {
    /**
     * Printer service selected by its service id; its exportByteArray output is the file content
     * that the background task saves.
     */
    @InjectService("printer_A7")
    private ReportPrinter printer_A7;

    @Inject
    private ParallelExecutor executor;
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    @Persist
    @Property
    private String organizationNo;
    @Persist
    @Property
    private String organizationName;

    public void onSuccess() {
        // Both dates are required; without them the alert is shown and no task is started.
        if (beginDate == null || endDate == null) {
            alertManager.error(messages.get("date-null"));
            return;
        }
        progressing = true;
        final String sessionId = webSupport.getSessionId();
        UploadProgressCache.createUploadProgress(sessionId);
        final String userId = getCurrentUserId();
        // The session-persisted fields are copied into finals so the task works with the values as
        // submitted, not with whatever the fields hold when it finally runs on another thread.
        final Date beginDateValue = beginDate;
        final Date endDateValue = endDate;
        final String organizationNoValue = organizationNo;
        final String organizationNameValue = organizationName;
        Invokable<String> invokable = new Invokable<String>() {
            @Override
            public String invoke() {
                try {
                    Date reportDate = new Date();
                    ReportCondition condition = new ReportCondition();
                    condition.put("beginDate", beginDateValue);
                    condition.put("endDate", endDateValue);
                    condition.put("organizationNo", organizationNoValue);
                    condition.put("organizationName", organizationNameValue);
                    byte[] data = printer_A7.exportByteArray(condition);
                    String filename = getOutputFilename("A7",
                            reportDate, ReportOutputFormat.EXCEL);
                    appService.saveTempFile(ReportType.A7,
                            filename, reportDate, data, sessionId, userId);
                } catch (Exception e) {
                    // A failure is only printed; the task still returns null and no temp file is
                    // saved for this run.
                    e.printStackTrace();
                }
                return null;
            }
        };
        // the report is generated in the background and saved as a temp file
        executor.invoke(invokable);
    }

    @Override
    public void beginRender() {
        super.beginRender();
        tempFiles = appService.listTempFile(ReportType.A7, getCurrentUserId());
    }
}
