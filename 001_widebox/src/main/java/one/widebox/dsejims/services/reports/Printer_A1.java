/*
 * Builds the data for the field inspection record form from the InspectionTask passed in the
 * ReportCondition under "inspectionTask". getReportName picks the template (A1 or A2, with a _V2
 * variant for version 2 tasks), and getOutputFilename picks the file name by task type.
 * getDataSource returns a single row made by createRow. That row holds flat fields plus nested
 * Jasper data sources for signatures, photos, violations, the live-record checklist and, for
 * version 1 only, items2. For version 2 tasks the live records are split by id: records below
 * COURSE_RECORD_ID_16 fill the checklist grid, and records from id 16 onward feed the supplement
 * text. Records 8 and 9 add lines to the remark, and every added line raises a length counter by
 * MAX_LENGTH_EVERY_ROW.
 */
package one.widebox.dsejims.services.reports;

import static java.util.Arrays.asList;
import static org.hibernate.criterion.Restrictions.eq;
import static org.hibernate.criterion.Restrictions.ne;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.inject.Inject;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectionTaskFile;
import one.widebox.dsejims.entities.InspectionTaskLiveRecord;
import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.OrganizationViolationFinal;
import one.widebox.dsejims.entities.ViolationDealWith;
import one.widebox.dsejims.entities.ViolationDealWithFinal;
import one.widebox.dsejims.entities.enums.FollowResults;
import one.widebox.dsejims.entities.enums.InspectionTaskFileType;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.MeasureType;
import one.widebox.dsejims.entities.enums.OrganizationSituation;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.ReferType;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.InspectionVersion;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.oss.OssService;
import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.Messages;
import org.hibernate.criterion.Order;

/**
 * 实地巡查笔录表
 */

public class Printer_A1 extends JasperReportPrinter5 {
    /**
     * Fixed amount added to supplementLength or remarkLength for each line inserted into that
     * text, whatever the line's real length. For example, a 10-character remark plus two inserted
     * lines gives remarkLength 90.
     */
    private static final Integer MAX_LENGTH_EVERY_ROW = 40;

    /**
     * Runs criteria queries for task files, violations and deal-with records, all filtered by
     * "inspectionTask.id".
     */
    @Inject
    private Dao dao;
    /**
     * Resolves the display text for keys built as "InspectionTaskType." or "ReferType." plus the
     * enum value.
     */
    @Inject
    private Messages messages;
    /**
     * Supplies the training attendance rule and the ordered live-record answers of a task.
     */
    @Inject
    private InspectionService inspectionService;
    /**
     * Supplies LiveRecord definitions keyed by id, which are used to look up option texts and
     * names for version 2 supplement and remark lines.
     */
    @Inject
    private AppService appService;
    /**
     * Opens stored files as streams by path, and readImage decodes them into images.
     */
    @Inject
    private OssService ossService;


    /**
     * The condition must carry "inspectionTask", because createRow dereferences it at once. "veiw"
     * is passed through to the template unchanged, and the result always holds exactly one row.
     */
    @Override
    protected JRDataSource getDataSource(ReportCondition condition) {
        List<Map<String, ?>> rows = new ArrayList<>();
        InspectionTask inspectionTask = (InspectionTask) condition.get("inspectionTask");
        Boolean veiw = (Boolean) condition.get("veiw");
        rows.add(createRow(inspectionTask, veiw));

        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Fills the main row in this order: header and course data, attendance, photo count, live
     * records, supplement, remark, signature texts, and then the nested data sources. The version
     * and closed flags computed early decide the branches below.
     */
    private Map<String, Object> createRow(InspectionTask inspectionTask, Boolean veiw) {
        Map<String, Object> row = new HashMap<>();

        // Check mark placed in checked cells; unchecked cells get "" so the template prints
        // nothing.
        final String tick = "\u2713";
        String no = inspectionTask.getNo();
        InspectionTaskType type = inspectionTask.getType();
        boolean isCourse = InspectionTaskType.COURSE.equals(type);
        boolean isV2 = InspectionVersion.V2.equals(inspectionTask.getVersion());
        // Form title that wraps the localized type name with "巡查" removed. For example, a message
        // "課程巡查" yields "實地巡查筆錄表(課程)".
        String typeText = new StringBuilder("實地巡查筆錄表(").append(messages.get("InspectionTaskType." + type).replace("巡查", "")).append(")").toString();

        row.put("veiw", veiw);
        row.put("typeText", typeText);
        row.put("no", no);
        row.put("organizationName", inspectionTask.getOrganizationName());
        row.put("organizationNo", inspectionTask.getOrganizationNo());
        row.put("courseTitle", inspectionTask.getTrainingName());
        // The training name must be non-null here, because its length is taken directly.
        row.put("courseTitleLength", inspectionTask.getTrainingName().length());
        row.put("courseNo", inspectionTask.getTrainingNo());
        // Location name followed by the room name in parentheses, for example "Hall(101)".
        row.put("hostingLocation", new StringBuilder(String.valueOf(inspectionTask.getOrganizationLocationName())).append("(").append(inspectionTask.getOrganizationRoomName()).append(")").toString());
        Integer trainingNoStudent = inspectionTask.getTrainingNoStudent();
        {
            // A missing planned quota is shown as 0 rather than left blank.
            trainingNoStudent = (trainingNoStudent == null) ? 0 : trainingNoStudent;
        }
        row.put("admissionQuota", trainingNoStudent);
        Integer trainingNoStudentReg = inspectionTask.getTrainingNoStudentReg();
        {
            // A missing registration count becomes 0 for this field; noStudentReg below formats
            // the raw value instead.
            trainingNoStudentReg = (trainingNoStudentReg == null) ? 0 : trainingNoStudentReg;
        }
        row.put("trainingNoStudentReg", trainingNoStudentReg);

        row.put("classTime", inspectionTask.getBeginTime());
        row.put("afterClassTime", inspectionTask.getEndTime());
        // Chinese-formatted date followed by the weekday. It is computed once here and reused as a
        // header in the signature and photo sub-reports.
        String dateText = new StringBuilder(String.valueOf(StringHelper.formatChinese(inspectionTask.getDate()))).append(" ").append(StringHelper.formatDayOfWeek(inspectionTask.getDate())).toString();
        row.put("dateText", dateText);
        row.put("beginArrivalTime", inspectionTask.getBeginArrivalTimeText());
        row.put("endArrivalTime", inspectionTask.getEndArrivalTimeText());

        row.put("situationUsualOffice", OrganizationSituation.USUAL_OFFICE.equals(inspectionTask.getSituation()) ? tick : "");
        boolean isClosed = OrganizationSituation.CLOSED.equals(inspectionTask.getSituation());
        row.put("situationClosed", isClosed ? tick : "");
        Integer studentNum = inspectionTask.getStudentNum();
        {
            studentNum = (studentNum == null) ? 0 : studentNum;
        }
        // A closed organisation shows the student label with blank counts. Otherwise it shows, for
        // example, "總數：12人（非資助：3人）" built from studentNum and makeupNum.
        if (isClosed) {
            row.put("studentNum", "總數：  人（非資助：  人）");
        } else {
            row.put("studentNum", new StringBuilder("總數：").append(StringHelper.toString(studentNum)).append("人（非資助：").append(StringHelper.toString(inspectionTask.getMakeupNum())).append("人）").toString());
        }
        Integer maleNum = inspectionTask.getMaleNum();
        // When the site is closed, every attendance and staff field below is blanked so that only
        // the closed tick is filled.
        row.put("maleNum", isClosed ? "" : StringHelper.toString(maleNum));
        Integer femaleNum = inspectionTask.getFemaleNum();
        row.put("femaleNum", isClosed ? "" : StringHelper.toString(femaleNum));
        row.put("teacherNumAttend", isClosed ? "" : StringHelper.toString(inspectionTask.getTeacherNumAttend()));
        // The attendance rule is looked up by training and time rule and must not be null, since
        // numM and numF are read from it right away.
        TrainingRuleAttend trainingRuleAttend = inspectionService.findTrainingRuleAttend(inspectionTask.getTrainingId(), inspectionTask.getTimeRuleId());
        Integer numM = trainingRuleAttend.getNumM();
        row.put("maleNumAttend", isClosed ? "" : StringHelper.toString(numM));
        Integer numF = trainingRuleAttend.getNumF();
        row.put("femaleNumAttend", isClosed ? "" : StringHelper.toString(numF));
        row.put("teacherName", isClosed ? "" : inspectionTask.getTeacherName());
        row.put("organizationStaffName", isClosed ? "" : inspectionTask.getOrganizationStaffName());
        row.put("noStudentReg", StringHelper.toString(inspectionTask.getTrainingNoStudentReg()));
        Long inspectionTaskId = inspectionTask.getId();
        {
            // Counts only PHOTO files, the same filter getPhotos uses, so photoNum matches the
            // number of images in the photo pages.
            int count = dao.count(InspectionTaskFile.class, asList(eq("inspectionTask.id", inspectionTaskId), eq("type", InspectionTaskFileType.PHOTO)));
            row.put("photoNum", StringHelper.toString(count));
        }
        // The order of this list matters: the version 2 branch reads positions 15 and 16 directly,
        // and the grid pairs neighbours by position.
        List<InspectionTaskLiveRecord> taskLiveRecords = inspectionService.listInspectionTaskLiveRecordByInspectionTaskId(inspectionTaskId);

        // Definitions for this task's version and type, keyed by live record id. The remark and
        // supplement builders read option texts and names from them.
        Map<Long, LiveRecord> liveRecordMap = appService.getLiveRecordMap(inspectionTask.getVersion(), inspectionTask.getType(), null);

        String supplement = StringHelper.trim(inspectionTask.getSupplement());
        // Version 2 layout: a checklist grid without the last two entries, two separate question
        // fields, and a supplement built from the answers.
        if (isV2) {
            row.put("liveRecords", getLiveRecordsForV2(taskLiveRecords, tick, isCourse, isClosed));
            {//q16
                // Position 15 is the sixteenth entry, so the list must hold at least 17 entries or
                // this throws.
                InspectionTaskLiveRecord taskLiveRecord = taskLiveRecords.get(15);
                row.put("answerName", taskLiveRecord.getNameText());
                Boolean answer = getAnswer(taskLiveRecord);
                // A null answer leaves yes blank and prints "--" under no; true ticks yes; false
                // ticks no. Unlike the grid, this tick is not blanked for closed sites.
                row.put("answerYes", answer == null ? "" : Boolean.TRUE.equals(answer) ? tick : "");
                row.put("answerNo", answer == null ? "--" : Boolean.TRUE.equals(answer) ? "" : tick);
            }
            {//q17
                InspectionTaskLiveRecord taskLiveRecord = taskLiveRecords.get(16);

                row.put("answerName2", taskLiveRecord.getNameText());
                Boolean answer = getAnswer(taskLiveRecord);
                row.put("answerYes2", answer == null ? "" : Boolean.TRUE.equals(answer) ? tick : "");
                row.put("answerNo2", answer == null ? "--" : Boolean.TRUE.equals(answer) ? "" : tick);
            }
            // Writes both "supplement" and "supplementLength" into the row.
            handleSupplementForV2(row, supplement, taskLiveRecords, liveRecordMap, isCourse);
        } else {
            // Version 1 pairs the raw answers two per row and uses the supplement text as entered.
            row.put("liveRecords", getLiveRecords(taskLiveRecords, tick));
            row.put("supplement", supplement);
            row.put("supplementLength", supplement.length());
        }

        String remark = StringHelper.trim(inspectionTask.getRemark());
        // For version 2, a closed site gets an empty remark and length 0, and an open site gets
        // the remark with lines added from records 8 and 9. Version 1 uses the trimmed remark as
        // is.
        if (isV2) {
            if (isClosed) {
                row.put("remark", "");
                row.put("remarkLength", 0);
            } else {
                handleRemarkForV2(row, remark, taskLiveRecords, liveRecordMap, isCourse);
            }
        } else {
            row.put("remark", remark);
            row.put("remarkLength", remark.length());
        }

        row.put("inspector1Text", inspectionTask.getInspectorName());
        row.put("inspector2Text", inspectionTask.getInspector2Name());
        // A teacher's refusal to sign takes precedence. Next, a teacher name equal to the "no
        // teacher on site" text is echoed. Any other case prints that the teacher signed.
        row.put("teacherText", YesOrNo.Y.equals(inspectionTask.getTeacherRejectSign()) ? "導師拒絕簽署" : "現場沒有導師".equals(inspectionTask.getTeacherName()) ? "現場沒有導師" : "導師已簽署");
        // Built the same way as teacherText, but using the organisation staff name and the
        // getInspectorRejectSign flag.
        row.put("orgStaffText", YesOrNo.Y.equals(inspectionTask.getInspectorRejectSign()) ? "機構人員拒絕簽署" : "現場沒有機構人員".equals(inspectionTask.getOrganizationStaffName()) ? "現場沒有機構人員" : "機構人員已簽署");
        row.put("supplementDate", inspectionTask.getSupplementDateText());
        row.put("supplementStaffName", StringHelper.trim(inspectionTask.getSupplementStaffName()));
        // Each of these nested sources runs its own database queries and image loads; dateText, no
        // and typeText are repeated on every sub-page header.
        row.put("signatures", getSignatures(inspectionTask, dateText, no, typeText, type));
        row.put("photos", getPhotos(inspectionTaskId, dateText, no, typeText));
        row.put("violations", getViolations(inspectionTask));

        // items2 is set only for version 1; for other versions the key is absent from the row.
        boolean isV1 = InspectionVersion.V1.equals(inspectionTask.getVersion());
        if (isV1) {
            row.put("items2", getItems2(inspectionTask));
        }
        // Ticked only when the task status is FINISHED.
        row.put("completed", InspectionTaskStatus.FINISHED.equals(inspectionTask.getStatus()) ? tick : "");

        return row;
    }

    /**
     * Scans all records for ids 8 and 9; if an id appears more than once, the last one wins. Each
     * one found with an answer number other than 1 adds a labelled line holding its chosen option
     * text. For example, remark "abc" with record 8 answered 2 gives "簽到設備: <option2>", a line
     * break, then "其他: abc", with remarkLength 3 + 40 = 43.
     */
    private void handleRemarkForV2(Map<String, Object> row, String remark, List<InspectionTaskLiveRecord> taskLiveRecords, Map<Long, LiveRecord> liveRecordMap, boolean isCourse) {
        StringBuffer s = new StringBuffer();
        int length = remark.length();
        LiveRecord liveRecord8 = null, liveRecord9 = null;
        Integer answerNum8 = null, answerNum9 = null;
        for (InspectionTaskLiveRecord taskLiveRecord : taskLiveRecords) {
            Long liveRecordId = taskLiveRecord.getLiveRecordId();
            Integer answerNum = taskLiveRecord.getAnswerNum();
            if (isRecordId8(liveRecordId)) {
                liveRecord8 = liveRecordMap.get(liveRecordId);
                answerNum8 = answerNum;
            }
            if (isRecordId9(liveRecordId)) {
                liveRecord9 = liveRecordMap.get(liveRecordId);
                answerNum9 = answerNum;
            }
        }
        // A record counts only if its definition exists and it has an answer number. Answer number
        // 1 adds no line.
        if (liveRecord8 != null && answerNum8 != null && ApplicationConstants.LIVE_RECORD_ANSWER_NUM_1 != answerNum8) {
            String label8 = "簽到設備: ";
            String option = getLiveRecordOption(liveRecord8, answerNum8);
            s.append(label8).append(option).append("\r\n");
            length += MAX_LENGTH_EVERY_ROW;
        }
        if (liveRecord9 != null && answerNum9 != null && ApplicationConstants.LIVE_RECORD_ANSWER_NUM_1 != answerNum9) {
            // Record 9 is labelled for a teacher on course tasks and for an invigilator otherwise.
            String label9 = isCourse ? "導師: " : "監考員: ";
            String option = getLiveRecordOption(liveRecord9, answerNum9);
            s.append(label9).append(option).append("\r\n");
            length += MAX_LENGTH_EVERY_ROW;
        }
        // The "其他: " prefix is added only when at least one line was inserted. Otherwise the
        // remark appears alone.
        if (s.length() > 0) {
            s.append("其他: ").append(remark);
            row.put("remark", s.toString());
        } else {
            row.put("remark", remark);
        }
        // The length starts from the remark alone and grows by 40 per inserted line, so it is not
        // the length of the final text.
        row.put("remarkLength", length);
    }

    /**
     * Reads the bean property named "option" plus the answer number, for example answer 3 reads
     * option3. Any failure, such as a missing property or a value that is not a String, yields "".
     */
    private String getLiveRecordOption(LiveRecord liveRecord, Integer answerNum) {
        try {
            return (String) PropertyUtils.getProperty(liveRecord, "option" + answerNum);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True only for the id in LiveRecord.COURSE_RECORD_ID_8; a null id gives false.
     */
    private boolean isRecordId8(Long liveRecordId) {
        return LiveRecord.COURSE_RECORD_ID_8.equals(liveRecordId);
    }

    /**
     * True only for the id in LiveRecord.COURSE_RECORD_ID_9; a null id gives false.
     */
    private boolean isRecordId9(Long liveRecordId) {
        return LiveRecord.COURSE_RECORD_ID_9.equals(liveRecordId);
    }

    /**
     * Builds the version 2 supplement from the records whose id is at least 16, keeping list
     * order. The first of them contributes its option text when its answer number is not 1. The
     * second is skipped, and each later one answered 1 contributes a line. The typed supplement
     * goes last. For example, supplement "xyz" with the first record answered 2 and two later
     * records answered 1 gives three lines and supplementLength 3 + 120 = 123.
     */
    private void handleSupplementForV2(Map<String, Object> row, String supplement, List<InspectionTaskLiveRecord> taskLiveRecords, Map<Long, LiveRecord> liveRecordMap, boolean isCourse) {
        int length = supplement.length();
        StringBuffer s = new StringBuffer();
        {
            Long recordId16 = LiveRecord.COURSE_RECORD_ID_16;
            List<InspectionTaskLiveRecord> listForSupplement = filterlistForSupplement(taskLiveRecords, recordId16);
            // At least one record with id 16 or above must exist, or this get(0) throws.
            InspectionTaskLiveRecord taskLiveRecord16 = listForSupplement.get(0);
            LiveRecord liveRecord16 = liveRecordMap.get(taskLiveRecord16.getLiveRecordId());
            Integer answerNum16 = taskLiveRecord16.getAnswerNum();
            if (answerNum16 != null && ApplicationConstants.LIVE_RECORD_ANSWER_NUM_1 != answerNum16) {
                s.append(getLiveRecordOption(liveRecord16, answerNum16)).append("\r\n");
                length += MAX_LENGTH_EVERY_ROW;
            }
            // Starting at index 2 skips the second filtered entry, which the q17 fields in
            // createRow show separately.
            for (int i = 2; i < listForSupplement.size(); i++) {
                InspectionTaskLiveRecord taskLiveRecord = listForSupplement.get(i);
                Long liveRecordId = taskLiveRecord.getLiveRecordId();
                Integer answerNum = taskLiveRecord.getAnswerNum();
                if (ApplicationConstants.LIVE_RECORD_ANSWER_NUM_1.equals(answerNum)) {
                    // Records flagged by LiveRecord.isAnswerOther contribute their free text. Any
                    // other record contributes its definition name, which must be present in
                    // liveRecordMap.
                    if (LiveRecord.isAnswerOther(liveRecordId)) {
                        s.append(taskLiveRecord.getAnswerOther()).append("\r\n");
                    } else {
                        s.append(liveRecordMap.get(liveRecordId).getName()).append("\r\n");
                    }
                    length += MAX_LENGTH_EVERY_ROW;
                }
            }

        }

        row.put("supplement", s.append(supplement).toString());
        row.put("supplementLength", length);
    }

    /**
     * Keeps, in input order, every record whose id is at least recordId16. Every record id must be
     * non-null for compareTo.
     */
    private List<InspectionTaskLiveRecord> filterlistForSupplement(List<InspectionTaskLiveRecord> taskLiveRecords, Long recordId16) {
        List<InspectionTaskLiveRecord> listForSupplement = new ArrayList<>();
        for (InspectionTaskLiveRecord taskLiveRecord : taskLiveRecords) {
            Long liveRecordId = taskLiveRecord.getLiveRecordId();
            if (liveRecordId.compareTo(recordId16) >= 0) {
                listForSupplement.add(taskLiveRecord);
            }
        }
        return listForSupplement;
    }

    /**
     * One-row source for the signature page. The labels switch to licence exam wording only for
     * LICENSE_EXAM tasks. Every non-photo file, ordered by remark, becomes img1..imgN with
     * remark1..remarkN.
     */
    private JRDataSource getSignatures(InspectionTask inspectionTask, String dateText, String no, String typeText, InspectionTaskType type) {
        List<Map<String, ?>> rows = new ArrayList<>();
        Map<String, Object> row = new HashMap<>();
        row.put("orgName", inspectionTask.getOrganizationName());
        row.put("orgNo", inspectionTask.getOrganizationNo());
        row.put("traningName", inspectionTask.getTrainingName());
        row.put("traningNo", inspectionTask.getTrainingNo());
        row.put("traningNameLabel", InspectionTaskType.LICENSE_EXAM.equals(type) ? "證照考試名稱" : "課程名稱");
        row.put("traningNoLabel", InspectionTaskType.LICENSE_EXAM.equals(type) ? "證照考試編號" : "課程編號");
        row.put("typeText", typeText);
        row.put("dateText", dateText);
        row.put("no", no);

        List<InspectionTaskFile> files = dao.list(InspectionTaskFile.class, asList(eq("inspectionTask.id", inspectionTask.getId()), ne("type", InspectionTaskFileType.PHOTO)), Order.asc("remark"));
        {
            int size = files.size();

            // Keys use the 1-based position, so a file whose image fails to load leaves a gap:
            // both its img and remark keys are missing, because readImage throws before the remark
            // is stored. Later files keep their numbers.
            for (int i = 1; i <= size; i++) {
                try {
                    InspectionTaskFile file = files.get(i - 1);
                    row.put("img" + i, readImage(file.getFilePath()));
                    row.put("remark" + i, StringHelper.trim(file.getRemark()));
                } catch (Exception e) {
                }
            }
        }

        rows.add(row);
        return new JRMapCollectionDataSource(rows);
    }


    /**
     * Pairs photos two to a row as img/remark and img2/remark2. For example, five photos give rows
     * (1,2), (3,4) and (5) with no img2 in the last row.
     */
    private JRDataSource getPhotos(Long inspectionTaskId, String dateText, String no, String typeText) {
        List<Map<String, ?>> rows = new ArrayList<>();
        List<InspectionTaskFile> files = dao.list(InspectionTaskFile.class, asList(eq("inspectionTask.id", inspectionTaskId), eq("type", InspectionTaskFileType.PHOTO)));
        {
            int size = files.size();
            // The try encloses the whole loop, so the first load failure stops all remaining rows
            // while the rows already added are kept.
            try {
                for (int i = 0; i < size; i++) {
                    Map<String, Object> row = new HashMap<>(); //两图一页
                    InspectionTaskFile file = files.get(i);
                    row.put("typeText", typeText);
                    row.put("dateText", dateText);
                    row.put("no", no);
                    row.put("img", readImage(file.getFilePath()));
                    row.put("remark", StringHelper.trim(file.getRemark()));
                    // Advancing i here consumes the second photo, and the loop's own increment
                    // then moves to the next pair.
                    ++i;
                    if ((i) < size) {
                        InspectionTaskFile file2 = files.get(i);
                        row.put("img2", readImage(file2.getFilePath()));
                        row.put("remark2", StringHelper.trim(file2.getRemark()));
                    }
                    rows.add(row);
                }
            } catch (Exception e) {
            }
        }

        return new JRMapCollectionDataSource(rows);
    }

    /**
     * The stream is closed by try-with-resources even when decoding fails. ImageIO.read returns
     * null when no installed reader recognises the data.
     */
    private BufferedImage readImage(String filePath) throws IOException {
        try (InputStream in = ossService.loadAsStream(filePath)) {
            return ImageIO.read(in);
        }
    }

    /**
     * Single-row source used only for version 1 tasks. hasOL and hasAP are null-safe booleans, so
     * null counts as false. tick1..tick3 are set when the matching number field is not blank.
     */
    private JRDataSource getItems2(InspectionTask inspectionTask) {
        List<Map<String, ?>> rows = new ArrayList<>();
        Map<String, Object> row = new HashMap<>();
        final String tick = "\u2713";
        row.put("hasOL", Boolean.TRUE.equals(inspectionTask.getHasOL()));
        row.put("sendDateOL", inspectionTask.getSendDateOLText());
        row.put("handlerOL", inspectionTask.getHandlerOL());
        row.put("numOL", inspectionTask.getNumOL());
        row.put("remarkOL", inspectionTask.getRemarkOL());

        row.put("hasAP", Boolean.TRUE.equals(inspectionTask.getHasAP()));
        row.put("sendDate1AP", inspectionTask.getSendDate1APText());
        row.put("handler1AP", inspectionTask.getHandler1AP());
        row.put("num1AP", inspectionTask.getNum1AP());
        row.put("sendDate2AP", inspectionTask.getSendDate2APText());
        row.put("handler2AP", inspectionTask.getHandler2AP());
        row.put("num2AP", inspectionTask.getNum2AP());
        ReferType referTypeAP = inspectionTask.getReferTypeAP();
        {
            // A set refer type is shown as its localized message. When the refer type is null, the
            // literal text "referTypeAP" is placed instead.
            row.put("referTypeAP", referTypeAP != null ? messages.get("ReferType." + referTypeAP) : "referTypeAP");
        }
        row.put("numReferAP", inspectionTask.getNumReferAP());
        row.put("tick1", StringHelper.isNotBlank(inspectionTask.getNum1AP()) ? tick : "");
        row.put("tick2", StringHelper.isNotBlank(inspectionTask.getNum2AP()) ? tick : "");
        row.put("tick3", StringHelper.isNotBlank(inspectionTask.getNumReferAP()) ? tick : "");

        row.put("completed", InspectionTaskStatus.FINISHED.equals(inspectionTask.getStatus()) ? tick : "");
        rows.add(row);
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Produces zero to three rows, in this order: first review (review N), second review (review
     * Y), and final result. Each is added only when its flag is TRUE; a null flag counts as false.
     */
    private JRDataSource getViolations(InspectionTask inspectionTask) {
        List<Map<String, ?>> rows = new ArrayList<>();
        final String tick = "\u2713";
        //违规项目 合并检视一检视2

        Long inspectionTaskId = inspectionTask.getId();
        {

            boolean hasViolation = Boolean.TRUE.equals(inspectionTask.getHasViolation());
            if (hasViolation) {
                rows.add(handleViolations(StringHelper.trim(inspectionTask.getResults()), tick, inspectionTaskId, YesOrNo.N));
            }

            boolean hasReveiw = Boolean.TRUE.equals(inspectionTask.getHasReview());
            if (hasReveiw) {
                rows.add(handleViolations(StringHelper.trim(inspectionTask.getResultsReview()), tick, inspectionTaskId, YesOrNo.Y));
            }

            boolean hasFinalViolation = Boolean.TRUE.equals(inspectionTask.getHasFinalViolation());
            if (hasFinalViolation) {
                rows.add(handleOrganizationViolationFinals(StringHelper.trim(inspectionTask.getResultsFinal()),
                        inspectionTask.listMeasuresFinal(), StringHelper.trim(inspectionTask.getMeasureOther()), tick, inspectionTaskId));
            }
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Same tick layout as handleViolations, but it reads final violations and final deal-with
     * records and also fills the measure ticks. showMeasure is true, unlike the review rows.
     */
    private Map<String, Object> handleOrganizationViolationFinals(String results,
                                           List<String> measuresFinal,
                                           String measureOther, String tick, Long inspectionTaskId) {
        results = (results == null) ? "" : results;
        Map<String, Object> row = new HashMap<>();
        List<String> violationTexts = new ArrayList<>();
        List<OrganizationViolationFinal> violations = dao.list(OrganizationViolationFinal.class, asList(eq("inspectionTask.id", inspectionTaskId), eq("status", OrganizationViolationStatus.NORMAL)), Order.asc("date"));
        for (OrganizationViolationFinal violation : violations) {
            violationTexts.add(violation.getViolationNameText());
        }
        // The results text is searched for each enum name as a substring, so one string can tick
        // several outcomes.
        boolean isArchive = results.contains(FollowResults.ARCHIVE.toString());
        boolean isWrittenReminder = results.contains(FollowResults.WRITTEN_REMINDER.toString());
        boolean isStartInvestigation = results.contains(FollowResults.START_INVESTIGATION.toString());
        boolean isRefer = results.contains(FollowResults.REFER.toString());
        // specialTick1..3 are stored only when set, so the key is absent otherwise.
        // specialTick4..7 are always present, with "" as the default. Tick 2 covers both a written
        // reminder and an investigation.
        if (isArchive) {
            row.put("specialTick1", tick);
        }
        if (isWrittenReminder || isStartInvestigation) {
            row.put("specialTick2", tick);
        }
        if (isRefer) {
            row.put("specialTick3", tick);
        }
        row.put("subTitle", "跟進措施及結果");
        row.put("specialTick4", isArchive ? tick : "");
        row.put("specialTick5", isWrittenReminder ? tick : "");
        row.put("specialTick6", isStartInvestigation ? tick : "");
        row.put("specialTick7", isRefer ? tick : "");

        row.put("violation", StringUtils.join(violationTexts, "\r\n"));
        row.put("items", getViolationDealWithFinals(inspectionTaskId));

        row.put("showMeasure", true);
        // Each measure is ticked when the final measures list contains that MeasureType name.
        row.put("measureTick1", (measuresFinal.contains(MeasureType.A.toString())) ? tick : "");
        row.put("measureTick2", (measuresFinal.contains(MeasureType.B.toString())) ? tick : "");
        row.put("measureTick3", (measuresFinal.contains(MeasureType.C.toString())) ? tick : "");
        row.put("measureTick4", (measuresFinal.contains(MeasureType.D.toString())) ? tick : "");
        row.put("measureTick5", (measuresFinal.contains(MeasureType.E.toString())) ? tick : "");
        row.put("measureTick6", (measuresFinal.contains(MeasureType.O.toString())) ? tick : "");
        row.put("measureOther", measureOther);
        return row;
    }

    /**
     * Deal-with records for the final result, by date. The deadline column is always blank here.
     */
    private JRDataSource getViolationDealWithFinals(Long inspectionTaskId) {
        List<Map<String, ?>> rows = new ArrayList<>();
        List<ViolationDealWithFinal> violationDealWiths = dao.list(ViolationDealWithFinal.class, asList(eq("inspectionTask.id", inspectionTaskId)), Order.asc("date"));
        // When there are no records, a single blank row is added so the table still prints one
        // empty line.
        if (violationDealWiths.isEmpty()) {
            Map<String, Object> row2 = new HashMap<>();
            row2.put("creatDate", "");
            row2.put("handler", "");
            row2.put("approveRight", "");
            row2.put("deadline", "");
            row2.put("remark", "");
            rows.add(row2);
        }
        for (ViolationDealWithFinal violationDealWith : violationDealWiths) {
            Map<String, Object> row = new HashMap<>();
            row.put("creatDate", violationDealWith.getDateText());
            row.put("handler", violationDealWith.getHandler());
            row.put("approveRight", violationDealWith.getApproveRight());
            row.put("deadline", "");
            row.put("remark", violationDealWith.getRemark());
            rows.add(row);
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * One violation block for review N ("檢視一") or review Y ("檢視二"). It holds NORMAL-status
     * violation names joined by line breaks and outcome ticks parsed from the results text. The
     * nested items use the same review flag.
     */
    private Map<String, Object> handleViolations(String results, String tick, Long inspectionTaskId,
                                YesOrNo review) {
        results = (results == null) ? "" : results;
        Map<String, Object> row = new HashMap<>();
        List<String> violationTexts = new ArrayList<>();
        List<OrganizationViolation> violations = dao.list(OrganizationViolation.class, asList(eq("inspectionTask.id", inspectionTaskId), eq("status", OrganizationViolationStatus.NORMAL), eq("review", review)), Order.asc("date"));
        for (OrganizationViolation violation : violations) {
            violationTexts.add(violation.getViolationNameText());
        }
        boolean isArchive = results.contains(FollowResults.ARCHIVE.toString());
        boolean isWrittenReminder = results.contains(FollowResults.WRITTEN_REMINDER.toString());
        boolean isStartInvestigation = results.contains(FollowResults.START_INVESTIGATION.toString());
        boolean isRefer = results.contains(FollowResults.REFER.toString());
        if (isArchive) {
            row.put("specialTick1", tick);
        }
        if (isWrittenReminder || isStartInvestigation) {
            row.put("specialTick2", tick);
        }
        if (isRefer) {
            row.put("specialTick3", tick);
        }
        row.put("subTitle", YesOrNo.Y.equals(review) ? "檢視二" : "檢視一");
        row.put("specialTick4", isArchive ? tick : "");
        row.put("specialTick5", isWrittenReminder ? tick : "");
        row.put("specialTick6", isStartInvestigation ? tick : "");
        row.put("specialTick7", isRefer ? tick : "");

        row.put("violation", StringUtils.join(violationTexts, "\r\n"));
        row.put("items", getViolationItems(inspectionTaskId, review));

        // Review blocks carry no measure keys, and showMeasure false tells the template so.
        row.put("showMeasure", false);

        return row;
    }


    /**
     * Deal-with records for one review, by date, including the deadline text. A blank row stands
     * in when there are none.
     */
    private JRDataSource getViolationItems(Long inspectionTaskId, YesOrNo review) {
        List<Map<String, ?>> rows = new ArrayList<>();
        List<ViolationDealWith> violationDealWiths = dao.list(ViolationDealWith.class, asList(eq("inspectionTask.id", inspectionTaskId), eq("review", review)), Order.asc("date"));
        if (violationDealWiths.isEmpty()) {
            Map<String, Object> row2 = new HashMap<>();
            row2.put("creatDate", "");
            row2.put("handler", "");
            row2.put("approveRight", "");
            row2.put("deadline", "");
            row2.put("remark", "");
            rows.add(row2);
        }
        for (ViolationDealWith violationDealWith : violationDealWiths) {
            Map<String, Object> row = new HashMap<>();
            row.put("creatDate", violationDealWith.getDateText());
            row.put("handler", violationDealWith.getHandler());
            row.put("approveRight", violationDealWith.getApproveRight());
            row.put("deadline", violationDealWith.getDeadlineText());
            row.put("remark", violationDealWith.getRemark());
            rows.add(row);
        }
        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Version 1 grid with two answers per row, labelled "idx. name", using only the stored Boolean
     * answer. An odd count leaves the last row with only the left-hand side.
     */
    private JRDataSource getLiveRecords(List<InspectionTaskLiveRecord> liveRecords, String tick) {
        List<Map<String, ?>> rows = new ArrayList<>();
        {
            int length = liveRecords.size();
            for (int i = 0; i < length; i++) {
                Map<String, Object> row = new HashMap<>();

                InspectionTaskLiveRecord liveRecord = liveRecords.get(i);
                row.put("name", liveRecord.getIdx() + ". " + liveRecord.getName());
                Boolean answer = liveRecord.getAnswer();
                row.put("answerYes", answer == null ? "" : Boolean.TRUE.equals(answer) ? tick : "");
                row.put("answerNo", answer == null ? "--" : Boolean.TRUE.equals(answer) ? "" : tick);
                if (i + 1 < length) {
                    InspectionTaskLiveRecord liveRecord2 = liveRecords.get(i + 1);
                    row.put("name2", liveRecord2.getIdx() + ". " + liveRecord2.getName());
                    Boolean answer2 = liveRecord2.getAnswer();
                    row.put("answerYes2", answer2 == null ? "" : Boolean.TRUE.equals(answer2) ? tick : "");
                    row.put("answerNo2", answer2 == null ? "--" : Boolean.TRUE.equals(answer2) ? "" : tick);
                    ++i;
                }
                rows.add(row);
            }
        }

        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Version 2 grid. It leaves out the last two list entries and every record with id 16 or
     * above, and reads answers through getAnswer.
     */
    private JRDataSource getLiveRecordsForV2(List<InspectionTaskLiveRecord> liveRecords, String tick, boolean isCourse, boolean isClosed) {
        // On a closed site no tick is drawn, so true and false answers print blank and only null
        // answers show "--".
        tick = isClosed ? "" : tick;
        List<Map<String, ?>> rows = new ArrayList<>();
        {
            Long recordId16 = LiveRecord.COURSE_RECORD_ID_16;
            // Fewer than two records makes this zero or negative, so no rows are produced.
            int length = liveRecords.size() - 2;
            for (int i = 0; i < length; i++) {
                InspectionTaskLiveRecord liveRecord = liveRecords.get(i);
                Long liveRecordId = liveRecord.getLiveRecordId();
                if (liveRecordId.compareTo(recordId16) < 0) {
                    Map<String, Object> row = new HashMap<>();

                    row.put("name", liveRecord.getIdx() + ". " + liveRecord.getName());
                    Boolean answer = getAnswer(liveRecord);
                    row.put("answerYes", answer == null ? "" : Boolean.TRUE.equals(answer) ? tick : "");
                    row.put("answerNo", answer == null ? "--" : Boolean.TRUE.equals(answer) ? "" : tick);
                    if (i + 1 < length) {
                        InspectionTaskLiveRecord liveRecord2 = liveRecords.get(i + 1);
                        Long liveRecordId2 = liveRecord2.getLiveRecordId();

                        // The right-hand cell is filled, and the neighbour consumed, only if the
                        // neighbour is also below id 16. Otherwise the neighbour is handled in the
                        // next iteration.
                        if (liveRecordId2.compareTo(recordId16) < 0) {
                            row.put("name2", liveRecord2.getIdx() + ". " + liveRecord2.getName());
                            Boolean answer2 = getAnswer(liveRecord2);
                            row.put("answerYes2", answer2 == null ? "" : Boolean.TRUE.equals(answer2) ? tick : "");
                            row.put("answerNo2", answer2 == null ? "--" : Boolean.TRUE.equals(answer2) ? "" : tick);
                            ++i;
                        }
                    }
                    rows.add(row);
                }
            }
        }

        return new JRMapCollectionDataSource(rows);
    }

    /*
     * Null when neither answer nor answer number is set; answer number 1 counts as yes.
     */
    private Boolean getAnswer(InspectionTaskLiveRecord liveRecord) {
        Boolean answer = liveRecord.getAnswer();
        Integer answerNum = liveRecord.getAnswerNum();
        if (answer == null && answerNum == null) {
            return null;
        }
        // Either source can make it yes. For example, answer FALSE with answerNum 1 still returns
        // true.
        if (Boolean.TRUE.equals(answer) || ApplicationConstants.LIVE_RECORD_ANSWER_NUM_1.equals(answerNum)) {
            return true;
        }
        // Reached when only an explicit false or an answer number other than 1 is present.
        return false;
    }

    /**
     * All values travel through the data source, so the report gets no parameters.
     */
    @Override
    protected Map<String, Object> getParameters(ReportCondition condition) {
        Map<String, Object> map = new HashMap<>();

        return map;
    }

    /**
     * COURSE tasks get the course file name and every other type gets the licence exam name. The
     * extension comes from the output format.
     */
    @Override
    protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
        InspectionTask inspectionTask = (InspectionTask) condition.get("inspectionTask");
        if (InspectionTaskType.COURSE.equals(inspectionTask.getType())) {
            return new StringBuilder("FM-PDAC-001_實地巡查筆錄表_課程C.").append(getFilenameSurfix(outputFormat)).toString();
        }
        return new StringBuilder("FM-PDAC-001_實地巡查筆錄表_證照考試.").append(getFilenameSurfix(outputFormat)).toString();
    }

    /**
     * The template depends on both the task type and the version: COURSE uses A1 and every other
     * type uses A2, each with a _V2 variant when the version equals InspectionVersion.V2.
     */
    @Override
    protected String getReportName(ReportCondition condition) {
        InspectionTask inspectionTask = (InspectionTask) condition.get("inspectionTask");

        // 报表取决于实地巡查表的版本
        Integer version = inspectionTask.getVersion();
        boolean isV2 = InspectionVersion.V2.equals(version);
        if (InspectionTaskType.COURSE.equals(inspectionTask.getType())) {
            return isV2 ? "A1_V2" : "A1";
        }
        return isV2 ? "A2_V2" : "A2";
    }
}
