/*
 * Generates one A1 PDF per finished or inspected inspection task in a date range and writes them
 * into a per-run folder under the configured report root, then removes such folders once they are
 * more than a week old. The background call runs exportA1 on the parallel executor. exportA1
 * queries the tasks, renders each through the A1 printer and writes it to disk. It reports its
 * progress into the UploadProgress record for the caller's session id.
 */
package one.widebox.dsejims.services.reports;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.UploadProgress;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.notification.MailSender;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.ioc.services.ParallelExecutor;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;

public class BatchReportServiceImpl implements BatchReportService {
    @Inject
    @Symbol("app.report.folder")
    private String appReportFolder;
    @Inject
    private Logger logger;
    @Inject
    private ParallelExecutor executor;
    @Inject
    private MailSender mailSender;
    @Inject
    private InspectionService inspectionService;
    @InjectService("printer_A1")
    private ReportPrinter printer_A1;

    /**
     * Guarantees a trailing separator so path pieces can be appended directly: "reports" becomes
     * "reports/", while "reports/" or "reports\" is returned unchanged.
     */
    private String getRootFolder() {
        boolean endWithSlash = appReportFolder.endsWith("/") || appReportFolder.endsWith("\\");
        return endWithSlash ? appReportFolder : appReportFolder + "/";
    }

    @Override
    public void exportA1InBackground(final Date beginDate, final Date endDate, final String sessionId) {
        Invokable<String> invokable = new Invokable<String>() {
            @Override
            public String invoke() {
                exportA1(beginDate, endDate, false, sessionId);
                return null;
            }
        };
        // Returns at once; the export runs with the view flag false on the executor, and its null
        // result is ignored.
        executor.invoke(invokable);
    }

    protected void exportA1(final Date beginDate, final Date endDate, boolean isVeiw, String sessionId) {
        logger.info("exportA1(), begin");
        // The progress record for this session receives every status text set below.
        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        progress.setText("正在生成實地巡查筆錄表，請稍等。");

        List<Criterion> crits = getCriterion(beginDate, endDate);
        List<InspectionTask> inspectionTasks = inspectionService.listInspectionTask(crits);

        String rootFolder = getRootFolder();
        // One folder name per run, taken from the run's start time, so all PDFs of this export
        // land together and age out together.
        String bulket = StringHelper.formatReportTime(new Date());
        int size = inspectionTasks.size();
        int processed = 0;
        for (InspectionTask inspectionTask : inspectionTasks) {
            // Tasks without a number are skipped because the number becomes the file name, but
            // they still count toward the processed total.
            if (StringHelper.isNotBlank(inspectionTask.getNo())) {
                try {
                    writeToFileSystem(rootFolder, bulket, inspectionTask, isVeiw);
                } catch (Throwable e) {
                    logger.error("exportA1(), failed to export report for inspection task " + inspectionTask.getNo(), e);
                }
            }
            progress.setText("正在生成實地巡查筆錄表，請稍等，本次處理總數：" + size + "，已經處理：" + processed);
            processed++;
        }
        // Finishing leaves the progress record with empty text, the completion alert key and
        // uploading set to false.
        progress.setText("");
        progress.setAlertKey("calculate-finished");
        progress.setUploading(false);

        logger.info("exportA1(), end");
    }

    private List<Criterion> getCriterion(Date beginDate, Date endDate) {
        List<Criterion> crits = new ArrayList<Criterion>();
        // Only FINISHED or INSPECTED tasks are exported; a null begin or end date leaves that side
        // of the range open.
        crits.add(Restrictions.in("status", new Object[]{InspectionTaskStatus.FINISHED, InspectionTaskStatus.INSPECTED}));
        if (beginDate != null) {
            crits.add(Restrictions.ge("date", beginDate));
        }
        if (endDate != null) {
            // Strict less-than against endDate plus one day takes in tasks dated anywhere on the
            // end day when endDate has no time part.
            crits.add(Restrictions.lt("date", CalendarHelper.increaseDays(endDate, 1)));
        }
        return crits;
    }

    private void writeToFileSystem(String rootFolder, String bulket, InspectionTask inspectionTask, boolean isVeiw) {
        ReportCondition condition = new ReportCondition();
        condition.put("inspectionTask", inspectionTask);
        condition.put("veiw", isVeiw);
        byte[] binary = printer_A1.exportByteArray(condition);
        InputStream in = new ByteArrayInputStream(binary);
        String filename = inspectionTask.getNo() + ".pdf";
        // For example, a task numbered 12 goes to 12.pdf inside this run's folder; the parent
        // folder is created first so the output stream can open.
        String fullFilePath = rootFolder + bulket + "/" + filename;
        File file = new File(fullFilePath);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            IOUtils.copy(in, out);
            in.close();
            out.close();
        } catch (IOException e) {
            // Write failures are logged and swallowed here, so exportA1 moves on without seeing
            // them.
            logger.error("writeToFileSystem(), failed to write report file " + fullFilePath, e);
        }
    }

    @Override
    public void deleteOutdatedBatchReport() {
        long currentTimeMillis = System.currentTimeMillis();
        String rootFolder = getRootFolder();
        File dir = new File(rootFolder);
        // Nothing happens when the root folder is missing or is not a directory.
        if (dir.isDirectory()) {
            // batch folders last modified more than seven days ago are removed
            for (File subDir : dir.listFiles()) {
                // Whole days by integer division: a folder 7.9 days old yields 7 and is kept,
                // while one 8 days old yields 8 and is deleted.
                long diffOfDays = (currentTimeMillis - subDir.lastModified()) / (1000 * 60 * 60 * 24);
                if (diffOfDays > 7) {
                    try {
                        FileUtils.deleteDirectory(subDir);
                    } catch (IOException e) {
                        // A failed deletion is printed, and the loop continues with the next
                        // folder.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
