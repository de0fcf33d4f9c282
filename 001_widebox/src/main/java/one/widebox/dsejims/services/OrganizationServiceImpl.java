/*
 * Maintains the grading data kept for each organization, which has three parts. The first is a
 * quarter grade per organization. The second is a monthly weight row whose fifteen component
 * scores add up to a monthly total. The third is a real-time OrganizationGrade that copies the
 * current quarter's grade type and sums that quarter's three monthly totals. Quarter grades come
 * either from violation counts over a six-month window or from spreadsheet rows parsed into
 * QuarterGradeDto. Each grade maps to a base inspection number, which feeds weight11 of the first
 * month after the quarter's base month. The grade and weight write paths end by refreshing the
 * real-time grade, and the batch loops report progress through an UploadProgress looked up by
 * session id.
 */
package one.widebox.dsejims.services;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import one.widebox.dsejims.api.dtos.QuarterGradeDto;
import one.widebox.dsejims.dtos.YearMonth;
import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.FileProcess;
import one.widebox.dsejims.entities.FileProcessFile;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.OrganizationGrade;
import one.widebox.dsejims.entities.OrganizationMonthlyWeight;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.OrganizationSpecialCase;
import one.widebox.dsejims.entities.OrganizationSpecialCaseFile;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.OtherFollowUp;
import one.widebox.dsejims.entities.OtherFollowUpFile;
import one.widebox.dsejims.entities.Subdistrict;
import one.widebox.dsejims.entities.Violation;
import one.widebox.dsejims.entities.enums.GradeType;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.QuarterSpecial;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.immutable.Attend;
import one.widebox.dsejims.entities.immutable.Change;
import one.widebox.dsejims.entities.immutable.List3000;
import one.widebox.dsejims.entities.immutable.List30Hour;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationLocation;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.Payment;
import one.widebox.dsejims.entities.immutable.Started;
import one.widebox.dsejims.entities.immutable.StudentReg;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.TotalPayment;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.mapped.ImmutableMappedAdvance;
import one.widebox.dsejims.entities.mapped.ImmutableMappedBase;
import one.widebox.dsejims.internal.GaesHtmlCellParser;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.UploadProgress;
import one.widebox.dsejims.internal.UploadProgressCache;
import one.widebox.dsejims.services.loggers.AppLogger;
import one.widebox.dsejims.services.web.SessionAttributeSupport;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;
import one.widebox.foggyland.tapestry5.services.jxl.HtmlCell;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.LongType;

/**
 * Its only fields are constants and injected services, so all working state lives in the database
 * rows it reads and writes.
 */
public class OrganizationServiceImpl implements OrganizationService {
    /**
     * Index of the first data row in an uploaded quarter-grade sheet; row 0 is the header, so
     * parsing reads from row 1 to the end.
     */
    private static final Integer UPLOAD_ROSTER_START_ROW = 1;

    /**
     * Internal grade levels that only updateGradeType uses while it scans violation counts; at the
     * end they become GradeType FIRST, SECOND or THIRD.
     */
    private static final Integer GRADE_1 = 1;
    private static final Integer GRADE_2 = 2;
    private static final Integer GRADE_3 = 3;

    /**
     * Points used by the weight components. THIRTY scales the base inspection number, task counts
     * and C/D/E record counts, and it is the bonus for the payment top list. TEN is the bonus for
     * each other top list. Negated THIRTY is used for weight12 and weight61.
     */
    private static final Integer TEN = 10;
    private static final Integer THIRTY = 30;

    /**
     * Fractions of the total organization count that set the size of each top list in
     * calculateOrganizationWeight. For 47 organizations, 0.2 gives Math.round(9.4) = 9 and 0.1
     * gives Math.round(4.7) = 5.
     */
    private static final double PAYMENT_PERCENTAGE = 0.2;
    private static final double TOTAL_PAYMENT_PERCENTAGE = 0.2;
    private static final double STUDENT_REG_PERCENTAGE = 0.1;
    private static final double ORGANIZATION_VIOLATION_PERCENTAGE = 0.1;
    private static final double ATTEND_PERCENTAGE = 0.1;
    private static final double CHANGE_PERCENTAGE = 0.1;
    private static final double STARTED_PERCENTAGE = 0.1;
    private static final double LIST_3000_PERCENTAGE = 0.1;
    private static final double LIST_30_HOUR_PERCENTAGE = 0.1;
    /**
     * Native update template: the first slot takes the subdistrict id inside quotes and the second
     * takes the numeric location id.
     */
    private static final String UPDATE_PV_IMS_ORG_LOCATION_SQL = "UPDATE PV_IMS_ORG_LOCATION SET SUBDISTRICT_ID = '%s' where id = %d";
    /**
     * Native query that lists organization ids ordered by their count of CATEGORY1 violations
     * between two timestamps, most first. Both %s slots take text in the yyyy/MM/dd HH:mm:ss form
     * that to_date parses.
     */
    private static final String ORGANIZATION_VIOLATION_TOP_SQL = "select id from (select o.ID as id, count(*) as num from T_ORGANIZATION_VIOLATION ov " +
            "left join PV_IMS_ORGANIZATION o on ov.ORGANIZATION_ID = o.ID where ov.VIOLATION_CATEGORY = 'CATEGORY1' " +
            "and ov.VIOLATION_DATE >= to_date('%s', 'YYYY/MM/DD HH24:MI:SS') " +
            "and ov.VIOLATION_DATE < to_date('%s', 'YYYY/MM/DD HH24:MI:SS') " +
            "group by o.ID order by num desc)";

    /**
     * Handles plain finds, counts, lists and saves; its finders are treated as not found when the
     * result has a null id, not when it is null.
     */
    @Inject
    private Dao dao;

    /**
     * Used directly where a query needs an alias, a grouped sum, a row count or native SQL.
     */
    @Inject
    private Session session;

    @Inject
    private Messages messages;

    @Inject
    private AppConfigService appConfigService;

    @Inject
    private AppService appService;

    @Inject
    private AppLogger appLogger;

    /**
     * Creates the follow-up step when a FileProcess is added for the first time.
     */
    @Inject
    private OrgWeightService orgWeightService;

    @Inject
    private SessionAttributeSupport sessionAttributeSupport;

    /**
     * Issues one native UPDATE per location that changes only SUBDISTRICT_ID. No entity is loaded
     * or merged, so the other location columns keep their stored values.
     */
    @Override
    public void saveOrUpdate(List<OrganizationLocation> organizationLocations) {
        for (OrganizationLocation organizationLocation : organizationLocations) {
            Long id = organizationLocation.getId();
            String subdistrictId = organizationLocation.getSubdistrictId();
            // escape quotes so the value cannot break out of the SQL literal
            String safeSubdistrictId = subdistrictId == null ? null : subdistrictId.replace("'", "''");
            String sql = String.format(UPDATE_PV_IMS_ORG_LOCATION_SQL, safeSubdistrictId, id);
            dao.executeUpdateNativeSQL(sql);
        }
    }

    /**
     * Saves the case, then rebuilds the C/D/E weights for the month of the case's date and for the
     * month before it. The 1-based month comes from getMonth() + 1.
     */
    @Override
    public void saveOrUpdate(OrganizationSpecialCase specialCase) {
        dao.saveOrUpdate(specialCase);

        Long orgId = specialCase.getOrganizationId();
        Date date = specialCase.getDate();
        Integer year = CalendarHelper.getYear(date);
        Integer month = CalendarHelper.getMonth(date) + 1;
        // January wraps to December of the previous year: a January date in year Y refreshes (Y −
        // 1, 12) and then (Y, 1).
        updateOrganizationMonthlyWeightOfOrganizationSpecialCase(orgId, month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
        updateOrganizationMonthlyWeightOfOrganizationSpecialCase(orgId, year, month);
    }

    /**
     * Recounts the MANUAL_C, MANUAL_D and MANUAL_E change records in the given month and stores
     * the counts at 30 points each in weight51 to weight53. It then re-sums the monthly total and
     * refreshes the organization's real-time grade.
     */
    @Override
    public void updateOrganizationMonthlyWeightOfOrganizationSpecialCase(Long organizationId, Integer year, Integer month) {
        // month is 1-based here. begin uses month - 1 and end uses month, the same offset that
        // getMonth() + 1 reverses, so the pair bounds one calendar month. The counts use ge and
        // lt, so the end is excluded.
        Date beginDate = CalendarHelper.createDate(year, month - 1, 1);
        Date endDate = CalendarHelper.createDate(year, month, 1);

        OrganizationMonthlyWeight monthlyWeight = findOrganizationMonthlyWeight(organizationId, year, month);
        // A month with no row yet comes back with a null id, and only then are the key fields set,
        // so an existing row keeps its other components.
        if (monthlyWeight.getId() == null) {
            monthlyWeight.setOrganizationId(organizationId);
            monthlyWeight.setYear(year);
            monthlyWeight.setMonth(month);
        }
        // The counts come from OrgWeightChangeRecord rows, matched by recordType and time, not
        // from OrganizationSpecialCase rows.
        Integer numC = countOrganizationSpecialCase(organizationId, beginDate, endDate, RecordType.MANUAL_C);
        Integer numD = countOrganizationSpecialCase(organizationId, beginDate, endDate, RecordType.MANUAL_D);
        Integer numE = countOrganizationSpecialCase(organizationId, beginDate, endDate, RecordType.MANUAL_E);
        monthlyWeight.setNumC(numC);
        monthlyWeight.setNumD(numD);
        monthlyWeight.setNumE(numE);
        // Example: 2 MANUAL_C records give weight51 = 60, and a null count gives 0 through
        // multiply.
        monthlyWeight.setWeight51(multiply(THIRTY, numC));
        monthlyWeight.setWeight52(multiply(THIRTY, numD));
        monthlyWeight.setWeight53(multiply(THIRTY, numE));
        // The total is re-summed from all fifteen components, so it also includes weights that
        // other paths set on this row.
        monthlyWeight.setWeight(sumWeight(monthlyWeight));
        dao.saveOrUpdate(monthlyWeight);

        updateRealTimeOrganizationGrade(organizationId);
    }

    /**
     * Loads the entity so the overload below can also copy the grade type onto the organization.
     */
    private void updateRealTimeOrganizationGrade(Long organizationId) {
        Organization organization = findOrganization(organizationId);
        updateRealTimeOrganizationGrade(organization);
    }

    @Override
    public void saveOrUpdate(OrganizationSpecialCaseFile file) {
        dao.saveOrUpdate(file);
    }

    @Override
    public void saveOrUpdate(OtherFollowUp otherFollowUp) {
        dao.saveOrUpdate(otherFollowUp);
    }

    @Override
    public void saveOrUpdate(OtherFollowUpFile file) {
        dao.saveOrUpdate(file);
    }

    /**
     * isAdd is read before saving because saving assigns the id. Only the first save creates a
     * follow-up step; later edits create none.
     */
    @Override
    public void saveOrUpdate(FileProcess fileProcess) {
        boolean isAdd = fileProcess.getId() == null;
        dao.saveOrUpdate(fileProcess);
        if (isAdd) {
            orgWeightService.createFollowUpStepForFileProcess(fileProcess);
        }
    }

    @Override
    public void saveOrUpdate(FileProcessFile file) {
        dao.saveOrUpdate(file);
    }

    /**
     * Applies parsed spreadsheet rows one at a time. Each row upserts the quarter grade for its
     * organization, year and month, and sets the base inspection number from the grade type. It
     * then resets the monthly weight row of the following month. At the end the progress is marked
     * finished with the save-success alert key.
     */
    @Override
    public void saveOrUpdateQuarterGradeDto(String sessionId, List<QuarterGradeDto> quarterGrades) {
        // The progress object is used without a null check, so an entry must already exist for
        // this session id.
        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        progress.setText("上載評級權重正在處理，請稍等。");

        int size = quarterGrades.size();
        for (int i = 0; i < size; i++) {
            // Reports the total row count and the 1-based number of the row being processed.
            progress.setText(new StringBuilder("上載評級權重正在處理，一共").append(size).append("行數據，正在處理第").append(i + 1).append("行。").toString());

            QuarterGradeDto dto = quarterGrades.get(i);
            Integer year = dto.getYear();
            Integer month = dto.getMonth();
            Long organizationId = dto.getOrganizationId();
            // Matched by year, month and organization; a null id means this quarter has no grade
            // yet, and the key fields are filled in.
            OrganizationQuarterGrade organizationQuarterGrade = dao.findOne(OrganizationQuarterGrade.class, Arrays.asList(
                    Restrictions.eq("year", year),
                    Restrictions.eq("month", month),
                    Restrictions.eq("organization.id", organizationId)
            ));
            if (organizationQuarterGrade.getId() == null) {
                organizationQuarterGrade.setYear(year);
                organizationQuarterGrade.setMonth(month);
                organizationQuarterGrade.setOrganizationId(organizationId);
            }
            organizationQuarterGrade.setType(dto.getType());
            Integer baseInspectionNum = updateBaseInspectionNum(dto.getType());
            organizationQuarterGrade.setBaseInspectionNum(baseInspectionNum);
            dao.saveOrUpdate(organizationQuarterGrade);
            // month + 1 is the first month after the quarter's base month, which is the month
            // whose weight11 carries the base inspection number.
            saveOrUpdateOrganizationMonthlyWeight(year, month + 1, organizationId, baseInspectionNum);
        }

        // Clears the message, sets the alert and ends the uploading state only after every row has
        // been saved.
        progress.setText("");
        progress.setAlertKey("save-success");
        progress.setUploading(false);
    }

    /**
     * Resets a month row as if it had just been graded: weight11 becomes 30 × baseInspectionNum
     * and the other fourteen components are zeroed. The total therefore equals weight11; for
     * example, baseInspectionNum 3 gives weight11 = 90 and weight = 90.
     */
    private void saveOrUpdateOrganizationMonthlyWeight(Integer year, Integer month, Long organizationId, Integer baseInspectionNum) {
        OrganizationMonthlyWeight monthlyWeight = dao.findOne(OrganizationMonthlyWeight.class, Arrays.asList(
                Restrictions.eq("year", year),
                Restrictions.eq("month", month),
                Restrictions.eq("organization.id", organizationId)
        ));
        if (monthlyWeight.getId() == null) {
            monthlyWeight.setYear(year);
            monthlyWeight.setMonth(month);
            monthlyWeight.setOrganizationId(organizationId);
        }
        monthlyWeight.setWeight11(multiply(THIRTY, baseInspectionNum));
        monthlyWeight.setWeight12(0);

        monthlyWeight.setWeight21(0);
        monthlyWeight.setWeight22(0);

        monthlyWeight.setWeight31(0);
        monthlyWeight.setWeight32(0);
        monthlyWeight.setWeight33(0);
        monthlyWeight.setWeight34(0);

        monthlyWeight.setWeight41(0);
        monthlyWeight.setWeight42(0);
        monthlyWeight.setWeight43(0);

        monthlyWeight.setWeight51(0);
        monthlyWeight.setWeight52(0);
        monthlyWeight.setWeight53(0);

        monthlyWeight.setWeight61(0);

        monthlyWeight.setWeight(sumWeight(monthlyWeight));
        dao.saveOrUpdate(monthlyWeight);
    }

    @Override
    public OrganizationSpecialCase findOrganizationSpecialCase(Long id) {
        return dao.findById(OrganizationSpecialCase.class, id);
    }

    @Override
    public OrganizationSpecialCaseFile findOrganizationSpecialCaseFile(Long id) {
        return dao.findById(OrganizationSpecialCaseFile.class, id);
    }

    @Override
    public OtherFollowUp findOtherFollowUp(Long id) {
        return dao.findById(OtherFollowUp.class, id);
    }

    @Override
    public OtherFollowUpFile findOtherFollowUpFile(Long id) {
        return dao.findById(OtherFollowUpFile.class, id);
    }

    @Override
    public FileProcess findFileProcess(Long id) {
        return dao.findById(FileProcess.class, id);
    }

    @Override
    public FileProcessFile findFileProcessFile(Long id) {
        return dao.findById(FileProcessFile.class, id);
    }

    @Override
    public Organization findOrganization(Long id) {
        return dao.findById(Organization.class, id);
    }

    @Override
    public OrganizationLocation findOrganizationLocation(Long id) {
        return dao.findById(OrganizationLocation.class, id);
    }

    @Override
    public OrganizationGrade findOrganizationGrade(Long id) {
        return dao.findById(OrganizationGrade.class, id);
    }

    /**
     * Both the id and the organization must match, so an id that belongs to another organization
     * finds nothing.
     */
    @Override
    public OrganizationQuarterGrade findOrganizationQuarterGrade(Long organizationId, Long id) {
        return dao.findOne(OrganizationQuarterGrade.class, Arrays.<Criterion>asList(
                Restrictions.idEq(id),
                Restrictions.eq("organization.id", organizationId)
        ));
    }

    @Override
    public OrganizationQuarterGrade findOrganizationQuarterGrade(Long organizationId, Integer yearOfQuarter, Integer monthOfQuarter) {
        return dao.findOne(OrganizationQuarterGrade.class, Arrays.asList(
                Restrictions.eq("organization.id", organizationId),
                Restrictions.eq("year", yearOfQuarter),
                Restrictions.eq("month", monthOfQuarter)
        ));
    }

    /**
     * Keyed by organization, 1-based year and 1-based month; callers test getId() == null to
     * decide whether to fill in the key fields.
     */
    @Override
    public OrganizationMonthlyWeight findOrganizationMonthlyWeight(Long organizationId, Integer year, Integer month) {
        return dao.findOne(OrganizationMonthlyWeight.class, Arrays.asList(
                Restrictions.eq("organization.id", organizationId),
                Restrictions.eq("year", year),
                Restrictions.eq("month", month)
        ));
    }

    @Override
    public Training findTraining(Long id) {
        return dao.findById(Training.class, id);
    }

    @Override
    public Subdistrict findSubdistrict(String id) {
        return dao.findById(Subdistrict.class, id);
    }

    @Override
    public List<Organization> listOrganization() {
        return dao.list(Organization.class);
    }

    @Override
    public List<OrganizationLocation> listOrganizationLocationByOrganizationId(Long organizationId) {
        return dao.list(OrganizationLocation.class, Arrays.<Criterion>asList(
                Restrictions.eq("organization.id", organizationId)
        ), Order.asc("name"));
    }

    @Override
    public List<OrganizationQuarterGrade> listOrganizationQuarterGradeByOrganizationId(Long organizationId) {
        return dao.list(OrganizationQuarterGrade.class, Arrays.<Criterion>asList(
                Restrictions.eq("organization.id", organizationId)
        ), Arrays.asList(Order.desc("year"), Order.desc("month")));
    }

    @Override
    public List<OrganizationMonthlyWeight> listOrganizationMonthlyWeightByOrganizationId(Long organizationId) {
        return dao.list(OrganizationMonthlyWeight.class, Arrays.<Criterion>asList(
                Restrictions.eq("organization.id", organizationId)
        ), Arrays.asList(Order.desc("year"), Order.desc("month")));
    }

    /**
     * Grouping on id returns each non-null subdistrict id once, in ascending order.
     */
    @Override
    public List<String> listAllSubdistrictId() {
        return dao.listByProjection(Subdistrict.class,
                Restrictions.isNotNull("id"),
                Order.asc("id"),
                Projections.groupProperty("id"));
    }

    @Override
    public List<OrganizationSpecialCase> listSpecialCase(List<Criterion> criterions) {
        return dao.list(OrganizationSpecialCase.class, criterions);
    }

    @Override
    public List<OrganizationSpecialCaseFile> listOrganizationSpecialCaseFile(Long organizationSpecialCaseId) {
        return dao.list(OrganizationSpecialCaseFile.class, Arrays.<Criterion>asList(
                Restrictions.eq("organizationSpecialCase.id", organizationSpecialCaseId)
        ));
    }

    @Override
    public List<OtherFollowUp> listOtherFollowUp(List<Criterion> criterions) {
        return dao.list(OtherFollowUp.class, criterions);
    }

    /**
     * Matched on the plain foreign-key property rather than through an association path.
     */
    @Override
    public List<OtherFollowUpFile> listOtherFollowUpFile(Long otherFollowUpId) {
        return dao.list(OtherFollowUpFile.class, Arrays.<Criterion>asList(
                Restrictions.eq("otherFollowUpId", otherFollowUpId)
        ));
    }

    @Override
    public List<FileProcess> listFileProcess(List<Criterion> criterions) {
        return dao.list(FileProcess.class, criterions);
    }

    @Override
    public List<FileProcessFile> listFileProcessFile(Long fileProcessId) {
        return dao.list(FileProcessFile.class, Arrays.<Criterion>asList(
                Restrictions.eq("fileProcessId", fileProcessId)
        ));
    }

    /**
     * Returns four rows: first an in-memory sum of the quarter's three months, then the three
     * monthly rows. quarter.getValue() is the base month, and the months read are base + 1, base +
     * 2 and base + 3. Only the third month wraps: base 10 reads months 11 and 12 of year, then
     * month 1 of year + 1.
     */
    @Override
    public List<OrganizationMonthlyWeight> listOrganizationMonthlyWeightByQuarter(QuarterSpecial quarter, Integer year, Long organizationId) {
        int monthOfQuarter = quarter.getValue();
        OrganizationMonthlyWeight weight1 = findOrganizationMonthlyWeight(organizationId, year, monthOfQuarter + 1);
        OrganizationMonthlyWeight weight2 = findOrganizationMonthlyWeight(organizationId, year, monthOfQuarter + 2);
        OrganizationMonthlyWeight weight3 = null;
        if (monthOfQuarter + 3 > 12) {
            weight3 = findOrganizationMonthlyWeight(organizationId, year + 1, 1);
        } else {
            weight3 = findOrganizationMonthlyWeight(organizationId, year, monthOfQuarter + 3);
        }
        OrganizationMonthlyWeight weight = calculateWeight(weight1, weight2, weight3);
        return Arrays.asList(weight, weight1, weight2, weight3);
    }

    /**
     * Adds the three months field by field into a new weight row that is never saved here. The
     * total is the sum of the three stored totals, not a re-sum of the summed components.
     */
    private OrganizationMonthlyWeight calculateWeight(OrganizationMonthlyWeight weight1, OrganizationMonthlyWeight weight2, OrganizationMonthlyWeight weight3) {
        OrganizationMonthlyWeight weight = new OrganizationMonthlyWeight();
        weight.setWeight11(MathHelper.sum(weight1.getWeight11(), weight2.getWeight11(), weight3.getWeight11()));
        weight.setWeight12(MathHelper.sum(weight1.getWeight12(), weight2.getWeight12(), weight3.getWeight12()));
        weight.setWeight21(MathHelper.sum(weight1.getWeight21(), weight2.getWeight21(), weight3.getWeight21()));
        weight.setWeight22(MathHelper.sum(weight1.getWeight22(), weight2.getWeight22(), weight3.getWeight22()));
        weight.setWeight31(MathHelper.sum(weight1.getWeight31(), weight2.getWeight31(), weight3.getWeight31()));
        weight.setWeight32(MathHelper.sum(weight1.getWeight32(), weight2.getWeight32(), weight3.getWeight32()));
        weight.setWeight33(MathHelper.sum(weight1.getWeight33(), weight2.getWeight33(), weight3.getWeight33()));
        weight.setWeight34(MathHelper.sum(weight1.getWeight34(), weight2.getWeight34(), weight3.getWeight34()));
        weight.setWeight41(MathHelper.sum(weight1.getWeight41(), weight2.getWeight41(), weight3.getWeight41()));
        weight.setWeight42(MathHelper.sum(weight1.getWeight42(), weight2.getWeight42(), weight3.getWeight42()));
        weight.setWeight43(MathHelper.sum(weight1.getWeight43(), weight2.getWeight43(), weight3.getWeight43()));
        weight.setWeight51(MathHelper.sum(weight1.getWeight51(), weight2.getWeight51(), weight3.getWeight51()));
        weight.setWeight52(MathHelper.sum(weight1.getWeight52(), weight2.getWeight52(), weight3.getWeight52()));
        weight.setWeight53(MathHelper.sum(weight1.getWeight53(), weight2.getWeight53(), weight3.getWeight53()));
        weight.setWeight61(MathHelper.sum(weight1.getWeight61(), weight2.getWeight61(), weight3.getWeight61()));
        weight.setWeight(MathHelper.sum(weight1.getWeight(), weight2.getWeight(), weight3.getWeight()));
        return weight;
    }

    @Override
    public void deleteOtherFollowUp(Long id) {
        dao.delete(OtherFollowUp.class, id);
    }

    @Override
    public void deleteOtherFollowUpFile(Long id) {
        dao.delete(OtherFollowUpFile.class, id);
    }

    @Override
    public void deleteFileProcess(Long id) {
        dao.delete(FileProcess.class, id);
    }

    @Override
    public void deleteFileProcessFile(Long id) {
        dao.delete(FileProcessFile.class, id);
    }

    /**
     * Grades the given organizations for the quarter that today falls under, always recalculating,
     * and then refreshes each real-time grade. The violation list and the filter codes are loaded
     * once and shared by the whole loop.
     */
    @Override
    public void handleNewOrganizationQuarterGrade(List<Organization> organizations) {
        Date today = CalendarHelper.today();
        YearMonth yearMonth = appService.getBaseYearMonthOfInspectionMonth(today);
        List<Violation> allViolations = appService.listViolation(new ArrayList<Criterion>());
        List<String> filterOrgCodes = appService.listFilterOrgCodes(today);
        for (Organization organization : organizations) {
            createOrCalculateOrganizationQuarterGrade(organization, yearMonth.getYear(), yearMonth.getMonth(), allViolations, filterOrgCodes, true);
            updateRealTimeOrganizationGrade(organization);
        }
    }

    /**
     * Creates or recalculates quarter grades for every organization for the given quarter.
     */
    @Override
    public void createOrCalculateOrganizationQuarterGrade(Integer yearOfQuarter, Integer monthOfQuarter) {
        Date today = CalendarHelper.today();
        List<Violation> allViolations = appService.listViolation(new ArrayList<Criterion>());
        List<String> filterOrgCodes = appService.listFilterOrgCodes(today);
        List<Organization> organizations = dao.list(Organization.class);
        // Existing grades are recalculated only from the 20th day of the month on. Before that day
        // only missing grades are created.
        boolean isCalculate = CalendarHelper.dayOfToday() >= 20;
        // count tracks the organizations processed since the last flush.
        for (int count = 0, size = organizations.size(), i = 0; i < size; i++) {
            Organization organization = organizations.get(i);
            createOrCalculateOrganizationQuarterGrade(organization, yearOfQuarter, monthOfQuarter, allViolations, filterOrgCodes, isCalculate);
            updateRealTimeOrganizationGrade(organization);

            count++;
            // Every 20 organizations, flush writes pending changes and clear empties the session
            // cache, which keeps the persistence context small during a full pass.
            if (count >= 20) {
                dao.flush();
                dao.clear();
                count = 0;
            }
        }
    }

    /**
     * Same pass as above, limited to one organization when ocode is not blank and always
     * recalculating. It writes progress text after each organization. isCreate only chooses the
     * alert key and the log wording.
     */
    @Override
    public void createOrCalculateOrganizationQuarterGrade(boolean isCreate, String sessionId, String ocode, Integer yearOfQuarter, Integer monthOfQuarter) {
        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        Date today = CalendarHelper.today();
        List<Criterion> crits = new ArrayList<Criterion>();
        if (StringHelper.isNotBlank(ocode)) {
            crits.add(Restrictions.eq("ocode", ocode));
        }
        List<Organization> organizations = dao.list(Organization.class, crits);
        int size = organizations.size(), count = 0, i = 1;
        List<Violation> allViolations = appService.listViolation(new ArrayList<Criterion>());
        List<String> filterOrgCodes = appService.listFilterOrgCodes(today);
        for (Organization organization : organizations) {
            createOrCalculateOrganizationQuarterGrade(organization, yearOfQuarter, monthOfQuarter, allViolations, filterOrgCodes, true);
            updateRealTimeOrganizationGrade(organization);

            progress.setText(new StringBuilder("創建或計算每季評級正在處理，請稍等，本次處理總數：").append(size).append("，已經處理：").append(i).toString());
            i++;

            count++;
            if (count >= 20) {
                dao.flush();
                dao.clear();
                count = 0;
            }
        }

        progress.setText("");
        progress.setAlertKey(isCreate ? "create-finished" : "calculate-finished");
        progress.setUploading(false);
        appLogger.log("OrganizationService", new StringBuilder(isCreate ? "Create " : "Calculate ").append("Organization Quarter Grade. num = ").append(size).toString());
    }

    /**
     * Grades one organization for one quarter, and skips organizations with no id or whose active
     * flag is not Y. A missing grade is always created. An existing grade is recomputed only when
     * yearOfQuarter >= 2021 and isCalculate is set.
     */
    private void createOrCalculateOrganizationQuarterGrade(Organization organization, Integer yearOfQuarter, Integer monthOfQuarter, List<Violation> allViolations, List<String> filterOrgCodes, boolean isCalculate) {
        Long orgId = organization.getId();
        String orgCode = organization.getOcode();
        if (orgId == null || !OrganizationActive.Y.equals(organization.getActive()))
            return;

        OrganizationQuarterGrade quarterGrade = findOrganizationQuarterGrade(orgId, yearOfQuarter, monthOfQuarter);
        if ((yearOfQuarter >= 2021 && isCalculate) || quarterGrade.getId() == null) {
            if (quarterGrade.getId() == null) {
                quarterGrade.setOrganizationId(orgId);
                quarterGrade.setYear(yearOfQuarter);
                quarterGrade.setMonth(monthOfQuarter);
            }
            // The grade type decides the base inspection number, so both are written together
            // before the save.
            GradeType gradeType = updateGradeType(orgId, orgCode, yearOfQuarter, monthOfQuarter, allViolations, filterOrgCodes);
            quarterGrade.setType(gradeType);
            quarterGrade.setBaseInspectionNum(updateBaseInspectionNum(quarterGrade.getType()));
            dao.saveOrUpdate(quarterGrade);

            // Only an existing row for the month after the base month gets weight11 refreshed to
            // 30 × the new base number. No row is created here, and no other field of the row
            // changes.
            OrganizationMonthlyWeight monthlyWeight = findOrganizationMonthlyWeight(orgId, yearOfQuarter, monthOfQuarter + 1);
            if (monthlyWeight.getId() != null) {
                monthlyWeight.setWeight11(multiply(THIRTY, quarterGrade.getBaseInspectionNum()));
                dao.saveOrUpdate(monthlyWeight);
            }
        }
    }

    /**
     * Counts the organization's tasks dated in [beginDate, endDate). With isInspected, it counts
     * those FINISHED or INSPECTED; otherwise it counts those PENDING.
     */
    private Integer countInspectionTask(Long organizationId, Date beginDate, Date endDate, boolean isInspected) {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("organization.id", organizationId));
        crits.add(Restrictions.ge("date", beginDate));
        crits.add(Restrictions.lt("date", endDate));
        if (isInspected) {
            crits.add(Restrictions.or(
                    Restrictions.eq("status", InspectionTaskStatus.FINISHED),
                    Restrictions.eq("status", InspectionTaskStatus.INSPECTED)
            ));
        } else {
            crits.add(Restrictions.or(
                    Restrictions.eq("status", InspectionTaskStatus.PENDING)
            ));
        }
        return dao.count(InspectionTask.class, crits);
    }

    /**
     * Counts OrgWeightChangeRecord rows of one recordType whose time falls in [beginDate,
     * endDate).
     */
    private Integer countOrganizationSpecialCase(Long organizationId, Date beginDate, Date endDate, RecordType type) {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("organization.id", organizationId));
        crits.add(Restrictions.ge("time", beginDate));
        crits.add(Restrictions.lt("time", endDate));
        crits.add(Restrictions.eq("recordType", type));
        return dao.count(OrgWeightChangeRecord.class, crits);
    }

    /**
     * Maps a grade type to a base inspection number from the app config. FIRST, SECOND and THIRD
     * read their own settings and FAIL gives 0. Any other value, NONE or null included, reads
     * setting 4.
     */
    private Integer updateBaseInspectionNum(GradeType type) {
        AppConfig appConfig = appConfigService.findAppConfig();
        if (GradeType.FIRST.equals(type)) {
            return appConfig.getBaseInspectionNum1();
        } else if (GradeType.SECOND.equals(type)) {
            return appConfig.getBaseInspectionNum2();
        } else if (GradeType.THIRD.equals(type)) {
            return appConfig.getBaseInspectionNum3();
        } else if (GradeType.FAIL.equals(type)) {
            return 0;
        }
        return appConfig.getBaseInspectionNum4();
    }

    /**
     * True when the organization has no TimeRule row in [beginDate, endDate) whose training has a
     * status in Training.STATUS_LIST. The rowCount projection returns the count, which is summed
     * into total.
     */
    private boolean isNone(Long organizationId, Date beginDate, Date endDate) {
        int total = 0;
        List<Number> numbers = session.createCriteria(TimeRule.class)
                .createAlias("training", "training")
                .add(Restrictions.eq("training.organization.id", organizationId))
                .add(Restrictions.lt("date", endDate))
                .add(Restrictions.ge("date", beginDate))
                .add(Restrictions.in("training.status", Training.STATUS_LIST))
                .setProjection(Projections.rowCount())
                .list();
        for (Number n : numbers) {
            total += n.intValue();
        }
        if (total == 0)
            return true;
        return false;
    }

    /**
     * Chooses the quarter grade type in order. An organization whose code is in filterOrgCodes
     * gets FAIL at once. One with no qualifying time-rule rows in the window gets NONE. Otherwise
     * the grade follows its violation counts.
     */
    private GradeType updateGradeType(Long orgId, String orgCode, Integer year, Integer monthOfQuarter, List<Violation> allViolations, List<String> filterOrgCodes) {
        if (filterOrgCodes.contains(orgCode))
            return GradeType.FAIL;

        // The window ends where the month window of monthOfQuarter would begin and starts six such
        // months earlier. For base month 7 it covers months 1 to 6 of year.
        Date beginDate = CalendarHelper.createDate(year, monthOfQuarter - 7, 1);
        Date endDate = CalendarHelper.createDate(year, monthOfQuarter - 1, 1);
        if (isNone(orgId, beginDate, endDate)) {
            return GradeType.NONE;
        }

        // Starts at grade 1 and checks each violation type the organization committed against that
        // type's thresholds. A count at or above numLevel3 ends the scan with grade 3. A count at
        // or above numLevel2 raises the grade to 2, and later types cannot lower it. Example:
        // counts {A: 2, B: 1}, where A has levels 2 and 4 and B has levels 1 and 1. A sets grade
        // 2, then B reaches numLevel3 and ends the scan with grade 3.
        Integer grade = GRADE_1;
        Map<Long, Integer> map = getOrganizationViolationMap(orgId, beginDate, endDate);
        for (Violation violation : allViolations) {
            Long violationId = violation.getId();
            if (map.containsKey(violationId)) {
                Integer num = map.get(violationId);
                Integer numLevel3 = violation.getNumLevel3();
                Integer numLevel2 = violation.getNumLevel2();
                if (num >= numLevel3) {
                    grade = GRADE_3;
                    break;
                } else {
                    if (num >= numLevel2) {
                        grade = GRADE_2;
                    }
                }
            }
        }

        if (GRADE_1 == grade) {
            return GradeType.FIRST;
        } else if (GRADE_2 == grade) {
            return GradeType.SECOND;
        } else {
            return GradeType.THIRD;
        }
    }

    /**
     * Counts the organization's NORMAL-status violations per violation id in the window. Three
     * rows with ids 5, 5 and 9 give {5: 2, 9: 1}.
     */
    private Map<Long, Integer> getOrganizationViolationMap(Long organizationId, Date beginDate, Date endDate) {
        Map<Long, Integer> map = new HashMap<Long, Integer>();
        List<OrganizationViolation> organizationViolations = listOrganizationViolation(organizationId, beginDate, endDate);
        for (OrganizationViolation organizationViolation : organizationViolations) {
            Long violationId = organizationViolation.getViolationId();
            if (map.containsKey(violationId)) {
                Integer num = map.get(violationId);
                num++;
                map.put(violationId, num);
            } else {
                map.put(violationId, 1);
            }
        }
        return map;
    }

    private List<OrganizationViolation> listOrganizationViolation(Long organizationId, Date beginDate, Date endDate) {
        return dao.list(OrganizationViolation.class, Arrays.<Criterion>asList(
                Restrictions.eq("organization.id", organizationId),
                Restrictions.ge("date", beginDate),
                Restrictions.eq("status", OrganizationViolationStatus.NORMAL),
                Restrictions.lt("date", endDate)
        ));
    }

    /**
     * Recomputes the inspection counts, weight11, weight12 and the total for the month of one
     * task's date. A task that is not found comes back with a null id, and the method returns
     * without changes.
     */
    @Override
    public void calculateOrganizationWeight12AndWeight(Long inspectionTaskId) {
        InspectionTask inspectionTask = dao.findById(InspectionTask.class, inspectionTaskId);
        if (inspectionTask.getId() == null)
            return;
        Date date = inspectionTask.getDate();
        Integer year = CalendarHelper.getYear(date);
        Integer month = CalendarHelper.getMonth(date) + 1;
        Date beginDate = CalendarHelper.createDate(year, month - 1, 1);
        Date endDate = CalendarHelper.createDate(year, month, 1);
        // The base quarter for that month decides whether this month receives weight11.
        YearMonth yearMonth = appService.getBaseYearMonthOfInspectionMonth(year, month);
        calculateOrganizationWeight12AndWeight(year, month, beginDate, endDate, yearMonth.getYear(), yearMonth.getMonth(), inspectionTask.getOrganizationId());
    }

    /**
     * Writes only inspected, planned, weight11, weight12 and the total. The other components keep
     * their stored values but still count in the re-sum.
     */
    private void calculateOrganizationWeight12AndWeight(Integer year, Integer month, Date beginDate, Date endDate,
                                                        Integer yearOfQuarter, Integer monthOfQuarter, Long organizationId) {
        OrganizationMonthlyWeight monthlyWeight = findOrganizationMonthlyWeight(organizationId, year, month);
        if (monthlyWeight.getId() == null) {
            monthlyWeight.setOrganizationId(organizationId);
            monthlyWeight.setYear(year);
            monthlyWeight.setMonth(month);
        }
        Integer inspected = countInspectionTask(organizationId, beginDate, endDate, true);
        Integer planned = countInspectionTask(organizationId, beginDate, endDate, false);
        monthlyWeight.setInspected(inspected);
        monthlyWeight.setPlanned(planned);

        OrganizationQuarterGrade quarterGrade = findOrganizationQuarterGrade(organizationId, yearOfQuarter, monthOfQuarter);
        // weight11 gets 30 × the base number only in the month right after the quarter's base
        // month, in the same year. Any other month, or a quarter with no grade, gets 0. Example:
        // base month 3 of year Y sets it for month 4 of Y only.
        if (quarterGrade.getId() != null &&
                Objects.equals(year, yearOfQuarter) &&
                month == (monthOfQuarter + 1)) {
            Integer baseInspectionNum = quarterGrade.getBaseInspectionNum();
            monthlyWeight.setWeight11(multiply(THIRTY, baseInspectionNum));
        } else {
            monthlyWeight.setWeight11(0);
        }

        // weight12 takes away 30 points for each inspected or pending task; 2 inspected and 1
        // pending give −90.
        monthlyWeight.setWeight12(multiply(-THIRTY, MathHelper.sum(inspected, planned)));

        monthlyWeight.setWeight(sumWeight(monthlyWeight));
        dao.saveOrUpdate(monthlyWeight);
    }

    /**
     * A null on either side gives 0 instead of an unboxing failure; otherwise this is plain int
     * multiplication.
     */
    private Integer multiply(Integer left, Integer right) {
        if (left == null || right == null) {
            return 0;
        }
        return left * right;
    }

    /**
     * Turns the date into a 1-based year and month and runs the list overload for this one
     * organization.
     */
    @Override
    public void calculateOrganizationWeight12AndWeight(Long organizationId, Date date) {
        Integer year = CalendarHelper.getYear(date);
        Integer month = CalendarHelper.getMonth(date) + 1;
        calculateOrganizationWeight12AndWeight(Arrays.asList(organizationId), year, month);
    }

    /**
     * An empty id list adds no id filter, so every organization is processed. Each organization's
     * real-time grade is refreshed after its month row is updated.
     */
    @Override
    public void calculateOrganizationWeight12AndWeight(List<Long> organizationIds, Integer year, Integer month) {
        List<Criterion> crits = new ArrayList<Criterion>();
        if (!organizationIds.isEmpty()) {
            crits.add(Restrictions.in("id", organizationIds));
        }
        Date beginDate = CalendarHelper.createDate(year, month - 1, 1);
        Date endDate = CalendarHelper.createDate(year, month, 1);
        YearMonth yearMonth = appService.getBaseYearMonthOfInspectionMonth(year, month);
        List<Organization> organizations = dao.list(Organization.class, crits);
        for (Organization organization : organizations) {
            calculateOrganizationWeight12AndWeight(year, month, beginDate, endDate, yearMonth.getYear(), yearMonth.getMonth(), organization.getId());
            updateRealTimeOrganizationGrade(organization.getId());
        }
    }

    /**
     * Sums the fifteen component weights. inspected, planned and the C/D/E counts are stored on
     * the row but are not part of the total.
     */
    private Integer sumWeight(OrganizationMonthlyWeight weight) {
        return MathHelper.sum(weight.getWeight11(), weight.getWeight12(),
                weight.getWeight21(), weight.getWeight22(),
                weight.getWeight31(), weight.getWeight32(), weight.getWeight33(), weight.getWeight34(),
                weight.getWeight41(), weight.getWeight42(), weight.getWeight43(),
                weight.getWeight51(), weight.getWeight52(), weight.getWeight53(),
                weight.getWeight61()
        );
    }

    /**
     * Runs the full weight pass for the current month with a null session id for progress.
     */
    @Override
    public void calculateOrganizationWeight(List<Long> organizationIds) {
        Date today = CalendarHelper.today();
        Integer year = CalendarHelper.getYear(today);
        Integer month = CalendarHelper.getMonth(today) + 1;
        calculateOrganizationWeight(organizationIds, year, month, null);
    }

    /**
     * Full monthly weight pass. The nine top lists are built once before the loop. Each selected
     * organization's month row is then rebuilt from those lists, its inspection tasks and its
     * change records, and its real-time grade is refreshed.
     */
    @Override
    public void calculateOrganizationWeight(List<Long> organizationIds, Integer year, Integer month, String sessionId) {
        // List sizes are fractions of all organizations, counted without any filter, not of the
        // selected ones.
        Integer countOrganization = countOrganization();

        // Top lists for the target month are sorted descending by payment amount, registrations,
        // change count, started, List3000 and List30Hour. Attendance is sorted ascending, so the
        // lowest rates are the ones picked.
        List<Long> orgIdOfPaymentTop = listOrgIdOfTargetTop(Payment.class, year, month, false, "amount", (int) Math.round(countOrganization * PAYMENT_PERCENTAGE));
        // The total payment ranking ignores year and month and sums the amount per organization
        // over all rows.
        List<Long> orgIdOfTotalPaymentTop = listOrgIdOfTotalPaymentTop((int) Math.round(countOrganization * TOTAL_PAYMENT_PERCENTAGE));
        List<Long> orgIdOfStudentRegTop = listOrgIdOfTargetTop(StudentReg.class, year, month, false, "numReg", (int) Math.round(countOrganization * STUDENT_REG_PERCENTAGE));
        // The violation ranking covers the month before the target month.
        List<Long> orgIdOfOrganizationViolationTop = listOrgIdOfOrganizationViolationTop(year, month, (int) Math.round(countOrganization * ORGANIZATION_VIOLATION_PERCENTAGE));
        List<Long> orgIdOfAttendTop = listOrgIdOfTargetTop(Attend.class, year, month, true, "rate", (int) Math.round(countOrganization * ATTEND_PERCENTAGE));
        List<Long> orgIdOfChangeTop = listOrgIdOfTargetTop(Change.class, year, month, false, "changedCount", (int) Math.round(countOrganization * CHANGE_PERCENTAGE));
        List<Long> orgIdOfStartedTop = listOrgIdOfTargetTop(Started.class, year, month, false, "num", (int) Math.round(countOrganization * STARTED_PERCENTAGE));
        List<Long> orgIdOfList3000Top = listOrgIdOfTargetTop(List3000.class, year, month, false, "num", (int) Math.round(countOrganization * LIST_3000_PERCENTAGE));
        List<Long> orgIdOfList30HourTop = listOrgIdOfTargetTop(List30Hour.class, year, month, false, "num", (int) Math.round(countOrganization * LIST_30_HOUR_PERCENTAGE));

        YearMonth yearMonth = appService.getBaseYearMonthOfInspectionMonth(year, month);
        Date beginDate = CalendarHelper.createDate(year, month - 1, 1);
        Date endDate = CalendarHelper.createDate(year, month, 1);
        List<Organization> organizations = listActiveOrganization(organizationIds);
        UploadProgress progress = UploadProgressCache.getUploadProgress(sessionId);
        String text = "";
        // i is the 1-based count of processed organizations shown in the progress text, and count
        // drives the flush every 20.
        int size = organizations.size(), count = 0, i = 1;
        for (Organization organization : organizations) {
            calculateOrganizationMonthlyWeight(organization, orgIdOfPaymentTop, orgIdOfTotalPaymentTop, orgIdOfStudentRegTop, orgIdOfOrganizationViolationTop, orgIdOfAttendTop, orgIdOfChangeTop, orgIdOfStartedTop, orgIdOfList3000Top, orgIdOfList30HourTop, year, month, yearMonth.getYear(), yearMonth.getMonth(), beginDate, endDate);
            updateRealTimeOrganizationGrade(organization);

            progress.setText(new StringBuilder("計算權重正在處理，請稍等，本次處理總數：").append(size).append("，已經處理：").append(i).toString());
            i++;

            count++;
            if (count >= 20) {
                dao.flush();
                dao.clear();
                count = 0;
            }
        }

        // Clears the progress message, sets the finished alert and ends the uploading state.
        progress.setText(text);
        progress.setAlertKey("calculate-finished");
        progress.setUploading(false);
        appLogger.log("OrganizationService", new StringBuilder("Calculate Organization Weight. num = ").append(size).toString());
    }

    private Integer countOrganization() {
        return dao.count(Organization.class);
    }

    /**
     * An empty id list selects every organization. No condition on the active flag is added here.
     */
    private List<Organization> listActiveOrganization(List<Long> organizationIds) {
        List<Criterion> crits = new ArrayList<Criterion>();
        if (!organizationIds.isEmpty()) {
            crits.add(Restrictions.in("id", organizationIds));
        }
        return dao.list(Organization.class, crits);
    }

    /**
     * Rebuilds every component of one month row. Example: an organization is in the payment and
     * attendance top lists and has one MANUAL_C record, 2 inspected tasks and no pending ones. The
     * month is the first after a quarter with base 3, and its type is outside TYPE_P_AND_E. It
     * gets weight11 90, weight12 −60, weight21 30, weight33 10 and weight51 30, for a total of
     * 100.
     */
    private void calculateOrganizationMonthlyWeight(Organization organization, List<Long> orgIdOfPaymentTop, List<Long> orgIdOfTotalPaymentTop, List<Long> orgIdOfStudentRegTop, List<Long> orgIdOfOrganizationViolationTop, List<Long> orgIdOfAttendTop, List<Long> orgIdOfChangeTop, List<Long> orgIdOfStartedTop, List<Long> orgIdOfList3000Top, List<Long> orgIdOfList30HourTop, Integer year, Integer month, Integer yearOfQuarter, Integer monthOfQuarter, Date beginDate, Date endDate) {
        Long organizationId = organization.getId();
        OrganizationMonthlyWeight monthlyWeight = findOrganizationMonthlyWeight(organizationId, year, month);
        if (monthlyWeight.getId() == null) {
            monthlyWeight.setOrganizationId(organizationId);
            monthlyWeight.setYear(year);
            monthlyWeight.setMonth(month);
        }
        Integer inspected = countInspectionTask(organizationId, beginDate, endDate, true);
        Integer planned = countInspectionTask(organizationId, beginDate, endDate, false);
        Integer numC = countOrganizationSpecialCase(organizationId, beginDate, endDate, RecordType.MANUAL_C);
        Integer numD = countOrganizationSpecialCase(organizationId, beginDate, endDate, RecordType.MANUAL_D);
        Integer numE = countOrganizationSpecialCase(organizationId, beginDate, endDate, RecordType.MANUAL_E);

        monthlyWeight.setInspected(inspected);
        monthlyWeight.setPlanned(planned);

        monthlyWeight.setNumC(numC);
        monthlyWeight.setNumD(numD);
        monthlyWeight.setNumE(numE);

        OrganizationQuarterGrade quarterGrade = findOrganizationQuarterGrade(organizationId, yearOfQuarter, monthOfQuarter);
        if (quarterGrade.getId() != null &&
                Objects.equals(year, yearOfQuarter) &&
                month == (monthOfQuarter + 1)) {
            Integer baseInspectionNum = quarterGrade.getBaseInspectionNum();
            monthlyWeight.setWeight11(multiply(THIRTY, baseInspectionNum));
        } else {
            monthlyWeight.setWeight11(0);
        }
        monthlyWeight.setWeight12(multiply(-THIRTY, MathHelper.sum(inspected, planned)));
        // Being in a top list gives a flat bonus: 30 for the payment list and 10 for each of the
        // other eight.
        monthlyWeight.setWeight21(orgIdOfPaymentTop.contains(organizationId) ? THIRTY : 0);
        monthlyWeight.setWeight22(orgIdOfTotalPaymentTop.contains(organizationId) ? TEN : 0);
        monthlyWeight.setWeight31(orgIdOfStudentRegTop.contains(organizationId) ? TEN : 0);
        monthlyWeight.setWeight32(orgIdOfOrganizationViolationTop.contains(organizationId) ? TEN : 0);
        monthlyWeight.setWeight33(orgIdOfAttendTop.contains(organizationId) ? TEN : 0);
        monthlyWeight.setWeight34(orgIdOfChangeTop.contains(organizationId) ? TEN : 0);
        monthlyWeight.setWeight41(orgIdOfStartedTop.contains(organizationId) ? TEN : 0);
        monthlyWeight.setWeight42(orgIdOfList3000Top.contains(organizationId) ? TEN : 0);
        monthlyWeight.setWeight43(orgIdOfList30HourTop.contains(organizationId) ? TEN : 0);
        monthlyWeight.setWeight51(multiply(THIRTY, numC));
        monthlyWeight.setWeight52(multiply(THIRTY, numD));
        monthlyWeight.setWeight53(multiply(THIRTY, numE));
        String typeId = organization.getTypeId();
        // Organizations whose type id is in TYPE_P_AND_E lose 30 points each month.
        monthlyWeight.setWeight61(OrganizationType.TYPE_P_AND_E.contains(typeId) ? -THIRTY : 0);
        monthlyWeight.setWeight(sumWeight(monthlyWeight));
        dao.saveOrUpdate(monthlyWeight);
    }

    /**
     * Syncs the OrganizationGrade row, looked up with the organization id as its key, with today's
     * base quarter. When that quarter has a grade, its type is copied onto both the grade row and
     * the organization. The weight is then set to the sum of the quarter's three monthly totals.
     */
    private void updateRealTimeOrganizationGrade(Organization organization) {
        Date today = CalendarHelper.today();
        YearMonth yearMonth = appService.getBaseYearMonthOfInspectionMonth(today);
        Integer yearOfQuarter = yearMonth.getYear();
        Integer monthOfQuarter = yearMonth.getMonth();

        Long organizationId = organization.getId();
        OrganizationGrade grade = findOrganizationGrade(organizationId);
        // A new grade row is tied to its organization before the first save.
        if (grade.getId() == null) {
            grade.setOrganization(organization);
        }

        OrganizationQuarterGrade quarterGrade = findOrganizationQuarterGrade(organizationId, yearOfQuarter, monthOfQuarter);
        // When the quarter has no grade, the previous type is left in place and only the weight
        // below changes.
        if (quarterGrade.getId() != null) {
            grade.setType(quarterGrade.getType());
            organization.setGradeType(quarterGrade.getType());
            dao.saveOrUpdate(grade);
        }

        Integer weight = calculateWeightOfQuarter(yearOfQuarter, monthOfQuarter, organizationId);
        grade.setWeight(weight);
        dao.saveOrUpdate(grade);
    }

    /**
     * Adds the stored totals of the quarter's three months, starting from 0.
     */
    private Integer calculateWeightOfQuarter(Integer yearOfQuarter, Integer monthOfQuarter, Long organizationId) {
        List<OrganizationMonthlyWeight> monthlyWeights = listOrganizationMonthlyWeightOfQuarter(organizationId, yearOfQuarter, monthOfQuarter);
        Integer weight = 0;
        for (OrganizationMonthlyWeight monthlyWeight : monthlyWeights) {
            weight = MathHelper.sum(weight, monthlyWeight.getWeight());
        }
        return weight;
    }

    /**
     * Same month selection as the quarterly view: base + 1, base + 2 and base + 3, where only the
     * third month wraps into January of the next year.
     */
    @Override
    public List<OrganizationMonthlyWeight> listOrganizationMonthlyWeightOfQuarter(Long organizationId, Integer yearOfQuarter, Integer monthOfQuarter) {
        OrganizationMonthlyWeight weight1 = findOrganizationMonthlyWeight(organizationId, yearOfQuarter, monthOfQuarter + 1);
        OrganizationMonthlyWeight weight2 = findOrganizationMonthlyWeight(organizationId, yearOfQuarter, monthOfQuarter + 2);
        OrganizationMonthlyWeight weight3;
        if (monthOfQuarter + 3 > 12) {
            weight3 = findOrganizationMonthlyWeight(organizationId, yearOfQuarter + 1, 1);
        } else {
            weight3 = findOrganizationMonthlyWeight(organizationId, yearOfQuarter, monthOfQuarter + 3);
        }
        return Arrays.asList(weight1, weight2, weight3);
    }

    /**
     * Null-tolerant difference in which a null side counts as 0: subtract(null, 5) is −5 and
     * subtract(7, null) is 7.
     */
    public static int subtract(Integer left, Integer right) {
        int result = 0;
        if (left != null) {
            result += left.intValue();
        }
        if (right != null) {
            result -= right.intValue();
        }
        return result;
    }

    /**
     * Returns up to maxNum organization ids ranked by the sum of their non-negative TotalPayment
     * amounts, largest first. An empty table returns an empty list without running the grouped
     * query.
     */
    private List<Long> listOrgIdOfTotalPaymentTop(int maxNum) {
        int count = dao.count(TotalPayment.class);
        if (count == 0) {
            return new ArrayList<Long>();
        }
        List<Object[]> rows = (List<Object[]>) session.createCriteria(TotalPayment.class)
                .add(Restrictions.ge("amount", 0))
                .setProjection(Projections.projectionList()
                        .add(Projections.groupProperty("orgId"))
                        .add(Projections.sum("amount"), "totalAmount"))
                .addOrder(Order.desc("totalAmount"))
                .setFirstResult(0)
                .setMaxResults(maxNum)
                .list();
        List<Long> orgIds = new ArrayList<Long>();
        for (Object[] row : rows) {
            // Column 0 of each row is the grouped orgId; column 1 is the sum, used only for
            // ordering.
            orgIds.add((Long) row[0]);
        }
        return orgIds;
    }

    /**
     * The window is the month before the target month: begin uses month - 2 and end uses month -
     * 1, one step earlier than the target month's own bounds.
     */
    private List<Long> listOrgIdOfOrganizationViolationTop(Integer year, Integer month, int maxNum) {
        // SimpleDateFormat is not thread-safe; this instance lives only for this call.
        SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date begin = CalendarHelper.createDate(year, month - 2, 1);
        Date end = CalendarHelper.createDate(year, month - 1, 1);
        String beginText = TIME_FORMAT.format(begin);
        String endText = TIME_FORMAT.format(end);
        String sql = String.format(ORGANIZATION_VIOLATION_TOP_SQL, beginText, endText);
        // The query returns every organization that has such violations, and the list is cut to
        // maxNum afterwards. Ties at the cut follow whatever order the database returns.
        List<Long> orgIds = (List<Long>) session.createSQLQuery(sql).addScalar("id", LongType.INSTANCE).list();
        if (orgIds.isEmpty()) {
            return new ArrayList<Long>();
        }
        int size = orgIds.size();
        // Example: 3 ids with maxNum 5 keeps all 3, and 12 ids with maxNum 5 keeps the first 5.
        maxNum = size < maxNum ? size : maxNum;
        return orgIds.subList(0, maxNum);
    }

    /**
     * Sorts the rows of an imported statistic for one year and month by sortColumnName and returns
     * the orgId of the first maxNum rows. An organization with several rows can appear more than
     * once. When the month has no rows, an empty list is returned without the sorted query.
     */
    private <T extends ImmutableMappedAdvance> List<Long> listOrgIdOfTargetTop(Class<T> target, Integer year, Integer month, boolean ascending, String sortColumnName, int maxNum) {
        int count = dao.count(target, Arrays.<Criterion>asList(
                Restrictions.eq("year", year),
                Restrictions.eq("month", month)
        ));
        if (count == 0) {
            return new ArrayList<Long>();
        }
        List<T> objs = session.createCriteria(target)
                .add(Restrictions.eq("year", year))
                .add(Restrictions.eq("month", month))
                .addOrder(ascending ? Order.asc(sortColumnName) : Order.desc(sortColumnName))
                .setFirstResult(0)
                .setMaxResults(maxNum)
                .list();
        List<Long> orgIds = new ArrayList<Long>();
        for (ImmutableMappedAdvance obj : objs) {
            orgIds.add(obj.getOrgId());
        }
        return orgIds;
    }

    /**
     * Same ranking over all rows of a statistic, without a year or month filter.
     */
    private <T extends ImmutableMappedBase> List<Long> listOrgIdOfTargetTop(Class<T> target, boolean ascending, String sortColumnName, int maxNum) {
        int count = dao.count(target);
        if (count == 0) {
            return new ArrayList<Long>();
        }
        List<T> objs = session.createCriteria(target)
                .addOrder(ascending ? Order.asc(sortColumnName) : Order.desc(sortColumnName))
                .setFirstResult(0)
                .setMaxResults(maxNum)
                .list();
        List<Long> orgIds = new ArrayList<Long>();
        for (ImmutableMappedBase obj : objs) {
            orgIds.add(obj.getOrgId());
        }
        return orgIds;
    }

    /**
     * Turns every row after the header into a QuarterGradeDto and skips rows whose first cell is
     * blank. The sheet is then checked for cells marked with the error style.
     */
    @Override
    public List<QuarterGradeDto> parseQuarterGrade(ExcelSheet sheet) {
        List<QuarterGradeDto> quarterGrades = new ArrayList<QuarterGradeDto>();
        HtmlCell[][] cells = sheet.getHtmlCells();
        if (cells.length >= UPLOAD_ROSTER_START_ROW) {
            for (int i = UPLOAD_ROSTER_START_ROW; i < cells.length; i++) {
                QuarterGradeDto quarterGrade = parseQuarterGrade(cells[i]);
                if (quarterGrade != null) {
                    quarterGrades.add(quarterGrade);
                }
            }
        }
        checkIfSheetHasErrors(sheet, cells, UPLOAD_ROSTER_START_ROW);
        return quarterGrades;
    }

    /**
     * Reads year, quarter month, organization code, name and grade type from columns 0 to 4. An
     * unknown code does not drop the row: column 2 gets the error style and a tooltip, and
     * organizationId stays null.
     */
    private QuarterGradeDto parseQuarterGrade(HtmlCell[] row) {
        if (StringHelper.isBlank(row[0].getText())) {
            return null;
        }
        QuarterGradeDto quarterGrade = new QuarterGradeDto();
        quarterGrade.setYear(GaesHtmlCellParser.parseYear(row[0]));
        quarterGrade.setMonth(GaesHtmlCellParser.parseQuarterMonth(row[1]));
        String ocode = GaesHtmlCellParser.parseRequiredString(row[2]);
        String name = GaesHtmlCellParser.parseRequiredString(row[3]);

        // A result with a null id means no organization has this code.
        Organization organization = dao.findOne(Organization.class, Arrays.<Criterion>asList(
                Restrictions.eq("ocode", ocode)
        ));
        Long organizationId = organization.getId();
        if (organizationId == null) {
            row[2].setStyle("error");
            row[2].setTooltip("該機構不存在");
        }
        quarterGrade.setOrganizationId(organizationId);
        quarterGrade.setOrganizationNo(ocode);
        quarterGrade.setOrganizationName(name);
        quarterGrade.setType(GaesHtmlCellParser.parseGradeType(row[4]));
        return quarterGrade;
    }

    /**
     * Sets the sheet's error flag when any cell has the error style, checking each row only up to
     * its first such cell. On error, the cells array is stored back on the sheet along with its
     * marked styles.
     */
    private void checkIfSheetHasErrors(ExcelSheet sheet, HtmlCell[][] cells, int startRow) {
        List<HtmlCell[]> list = new ArrayList<HtmlCell[]>();
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if ("error".equals(cells[i][j].getStyle())) {
                    sheet.setError(true);
                    list.add(cells[i]);
                    break;
                }
            }
        }
        if (sheet.isError()) {
            sheet.setHtmlCells(cells);
        }
    }

    /**
     * Sets lastInspectDate to the latest date among the organization's INSPECTED or FINISHED tasks
     * of any type except OTHER. When no task matches, the date ends up null.
     */
    @Override
    public void updateOrgLastInspectDate(Long orgId) {
        Organization organization = dao.findById(Organization.class, orgId);
        List<Date> dates = (List) dao.listByProjection(InspectionTask.class, Arrays.<Criterion>asList(
                Restrictions.ne("type", InspectionTaskType.OTHER),
                Restrictions.eq("organization.id", orgId),
                Restrictions.or(Restrictions.eq("status", InspectionTaskStatus.INSPECTED), Restrictions.eq("status", InspectionTaskStatus.FINISHED))
        ), new ArrayList<Order>(), Projections.max("date"));
        if (!dates.isEmpty()) {
            organization.setLastInspectDate(dates.get(0));
        } else {
            organization.setLastInspectDate(null);
        }
        dao.saveOrUpdate(organization);
    }

    /**
     * Counts INSPECTED or FINISHED tasks of any type except OTHER, dated from the first day of the
     * current quarter up to, but not including, three months later.
     */
    @Override
    public Integer countInspectNumOfCurrentSeason(Long orgId) {
        Date begin = CalendarHelper.firstDayOfThisQuarter();
        Date end = CalendarHelper.increaseMonths(begin, 3);

        return dao.count(InspectionTask.class,
                Arrays.<Criterion>asList(Restrictions.ne("type", InspectionTaskType.OTHER),
                        Restrictions.eq("organization.id", orgId),
                        Restrictions.ge("date", begin),
                        Restrictions.lt("date", end),
                        Restrictions.or(Restrictions.eq("status", InspectionTaskStatus.INSPECTED), Restrictions.eq("status", InspectionTaskStatus.FINISHED))));
    }

    /**
     * Loads the organization, sets its newJoin flag and saves it.
     */
    @Override
    public void updateOrgNewJoin(Long orgId, boolean newJoin) {
        Organization organization = dao.findById(Organization.class, orgId);
        organization.setNewJoin(newJoin);
        dao.saveOrUpdate(organization);
    }
}
