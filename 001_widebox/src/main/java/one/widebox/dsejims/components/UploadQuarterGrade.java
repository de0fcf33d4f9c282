/*
 * Handles a two-step quarter-grade spreadsheet upload. The upload form reads the workbook and
 * parses its only sheet into rows, and the grid form saves those rows on a background thread while
 * the page polls for progress. Session-persisted sheets, rows and activeCategory carry the state
 * between requests, and activeCategory chooses which template block is shown. A session progress
 * flag and alert key, shared by onRefreshZone and beginRender, let the finished job report its
 * result after a page reload.
 */
package one.widebox.dsejims.components;

import java.io.InputStream;
import java.util.List;

import one.widebox.dsejims.api.dtos.QuarterGradeDto;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.UploadProgress;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.services.BinarySupport;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelService;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.services.ParallelExecutor;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;
import org.apache.tapestry5.services.ajax.JavaScriptCallback;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.apache.tapestry5.upload.services.UploadedFile;

@Import(stylesheet = "tooltipster.css")
public class UploadQuarterGrade extends BaseComponent {
    /**
     * Ids of the two template blocks that getActiveBlock can return; ABNORMAL is the default.
     */
    private static final String NORMAL = "normal";
    private static final String ABNORMAL = "abnormal";
    @Component
    private Form uploadForm;
    @Component
    private Form gridForm;

    /**
     * Session-wide flag that is true while a save started by the grid form is running;
     * onRefreshZone clears it once the job reports it is finished.
     */
    @SessionAttribute("progressing")
    private Boolean progressing;

    /**
     * Message key left by onRefreshZone for the next render to show once and then clear.
     */
    @SessionAttribute("alertKey")
    private String alertKey;

    @InjectComponent
    private Zone zone;
    @Inject
    private Request request;
    @Inject
    private WebSupport webSupport;
    @Inject
    private ParallelExecutor executor;
    @Inject
    private BeanModelSource beanModelSource;
    @Inject
    private ComponentResources resources;
    @Inject
    private ExcelService excelService;
    @Inject
    private AlertManager alertManager;
    @Inject
    private Messages messages;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private OrganizationService organizationService;
    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;

    @Property
    private UploadedFile file;

    @Persist
    @Property
    private List<ExcelSheet> sheets;
    @Property
    private ExcelSheet sheet;
    @Persist
    @Property
    private List<QuarterGradeDto> rows;
    @Property
    private QuarterGradeDto row;
    @Property
    private boolean isDownload;
    @Persist
    private String activeCategory;

    @Inject
    private BinarySupport binarySupport;

    public String getActiveCategory() {
        return activeCategory;
    }

    public void setActiveCategory(String activeCategory) {
        this.activeCategory = activeCategory;
    }

    /**
     * Validation runs before onSuccessFromUploadForm, and any recorded error stops the success
     * event. Sheets are cleared first so that a workbook that fails to read leaves no earlier
     * sheets behind.
     */
    public void onValidateFromUploadForm() {
        setActiveCategory(ABNORMAL);
        sheets = null;
        try {
            sheets = excelService.readSheets(file.getStream());
            if (sheets.size() != 1) {
                uploadForm.recordError(messages.get("only-one-sheet"));
                return;
            }
        } catch (NullPointerException e) {
            uploadForm.recordError(messages.get("file-empty"));
            return;
        } catch (Exception e) {
            uploadForm.recordError(messages.get("file-not-excel"));
            e.printStackTrace();
            return;
        }
        // Rows are cleared before parsing so that a parse failure leaves no stale rows from an
        // earlier upload.
        rows = null;
        try {
            rows = organizationService.parseQuarterGrade(sheets.get(0));
        } catch (Exception e) {
            uploadForm.recordError(messages.get("excel-format-error"));
            e.printStackTrace();
            return;
        }
    }

    /**
     * Runs only after validation has passed. If the parsed sheet is flagged in error, the sheets
     * are kept and the abnormal block stays active. Otherwise the sheets are dropped and the page
     * switches to the normal block.
     */
    public void onSuccessFromUploadForm() {
        if (sheets.get(0).isError()) {
            setActiveCategory(ABNORMAL);
        } else {
            sheets = null;
            setActiveCategory(NORMAL);
        }
    }

    @CommitAfter
    public void onSuccessFromGridForm() {
        // The flag is set before the job starts, so isShowProgressing reports true on the next
        // render.
        progressing = true;
        final String sessionId = webSupport.getSessionId();
        // The session id and the rows are captured on the request thread, because the invokable
        // runs later on an executor thread, after the rows field has been set to null below.
        final List<QuarterGradeDto> rows2 = rows;

        // The progress entry must exist before the job starts, so that polling finds it under this
        // session id.
        UploadProgressCache.createUploadProgress(sessionId);
        Invokable<String> invokable = new Invokable<String>() {
            @Override
            public String invoke() {
                try {
                    organizationService.saveOrUpdateQuarterGradeDto(sessionId, rows2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        executor.invoke(invokable);
        rows = null;
    }

    /**
     * Serves the bundled template workbook from the classpath as a download with a fixed file
     * name.
     */
    public StreamResponse onSuccessFromDownloadForm() {
        InputStream is = getClass().getClassLoader().getResourceAsStream("one/widebox/dsejims/services/resources/QuarterGradeTemplate.xls");
        byte[] binary = binarySupport.readBinary(is);
        return new OctetStreamResponse(binary, "上載評級權重_template.xls");
    }

    public void onActionFromCancel() {
        rows = null;
    }

    public void onActionFromCancel2() {
        sheets = null;
    }

    @BeginRender
    public void beginRender() {
        if (getActiveCategory() == null) {
            setActiveCategory(ABNORMAL);
        }

        // Shows, and then clears, the alert key that onRefreshZone stored before reloading the
        // page.
        if (StringHelper.isNotBlank(alertKey)) {
            alertManager.info(messages.get(alertKey));
            alertKey = null;
        }
    }

    @AfterRender
    public void afterRender() {
        javaScriptSupport.require("uploadTemplate");
    }

    public BeanModel<QuarterGradeDto> getModel() {
        BeanModel<QuarterGradeDto> model = beanModelSource.createDisplayModel(QuarterGradeDto.class, messages);
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    public Object getActiveBlock() {
        return resources.getBlock(getActiveCategory());
    }

    /**
     * True while parsed rows or read sheets are pending, which are the states the two cancel
     * actions discard.
     */
    public boolean showCancel() {
        if (rows == null && sheets == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isChineseLocale() {
        return true;
    }

    public boolean isShowProgressing() {
        return Boolean.TRUE.equals(progressing);
    }

    /**
     * Polling handler for the progress zone. When this session's progress entry says uploading has
     * finished, it moves the entry's alert key into the session, clears the flag, re-renders the
     * zone and reloads the page so that beginRender shows the alert. Otherwise an Ajax request
     * only re-renders the zone, which refreshes the progress text.
     */
    public void onRefreshZone() {
        UploadProgress progress = UploadProgressCache.getUploadProgress(webSupport.getSessionId());
        if (progressing && progress != null && !progress.isUploading()) {
            alertKey = progress.getAlertKey();
            progressing = false;
            ajaxResponseRenderer.addRender(zone).addCallback(new JavaScriptCallback() {
                @Override
                public void run(JavaScriptSupport javascriptSupport) {
                    javaScriptSupport.addScript("history.go(0);");
                }
            });
        } else if (request.isXHR()) {
            ajaxResponseRenderer.addRender(zone);
        }
    }

    /**
     * Returns a fixed processing text while no progress entry exists for this session.
     */
    public String getProgressText() {
        UploadProgress progress = UploadProgressCache.getUploadProgress(webSupport.getSessionId());
        return progress != null ? progress.getText() : "處理中......";
    }
}
