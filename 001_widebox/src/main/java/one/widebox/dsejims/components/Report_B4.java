/*
 * Builds report B4 as an Excel file in the background from three lists of selected item ids, a
 * keyword and a date range, then stores it as a temporary file for the current user. beginRender
 * makes sure the three selection lists exist and lists the user's saved B4 files. The three
 * SelectModel getters supply the options the selections are made from, and each option value is
 * the id stored in those lists.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.base.BaseReport;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.ReportType;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.foggyland.tapestry5.DefaultOptionModel;
import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.services.ParallelExecutor;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class Report_B4 extends BaseReport {
    @InjectService("printer_B4")
    private ReportPrinter printer_B4;

    @Inject
    private ParallelExecutor executor;
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;

    /**
     * Persisted lists of chosen option values; beginRender replaces a null list with an empty one.
     */
    @Persist
    @Property
    private List<Integer> selectIds;
    @Persist
    @Property
    private List<Integer> selectIds2;
    @Persist
    @Property
    private List<Integer> selectIds3;
    @Persist
    @Property
    private String keywords;
    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;

    public void onSuccess() {
        // Without both dates, the alert is shown and no background task is started.
        if (beginDate == null || endDate == null) {
            alertManager.error(messages.get("date-null"));
            return;
        }
        progressing = true;
        final String sessionId = webSupport.getSessionId();
        UploadProgressCache.createUploadProgress(sessionId);
        final String userId = getCurrentUserId();
        // The lists are copied so the background task keeps the selections as submitted, even if
        // the persisted lists change later. The copy constructors need non-null lists, which
        // beginRender ensures.
        final List<Integer> selectIdsCopy = new ArrayList<Integer>(selectIds);
        final List<Integer> selectIds2Copy = new ArrayList<Integer>(selectIds2);
        final List<Integer> selectIds3Copy = new ArrayList<Integer>(selectIds3);
        final String keywordsValue = keywords;
        final Date beginDateValue = beginDate;
        final Date endDateValue = endDate;
        Invokable<String> invokable = new Invokable<String>() {
            @Override
            public String invoke() {
                try {
                    Date reportDate = new Date();
                    ReportCondition condition = new ReportCondition();
                    condition.put("selectIds", selectIdsCopy);
                    condition.put("selectIds2", selectIds2Copy);
                    condition.put("selectIds3", selectIds3Copy);
                    condition.put("keywords", keywordsValue);
                    condition.put("beginDate", beginDateValue);
                    condition.put("endDate", endDateValue);
                    byte[] data = printer_B4.exportByteArray(condition);
                    String filename = getOutputFilename("B4",
                            reportDate, ReportOutputFormat.EXCEL);
                    appService.saveTempFile(ReportType.B4,
                            filename, reportDate, data, sessionId, userId);
                } catch (Exception e) {
                    // A failure is only printed; no temp file is saved, and the task still returns
                    // null.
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
        if (selectIds == null)
            selectIds = new ArrayList<Integer>();
        if (selectIds2 == null)
            selectIds2 = new ArrayList<Integer>();
        if (selectIds3 == null)
            selectIds3 = new ArrayList<Integer>();
        tempFiles = appService.listTempFile(ReportType.B4, getCurrentUserId());
    }

    /**
     * Values 1 to 11 take their text from DATA_ANALISYS_MAP and values 12 to 16 from ABNORMAL_MAP,
     * each label prefixed with its number; for example, value 12 is shown as "12. " followed by
     * ABNORMAL_MAP's entry for 12.
     */
    public SelectModel getDataAnalysisModel() {
        List<OptionModel> options = new ArrayList<OptionModel>();
        Integer id;
        for (int i = 1; i < 12; i++) {
            id = i;
            options.add(new DefaultOptionModel(id, i + ". " + ApplicationConstants.DATA_ANALISYS_MAP.get(id)));
        }
        for (int i = 12; i < 17; i++) {
            id = i;
            options.add(new DefaultOptionModel(id, i + ". " + ApplicationConstants.ABNORMAL_MAP.get(id)));
        }
        return new DefaultSelectModel(options);
    }

    public SelectModel getInspectionModel() {
        // Loads the inspection items of the default inspection version with type COURSE and an id
        // below COURSE_RECORD_ID_18; their order in this list decides the number each item gets.
        List<LiveRecord> liveRecords =
                appService.listLiveRecord(null, Arrays.<Criterion>asList(Restrictions.eq("version", ApplicationConstants.DEFAULT_INSPECTION_VERSION),
                        Restrictions.eq("type", InspectionTaskType.COURSE), Restrictions.lt("id", LiveRecord.COURSE_RECORD_ID_18)));
        List<OptionModel> options = new ArrayList<OptionModel>();
        // The option value is the list position plus one. Positions 7, 8 and 9 get fixed labels
        // with values 8, 9 and 10 instead of the record names, and those labels appear only if the
        // list has at least that many records.
        for (int i = 0; i < liveRecords.size(); i++) {
            if (i == 7) {
                options.add(new DefaultOptionModel(8, "8. 教育及青年發展局配置的報名及簽到設備是否齊備?"));
            } else if (i == 8) {
                options.add(new DefaultOptionModel(9, "9. 導師是否在教學場所內?/證照考試進行期間監考員是否在場?"));
            } else if (i == 9) {
                options.add(new DefaultOptionModel(10, "10. 導師是否正進行相關教學活動?/證照考試有否宣讀考試規章?"));
            } else {
                LiveRecord liveRecord = liveRecords.get(i);
                int index = i + 1;
                String name = liveRecord.getName();
                // Every other record name has three phrases widened with an added alternative
                // wording before it is numbered; for example, position 0 becomes "1. " plus the
                // adjusted name.
                name = name.replace("課程", "課程/證照考試").
                        replace("學員人數", "學員人數/考生人數").
                        replace("教學設施", "教學設施/證照考試設施");
                options.add(new DefaultOptionModel(index, index + ". " + name));
            }
        }
        // A fixed last option with value 18 is always appended after the records, labelled with
        // the number 17.
        options.add(new DefaultOptionModel(18, "17. 其他異常情況"));
        return new DefaultSelectModel(options);
    }

    public SelectModel getQuestionnaireModel() {
        // Six fixed questionnaire questions with values 1 to 6; unlike the other two models,
        // nothing is loaded from AppService.
        List<OptionModel> options = new ArrayList<OptionModel>();
        options.add(new DefaultOptionModel(1, "1. 機構曾向您直接或間接提供現金、實物、優惠或其他形式的回贈？"));
        options.add(new DefaultOptionModel(2, "2. 機構的課程/證照考試收費標準是否一致及公開？"));
        options.add(new DefaultOptionModel(3, "3. 課程/證照考試實際內容是否與宣傳資料一致？"));
        options.add(new DefaultOptionModel(4, "4. 導師是否按課程內容授課，且不會進行非教學活動？"));
        options.add(new DefaultOptionModel(5, "5. 導師/監考員有否遲到或中途離場？"));
        options.add(new DefaultOptionModel(6, "6. 課堂/考試中是否有15歲以下人士參與？"));
        return new DefaultSelectModel(options);
    }
}
