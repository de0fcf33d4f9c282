/*
 * Produces a one-sheet Excel inspection schedule from a report condition. When the condition has
 * no inspection tasks, the rows come from time-rule candidates instead. Both row builders fill the
 * same 19 columns, so the same template columns fit either source. writeParpameters fills the
 * header cells from the InspectionShift in the condition. writeRow formats every detail cell after
 * template row 5, which is also the detail start row.
 */
package one.widebox.dsejims.services.reports;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.dtos.TimeRule2Dto;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_Inspection_Shift extends SimpleExcelPrinter {

    @Inject
    private Messages messages;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        // Rows above this one hold the header written by writeParpameters.
        return 5;
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected Object[][] listRows(WritableWorkbook book, int sheetIndex, ReportCondition condition) {
        List<InspectionTask> inspectionTaskList = (List<InspectionTask>) condition.get("inspectionTasks");
        List<TimeRule2Dto> timeRule2DtoList = (List<TimeRule2Dto>) condition.get("timeRule2Dtos");
        // without inspection tasks the rows come from the time rule candidates
        boolean isInitShift = inspectionTaskList == null || inspectionTaskList.isEmpty();
        // A null or empty task list switches to candidate mode; in that case "timeRule2Dtos" must
        // be present, e.g. 0 tasks and 4 candidates give 4 rows.
        int size = isInitShift ? timeRule2DtoList.size() : inspectionTaskList.size();
        Object[][] records = new Object[size][];
        if (isInitShift) {
            for (int i = 0; i < size; i++) {
                TimeRule2Dto timeRule2Dto = timeRule2DtoList.get(i);
                records[i] = createRow(timeRule2Dto);
            }
        } else {
            for (int i = 0; i < size; i++) {
                InspectionTask inspectionTask = inspectionTaskList.get(i);
                records[i] = createRow(inspectionTask);
            }
        }
        return records;
    }

    /**
     * Candidate rows have no task yet, so task number, planned time and the last column stay
     * blank.
     */
    private Object[] createRow(TimeRule2Dto timeRule2Dto) {
        Object[] record = new Object[19];
        record[0] = "";
        record[1] = "";
        record[2] = timeRule2Dto.getOrganizationNo();
        record[3] = timeRule2Dto.getOrganizationName();
        record[4] = timeRule2Dto.getLastInspectDateText();
        // Season count and weight come straight from the DTO, while the task row reads them from
        // the linked Organization and converts the weight to text.
        record[5] = timeRule2Dto.getSeasonInspectNum();
        record[6] = timeRule2Dto.getWeight();
        RiskLevel riskLevel = timeRule2Dto.getRiskLevel();
        record[7] = riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
        FollowUpStatus followUpStatus = timeRule2Dto.getFollowUpStatus();
        record[8] = followUpStatus == null ? "" : messages.get("FollowUpStatus." + followUpStatus);
        record[9] = timeRule2Dto.getTrainingNo();
        record[10] = timeRule2Dto.getTrainingName();
        record[11] = timeRule2Dto.getOrganizationLocationName();
        record[12] = timeRule2Dto.getRoomName();
        record[13] = timeRule2Dto.getOrganizationLocationSubdistrictId();
        record[14] = timeRule2Dto.getOrganizationLocationSubdistrictName();
        record[15] = timeRule2Dto.getTeacherName();
        record[16] = timeRule2Dto.getBeginTime() + " ~ " + timeRule2Dto.getEndTime();
        // Column 17 holds the training certificate here but the task type in task rows; the two
        // modes share a column with different content.
        record[17] = timeRule2Dto.getTrainingCert();
        record[18] = "";
        return record;
    }

    private Object[] createRow(InspectionTask inspectionTask) {
        Object[] record = new Object[19];
        record[0] = inspectionTask.getNo();
        record[1] = inspectionTask.getPlanTimeText();
        record[2] = inspectionTask.getOrganizationNo();
        record[3] = inspectionTask.getOrganizationName();
        // The task's organization must be loaded, since last inspection date, season count and
        // follow-up status are read from it.
        Organization org = inspectionTask.getOrganization();
        record[4] = org.getLastInspectDateText();
        record[5] = org.getSeasonInspectNum();
        record[6] = StringHelper.toString(inspectionTask.getOrganizationWeight());
        // Risk level is taken from the value stored on the task, not from the organization.
        RiskLevel riskLevel = inspectionTask.getOrganizationRiskLevel();
        record[7] = riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
        FollowUpStatus followUpStatus = org.getFollowUpStatus();
        record[8] = followUpStatus == null ? "" : messages.get("FollowUpStatus." + followUpStatus);
        record[9] = inspectionTask.getTrainingNo();
        record[10] = inspectionTask.getTrainingName();
        record[11] = inspectionTask.getOrganizationLocationName();
        record[12] = inspectionTask.getOrganizationRoomName();
        record[13] = inspectionTask.getSubdistrictId();
        record[14] = inspectionTask.getSubdistrictName();
        record[15] = inspectionTask.getTeacherName();
        // Time range as begin and end joined by a tilde; missing values appear as the text "null".
        record[16] = inspectionTask.getBeginTime() + " ~ " + inspectionTask.getEndTime();
        InspectionTaskType type = inspectionTask.getType();
        record[17] = (type == null ? "" : messages.get("InspectionTaskType." + type));
        InspectionTaskStatus status = inspectionTask.getStatus();
        record[18] = status == null ? "" : messages.get("InspectionTaskStatus." + status);
        return record;
    }

    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] record) {
        for (int i = 0; i < record.length; i++) {
            // Template row 5 matches getDetailStartRow; if one changes, the other must too.
            writeCellByTemplate(sheet, row, i, record[i], 5, i);
        }
    }

    @Override
    protected void writeParpameters(WritableWorkbook book, int sheetIndex, ReportCondition condition) {
        // Header values always go to the first sheet regardless of sheetIndex, which fits the
        // single-sheet layout.
        WritableSheet sheet = book.getSheet(0);
        InspectionShift inspectionShift = (InspectionShift) condition.get("inspectionShift");
        // Four header cells are filled, each with 1 as the second argument and the first argument
        // running from 0 to 3: two inspectors as login id plus name, the shift time range, then
        // the method text.
        writeCell(sheet, 0, 1, inspectionShift.getInspectorLoginId() + " " + inspectionShift.getInspectorName());
        writeCell(sheet, 1, 1, inspectionShift.getInspector2LoginId() + " " + inspectionShift.getInspector2Name());
        writeCell(sheet, 2, 1, inspectionShift.getBeginTimeText() + " ~ " + inspectionShift.getEndTimeShortText());
        InspectionShiftMethod method = inspectionShift.getMethod();
        // A null method leaves the cell blank rather than looking up a message key.
        writeCell(sheet, 3, 1, method == null ? "" : messages.get("InspectionShiftMethod." + method));
    }

    @Override
    protected String getSheetName(int index, ReportCondition condition) {
        return "排更";
    }

    @Override
    protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // File name is a fixed prefix plus the current time to the second and the extension for
        // the chosen output format.
        return "排更_" + now + "." + getFilenameSurfix(outputFormat);
    }
}
