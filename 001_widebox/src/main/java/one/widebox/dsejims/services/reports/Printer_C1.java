/*
 * Builds the data for a one-row Jasper report about a single organization. The row holds the
 * organization's own fields and its latest follow-up step. It also holds that organization's
 * weight change records from one month before that step onward, comparison data for the step's
 * month and the two months before it, and a chart image. getDataSource takes the organization from
 * the report condition and createRow fills one map with every field. The lists travel inside that
 * map as nested data sources, and getParameters adds nothing. The follow-up step is loaded first
 * because its time sets the date window for the change records and the analyses.
 */
package one.widebox.dsejims.services.reports;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.dsejims.dtos.MonthlyDataAnalysisDto;
import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.RiskLevelHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.ChartService;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class Printer_C1 extends JasperReportPrinter5 {
    /**
     * Formats a year and month with Chinese unit characters; used only to build the three analysis
     * titles.
     */
    private static final SimpleDateFormat CHINESE_DATE_FORMAT = new SimpleDateFormat("yyyy年MM月");

    @Inject
    private ChartService chartService;

    @Inject
    private Dao dao;

    @Inject
    private Messages messages;

    @Inject
    private OrganizationService organizationService;

    @Inject
    private OrgWeightService orgWeightService;

    @Override
    protected JRDataSource getDataSource(ReportCondition condition) {
        // The report always has exactly one record; the list only exists because
        // JRMapCollectionDataSource takes a collection.
        List<Map<String, ?>> records = new ArrayList<Map<String, ?>>();
        // The condition must carry an Organization under the key "organization"; no null check is
        // made here.
        Organization org = (Organization) condition.get("organization");
        records.add(createRow(org));
        return new JRMapCollectionDataSource(records);
    }

    private Map<String, Object> createRow(Organization org) {
        Map<String, Object> rowMap = new HashMap<String, Object>();
        final Date now = new Date();
        // Generation time of the report, not a value from the database.
        rowMap.put("time", StringHelper.formatDateAndTime(now));

        Long id = org.getId();
        // Enum fields become display text through message keys made of a prefix, a dot and the
        // enum value, e.g. "RiskLevel." plus the organization's level.
        rowMap.put("riskLevel", messages.get("RiskLevel." + org.getRiskLevel()));
        rowMap.put("weight", org.getWeight());
        rowMap.put("lastInspectDateText", org.getLastInspectDateText());
        rowMap.put("inspectNum", organizationService.countInspectNumOfCurrentSeason(id));
        rowMap.put("followUpStatus", messages.get("FollowUpStatus." + org.getFollowUpStatus()));
        rowMap.put("followUpDeadline", org.getFollowUpExtDeadlineText());
        rowMap.put("orgNo", org.getOcode());
        rowMap.put("orgName", org.getName());
        rowMap.put("orgAddr", org.getAddr());
        rowMap.put("active", messages.get("OrganizationActive." + org.getActive()));
        rowMap.put("typeName", org.getTypeName());
        rowMap.put("tel", org.getTel());
        rowMap.put("email", org.getEmail());
        rowMap.put("trainingTypeRiskText", getTrainingTypeRiskText(org));
        rowMap.put("allowP4Text", getAllowP4Text(org));
        rowMap.put("newJoinText", getNewJoinText(org));
        rowMap.put("acAutDateText",
                org.getAcAutDateText());

        // The latest follow-up step for this organization; its time is the anchor date passed to
        // both the change-record query and the three monthly analyses below.
        FollowUpStep lastFollowUpStep = orgWeightService.lastFollowUpStep(Arrays.<Criterion>asList(Restrictions.eq("organization.id", id)));
        Date lastFollowUpDate = lastFollowUpStep.getTime();
        rowMap.put("followUpRiskLevel", messages.get("RiskLevel." + lastFollowUpStep.getRiskLevel()));
        rowMap.put("followUpWeight", lastFollowUpStep.getWeight());
        rowMap.put("followUpTime", lastFollowUpStep.getTimeText());
        // Keys ending in 2 hold the step's own values, kept apart from the organization-level
        // values stored earlier under the same base names.
        rowMap.put("followUpDeadline2", lastFollowUpStep.getDeadlineText());
        rowMap.put("followUpExtDeadline", lastFollowUpStep.getExtDeadlineText2());
        rowMap.put("followUpInspectionTaskNum", StringHelper.toString(lastFollowUpStep.getInspectionTaskNum()));
        rowMap.put("followUpStatus2", messages.get("FollowUpStatus." + lastFollowUpStep.getStatus()));

        List<OrgWeightChangeRecord> orgWeightChangeRecords = listOrgWeightChangeRecord(id, lastFollowUpDate);
        // Nested data source for the change-record table, newest record first.
        rowMap.put("items2", getItems2(orgWeightChangeRecords));

        // analysis for the follow-up month and the two months before it
        handleMonthlyDataAnalysisDto(rowMap, id, lastFollowUpDate, 0);
        handleMonthlyDataAnalysisDto(rowMap, id, lastFollowUpDate, 1);
        handleMonthlyDataAnalysisDto(rowMap, id, lastFollowUpDate, 2);
        // Chart image passed as an InputStream under "fileData".
        rowMap.put("fileData", getChar(id));
        return rowMap;
    }

    private InputStream getChar(Long id) {
        // The chart service returns the image bytes for this organization, called with the
        // arguments 1000 and 600; the bytes are wrapped in memory without touching disk.
        InputStream inputStream = new ByteArrayInputStream(chartService.getLineChartOfC1(id, 1000, 600));
        return inputStream;
    }

    private void handleMonthlyDataAnalysisDto(Map<String, Object> rowMap, Long id, Date lastFollowUpDate, Integer offset) {
        // Steps back offset months from the follow-up date, e.g. offset 2 on a step in month M
        // selects month M-2.
        final Date lastDate = CalendarHelper.increaseMonths(lastFollowUpDate, -offset);
        Integer year = CalendarHelper.getYear(lastDate);
        // The month handed to listMonthlyDataAnalysisDto is getMonth's result plus one, while the
        // title formats the Date directly.
        Integer month = CalendarHelper.getMonth(lastDate) + 1;
        rowMap.put("analysisTitle" + offset, CHINESE_DATE_FORMAT.format(lastDate) + "綜合數據分析");
        rowMap.put("analysisItems" + offset, getItems3(orgWeightService.listMonthlyDataAnalysisDto(year, month, id)));
    }

    private List<OrgWeightChangeRecord> listOrgWeightChangeRecord(Long id, Date lastFollowUpDate) {
        // Window starts one calendar month before the follow-up time and has no upper bound, so
        // records after the follow-up are included too.
        final Date lastDate = CalendarHelper.increaseMonths(lastFollowUpDate, -1);
        return dao.list(OrgWeightChangeRecord.class, Arrays.asList(Restrictions.eq("organization.id", id),
                Restrictions.ge("time", lastDate)), Order.desc("time"));
    }

    /**
     * Turns each change record into one map row; an empty list gives an empty nested table.
     */
    private JRDataSource getItems2(List<OrgWeightChangeRecord> orgWeightChangeRecords) {
        List<Map<String, ?>> rowList = new ArrayList<Map<String, ?>>();
        for (OrgWeightChangeRecord record : orgWeightChangeRecords) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("time", record.getTimeText());
            row.put("diff", record.getDiff());
            row.put("balance", record.getBalance());
            row.put("riskLevel", getRiskLevelText(record));
            row.put("type", messages.get("RecordType." + record.getRecordType()));
            row.put("remark", record.getRemark());
            rowList.add(row);
        }
        return new JRMapCollectionDataSource(rowList);
    }

    /**
     * One row per analysis DTO with its item number as text, description and weight.
     */
    private JRDataSource getItems3(List<MonthlyDataAnalysisDto> monthlyDataAnalysisDtos) {
        List<Map<String, ?>> rowList = new ArrayList<Map<String, ?>>();
        for (MonthlyDataAnalysisDto dto : monthlyDataAnalysisDtos) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("item", StringHelper.toString(dto.getItem()));
            row.put("description", dto.getDescription());
            row.put("weight", dto.getWeight());
            rowList.add(row);
        }
        return new JRMapCollectionDataSource(rowList);
    }

    private String getRiskLevelText(OrgWeightChangeRecord record) {
        Integer balance = record.getBalance();
        // The level is derived from the record's balance rather than stored on the record; when
        // the helper yields null the cell is left blank.
        RiskLevel riskLevel = RiskLevelHelper.getRiskLevel(balance);
        return riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
    }

    @Override
    protected Map<String, Object> getParameters(ReportCondition condition) {
        // All report values go through the single data row, so the template receives no
        // parameters.
        Map<String, Object> parameters = new HashMap<String, Object>();
        return parameters;
    }

    private String getTrainingTypeRiskText(Organization org) {
        Boolean risk = org.getTrainingTypeRisk();
        // A null flag counts as "N", since only Boolean.TRUE maps to "Y".
        return messages.get("YesOrNo." + (Boolean.TRUE.equals(risk) ? "Y" : "N"));
    }

    private String getAllowP4Text(Organization org) {
        Boolean allowP4 = org.getAllowP4();
        return messages.get(Boolean.TRUE.equals(allowP4) ? "YesOrNo.Y" : "YesOrNo.N");
    }

    private String getNewJoinText(Organization org) {
        Boolean newJoin = org.getNewJoin();
        return messages.get("YesOrNo." + (Boolean.TRUE.equals(newJoin) ? "Y" : "N"));
    }
}
