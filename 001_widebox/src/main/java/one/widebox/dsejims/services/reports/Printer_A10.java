/*
 * Builds a one-sheet Excel summary for a single organization by filling cells of a template sheet.
 * The detail-row hooks yield no rows, so all content is written from writeParpameters. It reads
 * the organization from the report condition and writes its base fields into fixed cells. Then
 * payment, training, monitoring and grading sections follow from row 13, each writer taking the
 * next free row and returning the row after its own output, so their call order fixes the layout.
 * Every cell goes through writeCellByTemplate, whose last two arguments are template cell
 * coordinates.
 */
package one.widebox.dsejims.services.reports;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.dtos.TrainingDto;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.OrganizationQuarterGrade;
import one.widebox.dsejims.entities.OrganizationViolation;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.OrganizationViolationMethod;
import one.widebox.dsejims.entities.enums.OrganizationViolationStatus;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.enums.TrainingStatus;
import one.widebox.dsejims.entities.immutable.Attend;
import one.widebox.dsejims.entities.immutable.Bank;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.StudentReg;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingDate;
import one.widebox.dsejims.entities.immutable.TrainingRuleAttend;
import one.widebox.dsejims.entities.immutable.TrainingSettle;
import one.widebox.dsejims.entities.immutable.TrainingStudent;
import one.widebox.dsejims.entities.immutable.TrainingUnsettle;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppService;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class Printer_A10 extends SimpleExcelPrinter
{


	/**
	 * Returns zero; with listRows returning an empty array, the detail area receives no data and
	 * all content comes from writeParpameters.
	 */
	@Override
	protected int getDetailMaxRows()
	{
		return 0;
	}

	@Override
	protected int getDetailStartRow()
	{
		return 1;
	}

	@Override
	protected int getTotalSheets(ReportCondition condition)
	{
		return 1;
	}


	@Override
	protected Object[][] listRows(WritableWorkbook book, int sheetIndex,ReportCondition condition)
	{
		// An empty result means no detail data reaches writeRow from this printer.
		Object[][] objs = new Object[0][];
		return objs;
	}

	/**
	 * Copies each value into its column, passing template coordinates (1, col) so every column
	 * pairs with the same column of template row 1.
	 */
	@Override
	protected void writeRow(WritableSheet sheet, int row,Object[] rowData)
	{
		for(int col=0;col<rowData.length;col++) {
			writeCellByTemplate(sheet,row,col,rowData[col],1,col);
		}
	}

	/**
	 * Formats year and month only; for example, a date in March of year Y becomes "Y年03月".
	 */
	private static final SimpleDateFormat CHINESE_DATE_FORMAT=new SimpleDateFormat("yyyy年MM月");

	@Inject
	private AppService appService;

	@Override
	protected void writeParpameters(WritableWorkbook book, int sheetIndex,ReportCondition condition)
	{
		// getTotalSheets reports one sheet, so sheet 0 is used directly and sheetIndex is not
		// consulted.
		WritableSheet sheet=book.getSheet(0);
		// The condition must carry an Organization under "organization"; a missing entry fails
		// with a NullPointerException on getId.
		Organization org=(Organization)condition.get("organization");
		Long orgId=org.getId();

		//写入基本信息
		writeBaseRow(sheet,1,1,new Object[]
		{org.getOcode(),org.getName(),org.getTypeName()});
		// writeBaseRow places values every second column, so these three land at columns 1, 3 and
		// 5 of row 4.
		writeBaseRow(sheet,4,1,new Object[]
		{org.getAddr(),org.getTel(),org.getEmail()});
		writeBaseRow(sheet,5,1,new Object[]
		{org.getEntity(),org.getHead(),org.getHead(),
				org.getContactName()});
		// Rows 6 and 7 start at column 5, so their two values go to columns 5 and 7.
		writeBaseRow(sheet,6,5,new Object[]
		{org.getHeadEmail(),org.getContactEmail()});
		writeBaseRow(sheet,7,5,new Object[]
		{org.getHeadTel(),org.getContactTel()});
		// Both dates are formatted by StringHelper.formatChinese before writing.
		writeBaseRow(sheet,8,1,new Object[]
		{StringHelper.formatChinese(org.getBusinessBeginDate()),StringHelper.formatChinese(org.getAcAutDate())});
		writeBaseRow(sheet,9,1,new Object[]
		{getBankName(org),org.getAcName(),org.getAcCode()});

		//付款明细-欠款
		int row=13;
		// Payment rows start at row 13: settled periods with their total, then one unsettled
		// summary, each followed by a blank spacer row.
		row=writeTrainingSettle(sheet,orgId,row);
		// The unsettled block begins on the row returned by the settled block, so the two must be
		// called in this order.
		row=writeTrainingUnsettle(sheet,orgId,row);

		//项目资料
		row=writerTraining(sheet,orgId,row);

		//监察资料
		row=write(sheet,orgId,row);

		//机构评级
		writeOrganizationQuarterGrade(sheet,orgId,row);

	}

	/**
	 * Assumes findBank returns an object; a bank whose id is null is shown as an empty name.
	 */
	private String getBankName(Organization org) {
		Bank bank=appService.findBank(org.getBankId());
		return bank.getId()==null?"":bank.getChiName();
	}

	@Inject
	private Dao dao;

	/**
	 * Last section, so its final row is not returned. Grades are listed by year, then month, one
	 * row each.
	 */
	private void writeOrganizationQuarterGrade(WritableSheet sheet, Long orgId,int row) {

		List<OrganizationQuarterGrade> grades=dao.list(OrganizationQuarterGrade.class,
							Arrays.asList(Restrictions.eq("organization.id",orgId)),
							Arrays.asList(Order.asc("year"),Order.asc("month")));

		writeTitleRow(sheet,row++,"六.機構評級");

		writeSubTitleRow(sheet,row++,new Object[]
				{"期數","數據採集期間","執行巡查期間","評級"});
		for(OrganizationQuarterGrade grade: grades) {
			// Only months 1, 4, 7 and 10 are keys of map; any other grade month yields null here
			// and data[0] throws.
			String[] data=map.get(grade.getMonth());
			// The rating label is looked up in messages under "GradeType." followed by the grade
			// type.
			writeRatingRow(sheet,row++,new Object[]
					{grade.getYear()+"年"+grade.getMonth()+"月",data[0],data[1],messages.get("GradeType."+grade.getType())});
		}

	}

	/**
	 * Maps a grade's month to two period labels, the data collection period and the inspection
	 * period. For example, month 4 gives "10月至3月" and "5月至7月".
	 */
	public static final Map<Integer,String[]> map=new HashMap<Integer,String[]>() {
		private static final long serialVersionUID = 1L;

		{
			put(1,new String[]{"7月至12月","2月至4月"});
			put(4,new String[]{"10月至3月","5月至7月"});
			put(7,new String[]{"1月至6月","8月至10月"});
			put(10,new String[]{"4月至9月","11月至1月"});
		}
	};

	/**
	 * Writes one row per month, starting from the earliest student registration and counting
	 * inspections, notices, complaint records, registrations and two rates. Returns the row after
	 * a trailing blank row.
	 */
	private int write(WritableSheet sheet, Long orgId,int row) {

		List<StudentReg> studentRegs=dao.list(StudentReg.class,
						Arrays.asList(Restrictions.eq("orgId",orgId)),
						Arrays.asList(Order.asc("year"),Order.asc("month")));

		writeTitleRow(sheet,row++,"五.監察情況");

		writeSubTitleRow(sheet,row++,new Object[]
				{"月份","巡查次數","書面告誡次數","接收投訴且安排巡查數","報讀學員數","完成率","專用手機應用簽到比率"});

		// With no registrations there is no start month, so a single blank row stands in for the
		// table.
		if(studentRegs.isEmpty()) {
			writeEmptyRow(sheet,row++);
			return row;
		}


		// Orders sort the list by year, then month, so element 0 is the earliest registration
		// month.
		StudentReg studentReg=studentRegs.get(0);
		Integer startYear=studentReg.getYear();
		Integer startMonth=studentReg.getMonth();

		Integer yearOfToday=CalendarHelper.yearOfToday();
		// The loop below stops before this month value, and do-while writes at least one row. For
		// example, a start at month 11 of year Y with a value of month 2 of Y+1 gives rows for
		// months 11 and 12 of Y and month 1 of Y+1.
		Integer monthOfToday=CalendarHelper.monthOfToday()+1;

		do {

			// Every date query below uses ge begin and lt end, so a record dated exactly on end
			// belongs to the next month's row.
			Date begin=CalendarHelper.createDate(startYear, startMonth-1, 1);
			Date end=CalendarHelper.createDate(startYear, startMonth, 1);

			// Cancelled inspection tasks are excluded from the count.
			int inspectionCount=dao.count(InspectionTask.class,
											Arrays.asList(Restrictions.eq("organization.id",orgId),Restrictions.ne("status",InspectionTaskStatus.CANCELLED),
														  Restrictions.ge("date",begin),Restrictions.lt("date",end)));

			// Only written notices whose status is NORMAL are counted.
			int noticeCount=dao.count(OrganizationViolation.class,
						Arrays.asList(Restrictions.eq("organization.id",orgId),Restrictions.eq("method",OrganizationViolationMethod.WRITTEN_NOTICE),
									  Restrictions.ge("date",begin),Restrictions.lt("date",end),
									  Restrictions.eq("status",OrganizationViolationStatus.NORMAL)));

			// Counts MANUAL_C weight change records, filtered on their time field.
			int caseCount=dao.count(OrgWeightChangeRecord.class,
						Arrays.asList(Restrictions.eq("organization.id",orgId),
									  Restrictions.eq("recordType",RecordType.MANUAL_C),
									  Restrictions.ge("time",begin),Restrictions.lt("time",end)));

			int regCount=dao.count(StudentReg.class,
						Arrays.asList(Restrictions.eq("orgId",orgId),
									  Restrictions.eq("year",startYear),
									  Restrictions.eq("month",startMonth)));

			// attend is used below without a null check, so every month in range needs an Attend
			// record for this organization.
			Attend attend=dao.findOne(Attend.class,
														Arrays.asList(Restrictions.eq("orgId", orgId),
																Restrictions.eq("year", startYear),
																Restrictions.eq("month", startMonth)));

			// Collects the ids of time rules dated in this month for trainings of this
			// organization; grouping on id removes duplicates from the joins.
			List<Long> timeRuleIds=session.createCriteria(TimeRule.class)
							.createAlias("training", "training", JoinType.LEFT_OUTER_JOIN)
							.createAlias("training.organization", "organization", JoinType.LEFT_OUTER_JOIN)
							.add(Restrictions.eq("organization.id", orgId))
							.add(Restrictions.ge("date", begin))
							.add(Restrictions.lt("date",end))
							.setProjection(Projections.groupProperty("id"))
							.list();
			// Adds a sentinel id so the in restriction below never receives an empty list.
			timeRuleIds.add(ApplicationConstants.NEGATIVE_ONE);

			List<TrainingRuleAttend> trainingRuleAttends=dao.list(TrainingRuleAttend.class,Arrays.asList((Criterion)Restrictions.in("ruleId",timeRuleIds)));


			Integer numBackupTotal=0;
			Integer numCardTotal=0;
			for(TrainingRuleAttend trainingRuleAttend: trainingRuleAttends) {
				numBackupTotal=MathHelper.sum(numBackupTotal,trainingRuleAttend.getNumBackup());
				numCardTotal=MathHelper.sum(numCardTotal, trainingRuleAttend.getNumCard());
			}

			// Zero when either total is zero; otherwise backup divided by card, rounded half-up to
			// two decimals. For example, 3 and 8 give 0.375, then 0.38, shown as 38%.
			BigDecimal rate2=(numBackupTotal==0||numCardTotal==0?BigDecimal.ZERO:new BigDecimal(numBackupTotal).divide(new BigDecimal(numCardTotal),2,RoundingMode.HALF_UP));
			// The stored attendance rate is printed as is with "%" appended, and a null rate
			// prints as 0.
			BigDecimal rate=attend.getRate();
			rate=rate==null?BigDecimal.ZERO:rate;

			writeMonitorRow(sheet,row++,
							new Object[]{startYear+"年"+startMonth+"月",inspectionCount,noticeCount,caseCount,
									regCount,StringHelper.toString(rate)+"%",StringHelper.toString(rate2.movePointRight(2))+"%"});

			// Advances one month, rolling month 13 over to month 1 of the next year before the
			// loop test.
			startMonth++;

			if(startMonth==13) {
				startYear++;
				startMonth=1;
			}

		}while(startYear<yearOfToday || (startYear.intValue()==yearOfToday.intValue() && startMonth<monthOfToday));

		writeEmptyRow(sheet,row++);

		return row;

	}

	@Inject
	private Session session;

	@Inject
	private InspectionService inspectionService;

	/**
	 * Groups approved and not-approved trainings by application year, phase and type name into one
	 * dto per group. Each group counts approvals and non-approvals and sums unfinished date
	 * records and students.
	 */
	private List<TrainingDto> filterTraining(Long orgId) {
		Map<String,TrainingDto> map=new HashMap<String,TrainingDto>();
		List<Training> trainings=dao.list(Training.class,
								Arrays.asList(Restrictions.eq("organization.id",orgId),
											  Restrictions.or(Restrictions.eq("status", TrainingStatus.APPROVED.getValue()),
															  Restrictions.eq("status",TrainingStatus.NOT_APPROVED.getValue()))));


		for(Training training: trainings) {
			String typeChiName=training.getTypeChiName();
			Integer status=training.getStatus();
			String key=String.valueOf(training.getAppYear())+training.getAppPhase()+typeChiName;

			// The date built from year and phase is the cutoff for unfinished training dates. It
			// is also the period shown for the group, where the first training of a group sets it.
			Date date=CalendarHelper.createDate(StringHelper.parseInt(training.getAppYear()), training.getAppPhase(), 0);
			Long trainingId=training.getId();

			//总学员数
			int stuNumTotal=dao.count(TrainingStudent.class,
						Arrays.asList(Restrictions.eq("trainingId",trainingId)));

			//未完成
			int unfinishedNum=dao.count(TrainingDate.class,
						Arrays.asList(Restrictions.eq("trainingId",trainingId),
									  Restrictions.ge("endDate", date)));

			if(map.containsKey(key)) {
				TrainingDto dto=map.get(key);
				if(TrainingStatus.APPROVED.getValue()==status) {
					dto.setApprovedNum(dto.getApprovedNum()+1);
				}else {
					dto.setNotApprovedNum(dto.getNotApprovedNum()+1);
				}
				dto.setUnfinishedNum(MathHelper.sum(dto.getUnfinishedNum(),unfinishedNum));
				dto.setStuNumTotal(MathHelper.sum(dto.getStuNumTotal(), stuNumTotal));
			}else {
				// A new group starts both counts at zero and then increments one of them, so its
				// first training is counted the same way as later ones.
				TrainingDto dto=new TrainingDto();
				dto.setDate(date);
				dto.setType(typeChiName);
				dto.setApprovedNum(0);
				dto.setNotApprovedNum(0);
				dto.setUnfinishedNum(unfinishedNum);
				dto.setStuNumTotal(stuNumTotal);
				if(TrainingStatus.APPROVED.getValue()==status){
					dto.setApprovedNum(dto.getApprovedNum()+1);
				}else {
					dto.setNotApprovedNum(dto.getNotApprovedNum()+1);
				}
				map.put(key, dto);
			}
		}

		List<TrainingDto> list=new ArrayList<TrainingDto>(map.values());
		// The order of the list is defined by TrainingDto's own compareTo; HashMap values have no
		// order of their own.
		Collections.sort(list);

		return list;

	}

	/**
	 * Writes two sections from the same grouped list: approval counts per period and type, then
	 * completion per group. Returns the row after the second blank row.
	 */
	private int writerTraining(WritableSheet sheet, Long orgId,int row) {

		List<TrainingDto> trainingDtos=filterTraining(orgId);

		//写入第一个表头
		writeTitleRow(sheet,row++,"三.項目資料");

		writeSubTitleRow(sheet,row++,new Object[]
				{"申請期數","申請項目類別","批准項目數","不批項目數"});

		for(TrainingDto trainingDto: trainingDtos) {
			writeObjectRow(sheet,row++,
							new Object[]{
									CHINESE_DATE_FORMAT.format(trainingDto.getDate()),
									trainingDto.getType(),
									trainingDto.getApprovedNum(),
									trainingDto.getNotApprovedNum()
							});
		}

		writeEmptyRow(sheet,row++);

		//写入第二个表头
		writeTitleRow(sheet,row++,"四.項目完成情況");

		writeSubTitleRow(sheet,row++,new Object[]
				{"申請期數","項目類別","涉及項目數","完成情況"});

		for(TrainingDto trainingDto: trainingDtos) {
			Integer unfinishedNum=trainingDto.getUnfinishedNum();
			Integer stuNumTotal=trainingDto.getStuNumTotal();

			BigDecimal percentage=BigDecimal.ZERO;
			// Divides the unfinished date records by the student total, rounded half-up to two
			// decimals. For example, 3 and 12 give 0.25, shown as "25%"; a zero on either side
			// shows 0%.
			if(unfinishedNum!=0 && stuNumTotal!=0) {
				percentage=new BigDecimal(unfinishedNum).divide(new BigDecimal(stuNumTotal), 2, RoundingMode.HALF_UP);
			}

			writeObjectRow(sheet,row++,
							new Object[]{
									CHINESE_DATE_FORMAT.format(trainingDto.getDate()),
									trainingDto.getType(),
									trainingDto.getApprovedNum(),
									StringHelper.toString(percentage.movePointRight(2))+"%"
							});
		}

		writeEmptyRow(sheet,row++);

		return row;


	}

	/**
	 * Writes only a header and one summary row: the number of unsettled records and the sum of
	 * their amounts, labelled as unpaid.
	 */
	private int writeTrainingUnsettle(WritableSheet sheet, Long orgId,int row) {

		writeSubTitleRow(sheet,row++,new Object[]
				{"期數","支付學員數","支付金額","支付狀態"});

		Integer sumNum=0;
		BigDecimal sumSettleAmount=BigDecimal.ZERO;

		List<TrainingUnsettle> unsettles=dao.list(TrainingUnsettle.class,
				Arrays.asList(Restrictions.eq("organization.id", orgId)));
		for(TrainingUnsettle unsettle: unsettles) {
			sumNum+=1;
			sumSettleAmount=MathHelper.sum(sumSettleAmount,unsettle.getAmount());
		}

		writePayRow(sheet,row++, new Object[]
				{"未支付項目",sumNum,StringHelper.toString(sumSettleAmount),"未支付"});
		writeEmptyRow(sheet,row++);
		return row;

	}

	/**
	 * Groups settlements by the date built from their year and month, holding [count, amount sum]
	 * per group. For example, two settlements of 100 and 50 in one month give [2, 150].
	 */
	private Map<Date,BigDecimal[]> filterTrainingSettle(Long orgId) {
		Map<Date,BigDecimal[]> map=new HashMap<Date,BigDecimal[]>();

		List<TrainingSettle> settles=dao.list(TrainingSettle.class,
				Arrays.asList(Restrictions.eq("organization.id", orgId)));
		for(TrainingSettle settle: settles) {
			Date key=CalendarHelper.createDate(settle.getYear(), settle.getMonth(), 0);
			if(map.containsKey(key)) {
				BigDecimal[] data=map.get(key);
				data[0]=MathHelper.sum(data[0],BigDecimal.ONE);
				data[1]=MathHelper.sum(data[1],settle.getAmount());
			}else {
				map.put(key, new BigDecimal[]{BigDecimal.ONE,settle.getAmount()});
			}
		}
		return map;
	}

	@Inject
	private Messages messages;

	/**
	 * Writes one row per settlement period in ascending date order, then a total row and a blank
	 * row, and returns the next free row.
	 */
	private int writeTrainingSettle(WritableSheet sheet, Long orgId,int row) {

		BigDecimal sumNum=BigDecimal.ZERO;
		BigDecimal sumSettleAmount=BigDecimal.ZERO;

		Map<Date,BigDecimal[]> trainingSettleMap=filterTrainingSettle(orgId);
		Set<Date> set=trainingSettleMap.keySet();
		List<Date> dates=new ArrayList<Date>(set);
		// The map's keys come out unordered, so they are sorted here to list the periods in time
		// order.
		Collections.sort(dates, new Comparator<Date>() {
			@Override
			public int compare(Date o1, Date o2) {
				return o1.compareTo(o2);
			}
		});

		for(Date date: dates) {
			BigDecimal[] data=trainingSettleMap.get(date);
			sumNum=MathHelper.sum(sumNum,data[0]);
			sumSettleAmount=MathHelper.sum(sumSettleAmount,data[1]);
			writePayRow(sheet,row++, new Object[]
				{CHINESE_DATE_FORMAT.format(date),StringHelper.toString(data[0]),StringHelper.formatNum(data[1]),"已支付"});
		}

		writePayTtoalRow(sheet,row++, new Object[]
				{"總數",StringHelper.toString(sumNum),StringHelper.formatNum(sumSettleAmount)});
		writeEmptyRow(sheet,row++);
		return row;
	}

	private static final Integer MAX_COL=8;
	/**
	 * Removes row 0 and column 8 of the sheet; once row 0 is removed, every row below it shifts up
	 * by one.
	 */
	@Override
	protected void removeUselessRows(WritableWorkbook book, int sheetIndex, int size) {
		WritableSheet sheet=book.getSheet(0);
		sheet.removeRow(0);
		sheet.removeColumn(MAX_COL);
	}

	@Override
	protected String getSheetName(int index,ReportCondition condition) {
		return "機構基本資料及違規記錄(總)";
	}

	/**
	 * Writes values two columns apart; starting at column 1, three values go to columns 1, 3 and
	 * 5.
	 */
	private void writeBaseRow(WritableSheet sheet,int row,int col,Object[] os) {
		for(Object o: os) {
			writeCellByTemplate(sheet,row,col,o,0,0);
			col+=2;
		}
	}

	/**
	 * Each pay column uses its own template column: 0 for the label, 2 for the count, 3 for the
	 * amount and 0 for the status.
	 */
	private void writePayRow(WritableSheet sheet,int row,Object[] os) {
		writeCellByTemplate(sheet,row,0,os[0],0,0);
		writeCellByTemplate(sheet,row,1,os[1],0,2);
		writeCellByTemplate(sheet,row,2,os[2],0,3);
		writeCellByTemplate(sheet,row,3,os[3],0,0);
	}

	/**
	 * Same as a pay row except that the label uses template column 1, and there is no status cell.
	 */
	private void writePayTtoalRow(WritableSheet sheet,int row,Object[] os) {
		writeCellByTemplate(sheet,row,0,os[0],0,1);
		writeCellByTemplate(sheet,row,1,os[1],0,2);
		writeCellByTemplate(sheet,row,2,os[2],0,3);
	}

	private void writeObjectRow(WritableSheet sheet,int row,Object[] os) {
		writeCellByTemplate(sheet,row,0,os[0],0,0);
		writeCellByTemplate(sheet,row,1,os[1],0,0);
		writeCellByTemplate(sheet,row,2,os[2],0,2);
		writeCellByTemplate(sheet,row,3,os[3],0,2);
	}

	private void writeMonitorRow(WritableSheet sheet,int row,Object[] os) {
		writeCellByTemplate(sheet,row,0,os[0],0,0);
		writeCellByTemplate(sheet,row,1,os[1],0,2);
		writeCellByTemplate(sheet,row,2,os[2],0,2);
		writeCellByTemplate(sheet,row,3,os[3],0,2);
		writeCellByTemplate(sheet,row,4,os[4],0,2);
		writeCellByTemplate(sheet,row,5,os[5],0,2);
		writeCellByTemplate(sheet,row,6,os[6],0,2);
	}

	private void writeRatingRow(WritableSheet sheet,int row,Object[] os) {
		writeCellByTemplate(sheet,row,0,os[0],0,0);
		writeCellByTemplate(sheet,row,1,os[1],0,0);
		writeCellByTemplate(sheet,row,2,os[2],0,0);
		writeCellByTemplate(sheet,row,3,os[3],0,0);
	}

	/**
	 * Writes an empty string in column 0 to leave a spacer row between sections.
	 */
	private void writeEmptyRow(WritableSheet sheet,int row) {
		writeCellByTemplate(sheet,row,0,"",0,0);
	}

	private void writeTitleRow(WritableSheet sheet,int row,Object o) {
		writeCellByTemplate(sheet,row,0,o,0,0);
	}

	/**
	 * Every header cell uses template cell (0, 1), whatever its column.
	 */
	private void writeSubTitleRow(WritableSheet sheet,int row,Object[] os) {
		for(int i=0;i<os.length;i++) {
			writeCellByTemplate(sheet,row,i,os[i],0,1);
		}
	}

}
