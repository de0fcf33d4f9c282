/*
 * Runs the scheduled batch jobs of the inspection system. Each public method is a self-contained
 * job that queries entities through the shared Dao, updates them, and often passes the rest of the
 * work to another service. Most jobs log their start and end both to the SLF4J logger and to the
 * application logger under the "quartz" category. Reminder jobs read recipient lists from the
 * AppConfig record, build mail bodies by merging Velocity templates, and send them through
 * MailSender. Some jobs use each other's results: session deletion acts only on sessions already
 * marked invalid, and the follow-up reminders read the statuses that setFollowUpStatusAsOverdue
 * has just written.
 */
package one.widebox.dsejims.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.widebox.dsejims.dtos.YearMonth;
import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.entities.OrganizationGrade;
import one.widebox.dsejims.entities.RiskTraining;
import one.widebox.dsejims.entities.ScheduleJobRecord;
import one.widebox.dsejims.entities.ViolationDealWith;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskStatus;
import one.widebox.dsejims.entities.enums.InspectionTaskType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.TokenStatus;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingStudent;
import one.widebox.dsejims.entities.immutable.TrainingType;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.loggers.AppLogger;
import one.widebox.dsejims.services.reports.BatchReportService;
import one.widebox.foggyland.notification.MailSender;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TemplateSupport;
import one.widebox.foggyland.tapestry5.services.TimeSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.velocity.VelocityContext;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;

/**
 * Keeps no mutable fields of its own; every job works out its dates from the current day or time
 * at the moment it runs.
 */
public class QuartzServiceImpl implements QuartzService
{
    /**
     * Day counts for the follow-up reminders. setFollowUpStatusAsOverdue negates each one and
     * subtracts one more, so 7 becomes an offset of -8 days from today.
     */
    private static final Integer DAYS_OF_7 = 7;
    private static final Integer DAYS_OF_14 = 14;
    private static final Integer DAYS_OF_28 = 28;
    /**
     * Used for every query, count, save and delete in the jobs below.
     */
    @Inject
    private Dao dao;
    @Inject
    private Messages messages;
    @Inject
    private Logger logger;
    @Inject
    private AppLogger appLogger;
    @Inject
    private AppConfigService appConfigService;
    @Inject
    private AppService appService;
    @Inject
    private CacheService cacheService;
    @Inject
    private OrganizationService organizationService;
    @Inject
    private OrgWeightService orgWeightService;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private QuestionnaireService questionnaireService;
    @Inject
    private BatchReportService batchReportService;

    /**
     * Sends every reminder here, either to a list of recipients or to one address with a list of
     * copy recipients.
     */
    @Inject
    private MailSender mailSender;
    @Inject
    private TimeSupport timeSupport;
    @Inject
    private TemplateSupport templateSupport;

    /**
     * Passes an empty list to the organization service; what an empty list selects is decided
     * there, not here.
     */
    @Override
    public void calculateOrganizationWeight()
    {
        appLogger.log("quartz", "Begin calculate organization weight.");
        logger.info("Begin calculate organization weight.");
        organizationService.calculateOrganizationWeight(new ArrayList<>());
        logger.info("End calculate organization weight.");
        appLogger.log("quartz", "End calculate organization weight.");
    }

    /**
     * Inverts the task list into a map from inspector email to the task numbers that inspector
     * holds, so each inspector gets one mail. A task counts for both its first and second
     * inspector, and blank addresses are skipped. If both emails of one task are equal, its number
     * is added to that list twice. Example: task A with emails x and y and task B with x give x →
     * [A, B] and y → [A].
     */
    private Map<String, List<String>> filterMap(List<InspectionTask> inspectionTasks)
    {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (InspectionTask inspectionTask : inspectionTasks)
        {
            String no = inspectionTask.getNo();
            String inspectorEmail = inspectionTask.getInspectorEmail();
            String inspector2Email = inspectionTask.getInspector2Email();
            if (StringHelper.isNotBlank(inspectorEmail))
            {
                setMap(map, no, inspectorEmail);
            }
            if (StringHelper.isNotBlank(inspector2Email))
            {
                setMap(map, no, inspector2Email);
            }
        }
        return map;
    }

    /**
     * Appends the number to the list already held for the email, or starts a new one-element list;
     * each list keeps the order in which the tasks were visited.
     */
    private void setMap(Map<String, List<String>> map, String no, String inspectorEmail)
    {
        if (map.containsKey(inspectorEmail))
        {
            map.get(inspectorEmail).add(no);
        }
        else
        {
            List<String> list = new ArrayList<String>();
            list.add(no);
            map.put(inspectorEmail, list);
        }
    }

    @Override
    public void calculateOrganizationQuarterGrade()
    {
        appLogger.log("quartz", "Begin calculate organization quarter grade.");
        // The year and month come from AppService's base period for the current inspection month,
        // not directly from today's calendar month.
        YearMonth yearMonth = appService.getBaseYearMonthOfInspectionMonth(CalendarHelper.today());
        logger.info("Begin calculate organization quarter grade.");
        organizationService.createOrCalculateOrganizationQuarterGrade(yearMonth.getYear(), yearMonth.getMonth());
        logger.info("End calculate organization quarter grade.");
        appLogger.log("quartz", "End calculate organization quarter grade.");
    }

    /**
     * Cancels every pending task dated before today, refreshes follow-up data for the affected
     * organizations, then runs four reminder handlers. Cancellation comes first because the first
     * reminder lists exactly the tasks just cancelled.
     */
    @Override
    public void cancelPendingInspectionTaskBeforeToday()
    {
        appLogger.log("quartz", "Begin auto cancelled inspection task.");
        logger.info("Begin auto cancelled inspection task.");
        Date today = CalendarHelper.today();
        // Selects tasks strictly before the start of today that are still PENDING; a task dated
        // today is not cancelled by this run.
        List<InspectionTask> inspectionTasks = dao.list(InspectionTask.class,
                Arrays.asList(
                        Restrictions.lt("date", today),
                        Restrictions.eq("status", InspectionTaskStatus.PENDING)
                ));
        // A set, so an organization with several cancelled tasks is refreshed only once.
        Set<Long> orgIds = new HashSet<Long>();
        for (InspectionTask inspectionTask : inspectionTasks)
        {
            // Each task is saved as it is changed. The same list is reused below to build the mail
            // map, so the mails name exactly these cancelled tasks.
            inspectionTask.setStatus(InspectionTaskStatus.CANCELLED);
            dao.saveOrUpdate(inspectionTask);
            orgIds.add(inspectionTask.getOrganizationId());
        }
        // Runs after all tasks are saved, so each refresh follows every cancellation of that
        // organization.
        for (Long orgId : orgIds)
        {
            orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(orgId);
        }
        Map<String, List<String>> map = filterMap(inspectionTasks);
        // Each recipient list is optional. A blank list 2, 3 or 4 makes its handler return early,
        // while list 1 only supplies copy recipients and its mails are still sent.
        AppConfig appConfig = appConfigService.findAppConfig();
        String emailList1 = appConfig.getEmailList1();
        String emailList2 = appConfig.getEmailList2();
        String emailList3 = appConfig.getEmailList3();
        String emailList4 = appConfig.getEmailList4();
        String todayStr = StringHelper.format(today);

        // Only handleEmail1 uses the cancelled tasks; the other three handlers run their own
        // queries against today's date.
        handleEmail1(today, todayStr, map, emailList1);
        handleEmail2(today, todayStr, emailList2);
        handleEmail3(today, todayStr, emailList3);
        handleEmail4(today, todayStr, emailList4);

        logger.info("End auto cancelled inspection task.");
        appLogger.log("quartz", "End auto cancelled inspection task.");
    }

    /**
     * Sends one mail covering all given organizations, with one HTML paragraph each. A paragraph
     * holds the name, code, weight, localized risk level, extended deadline text and the required
     * task count looked up by risk level. Returns the organization codes so the caller can log
     * them.
     */
    private List<String> handleFollowUpEmail(String todayStr, String emailList, List<Organization> organizations)
    {
        // StringUtils.split treats each character of its second argument as a separator rather
        // than as a regular expression, so commas, semicolons, line breaks and the other listed
        // characters all split, and a run of separators yields no empty address.
        String[] emailArray = StringUtils.split(emailList, "[,;\r\n]+");
        List<String> toList = Arrays.asList(emailArray);
        List<String> orgOcodes = new ArrayList<String>();
        StringBuffer content = new StringBuffer();
        for (Organization org : organizations)
        {
            orgOcodes.add(org.getOcode());
            RiskLevel riskLevel = org.getRiskLevel();
            // The message key is "RiskLevel." followed by the enum name, for example
            // "RiskLevel.CRITICAL".
            String riskLevelText = messages.get("RiskLevel." + riskLevel);
            String paragraph = String.format("<p>%s(%s)的權重值為%d，屬%s風險級別，必須於%s前開展跟進措施，安排%s的巡查任務。</p>",
                    org.getName(), org.getOcode(), org.getWeight(), riskLevelText, org.getFollowUpExtDeadlineText(), ApplicationConstants.RISK_LEVEL_MAP.get(riskLevel).getNumStr());
            content.append(paragraph);
        }
        mailSender.send("持發監察系統：未跟進提醒 " + todayStr, composeContentForOrganization(content.toString()), toList);
        return orgOcodes;
    }

    /**
     * Wraps the assembled paragraphs in the followUpNotice.vm template, which receives them under
     * the name content.
     */
    private String composeContentForOrganization(String content)
    {
        VelocityContext context = new VelocityContext();
        context.put("content", content);
        return templateSupport.merge("followUpNotice.vm", context);
    }

    /**
     * Reminds about inspected tasks dated strictly before today minus ApplicationConstants.FIFTEEN
     * days that still lack a handling record of the needed kind. Violation tasks need a record
     * with review N; review tasks need one with review Y. No mail goes out when both sets are
     * empty, but a system log entry with the count and ids is always written.
     */
    private void handleEmail4(Date today, String todayStr, String emailList4)
    {
        if (StringHelper.isBlank(emailList4))
        {
            return;
        }

        String[] emailArray = StringUtils.split(emailList4, "[,;\r\n]+");
        List<String> toList = Arrays.asList(emailArray);

        // Uses the same cutoff as handleEmail3, but with less-than instead of equality, so this
        // mail covers the days before the one handleEmail3 matches exactly.
        Date date = CalendarHelper.increaseDays(today, -ApplicationConstants.FIFTEEN);
        // 巡查日期早於15天前、有違規且狀態為已巡查，並且沒有未複查處理記錄的巡查任務
        List<Long> inspectionTaskIds = dao.listByProjection(InspectionTask.class,
                Arrays.asList(
                        Restrictions.lt("date", date),
                        Restrictions.eq("hasViolation", true),
                        Restrictions.eq("status", InspectionTaskStatus.INSPECTED)
                ),
                Arrays.asList(Order.asc("id")),
                Projections.groupProperty("id")
        );
        // Skips the lookup for an empty candidate list, which would otherwise put an empty IN list
        // into the query.
        if (!inspectionTaskIds.isEmpty())
        {
            List<Long> filterIds = listFilterIds(inspectionTaskIds, YesOrNo.N);
            inspectionTaskIds.removeAll(filterIds);
        }

        // 巡查日期早於15天前、需複查且狀態為已巡查，並且沒有複查處理記錄的巡查任務
        List<Long> reviewTaskIds = dao.listByProjection(InspectionTask.class,
                Arrays.asList(
                        Restrictions.lt("date", date),
                        Restrictions.eq("hasReview", true),
                        Restrictions.eq("status", InspectionTaskStatus.INSPECTED)
                ),
                Arrays.asList(Order.asc("id")),
                Projections.groupProperty("id")
        );
        if (!reviewTaskIds.isEmpty())
        {
            List<Long> reviewFilterIds = listFilterIds(reviewTaskIds, YesOrNo.Y);
            reviewTaskIds.removeAll(reviewFilterIds);
        }

        // The two lists are joined without removing duplicates, so a task with both flags and
        // neither kind of record appears twice in the mail and in the logged count.
        inspectionTaskIds.addAll(reviewTaskIds);
        if (!inspectionTaskIds.isEmpty())
        {
            mailSender.send("逾期仍未處理提醒 " + todayStr, composeContentForLong(inspectionTaskIds), toList);
        }
        appLogger.logSystem(getClass().getSimpleName(),
                "本次發送:逾期仍未處理提醒" + inspectionTaskIds.size() + "個巡查任務", inspectionTaskIds.toString());
    }

    /**
     * Returns the distinct ids, among those given, of tasks that already have at least one
     * ViolationDealWith record with the given review flag; callers remove these ids from their
     * candidate lists.
     */
    private List<Long> listFilterIds(List<Long> inspectionTaskIds, YesOrNo isReview)
    {
        return dao.listByProjection(ViolationDealWith.class,
                Arrays.asList(
                        Restrictions.eq("review", isReview),
                        Restrictions.in("inspectionTask.id", inspectionTaskIds)),
                Arrays.asList(Order.asc("inspectionTask.id")),
                Projections.groupProperty("inspectionTask.id")
        );
    }

    /**
     * Same selection as handleEmail4, except that the task date must equal today minus
     * ApplicationConstants.FIFTEEN days instead of falling before it.
     */
    private void handleEmail3(Date today, String todayStr, String emailList3)
    {
        if (StringHelper.isBlank(emailList3))
        {
            return;
        }

        String[] emailArray = StringUtils.split(emailList3, "[,;\r\n]+");
        List<String> toList = Arrays.asList(emailArray);

        Date date = CalendarHelper.increaseDays(today, -ApplicationConstants.FIFTEEN);
        // 巡查日期正好是15天前、有違規且狀態為已巡查，並且沒有未複查處理記錄的巡查任務
        List<Long> inspectionTaskIds = dao.listByProjection(InspectionTask.class,
                Arrays.asList(
                        Restrictions.eq("date", date),
                        Restrictions.eq("hasViolation", true),
                        Restrictions.eq("status", InspectionTaskStatus.INSPECTED)
                ),
                Arrays.asList(Order.asc("id")),
                Projections.groupProperty("id")
        );
        if (!inspectionTaskIds.isEmpty())
        {
            List<Long> filterIds = listFilterIds(inspectionTaskIds, YesOrNo.N);
            inspectionTaskIds.removeAll(filterIds);
        }

        // 巡查日期正好是15天前、需複查且狀態為已巡查，並且沒有複查處理記錄的巡查任務
        List<Long> reviewTaskIds = dao.listByProjection(InspectionTask.class,
                Arrays.asList(
                        Restrictions.eq("date", date),
                        Restrictions.eq("hasReview", true),
                        Restrictions.eq("status", InspectionTaskStatus.INSPECTED)
                ),
                Arrays.asList(Order.asc("id")),
                Projections.groupProperty("id")
        );
        if (!reviewTaskIds.isEmpty())
        {
            List<Long> reviewFilterIds = listFilterIds(reviewTaskIds, YesOrNo.Y);
            reviewTaskIds.removeAll(reviewFilterIds);
        }

        inspectionTaskIds.addAll(reviewTaskIds);
        if (!inspectionTaskIds.isEmpty())
        {
            mailSender.send("到期日仍未處理提醒" + todayStr, composeContentForLong(inspectionTaskIds), toList);
        }
        appLogger.logSystem(getClass().getSimpleName(),
                "本次發送:到期日仍未處理提醒" + inspectionTaskIds.size() + "個巡查任務", inspectionTaskIds.toString());
    }

    /**
     * Early warning for tasks whose handling period ends within the next five days. With F =
     * ApplicationConstants.FIFTEEN and today D, it takes inspected tasks dated after D−F and up to
     * D−F+5. Shifting begin and end forward by F gives a deadline window after D and up to D+5.
     * Example: a task dated D−F+3 is a candidate, and it is dropped if any matching record has a
     * deadline in that window.
     */
    private void handleEmail2(Date today, String todayStr, String emailList2)
    {
        if (StringHelper.isBlank(emailList2))
        {
            return;
        }
        String[] emailArray = StringUtils.split(emailList2, "[,;\r\n]+");
        List<String> toList = Arrays.asList(emailArray);
        Date begin = CalendarHelper.increaseDays(today, -ApplicationConstants.FIFTEEN);
        Date end = CalendarHelper.increaseDays(today, -ApplicationConstants.FIFTEEN + 5);
        Date beginDeadline = CalendarHelper.increaseDays(begin, ApplicationConstants.FIFTEEN);
        Date endDeadline = CalendarHelper.increaseDays(end, ApplicationConstants.FIFTEEN);
        // 巡查日期在15天前（不含）至10天前之間、有違規且狀態為已巡查的巡查任務，
        // 排除處理期限在今天（不含）至5天後之間的未複查處理記錄
        List<Long> inspectionTaskIds = dao.listByProjection(InspectionTask.class,
                Arrays.asList(
                        Restrictions.gt("date", begin),
                        Restrictions.le("date", end),
                        Restrictions.eq("hasViolation", true),
                        Restrictions.eq("status", InspectionTaskStatus.INSPECTED)
                ),
                Arrays.asList(Order.asc("id")),
                Projections.groupProperty("id")
        );
        if (!inspectionTaskIds.isEmpty())
        {
            // This query is not limited to the candidate ids. It returns every task id with a
            // review-N record whose deadline falls in the window, and removeAll keeps only the
            // candidates not among them.
            List<Long> filterIds = dao.listByProjection(ViolationDealWith.class,
                    Arrays.asList(
                            Restrictions.gt("deadline", beginDeadline),
                            Restrictions.le("deadline", endDeadline),
                            Restrictions.eq("review", YesOrNo.N)
                    ),
                    Arrays.asList(Order.asc("inspectionTask.id")),
                    Projections.groupProperty("inspectionTask.id")
            );
            inspectionTaskIds.removeAll(filterIds);
        }

        // 同上，針對需複查的巡查任務及複查處理記錄
        List<Long> reviewTaskIds = dao.listByProjection(InspectionTask.class,
                Arrays.asList(
                        Restrictions.gt("date", begin),
                        Restrictions.le("date", end),
                        Restrictions.eq("hasReview", true),
                        Restrictions.eq("status", InspectionTaskStatus.INSPECTED)
                ),
                Arrays.asList(Order.asc("id")),
                Projections.groupProperty("id")
        );
        if (!reviewTaskIds.isEmpty())
        {
            // Same exclusion as above, but for review tasks, matching records with review Y.
            List<Long> reviewFilterIds = dao.listByProjection(ViolationDealWith.class,
                    Arrays.asList(
                            Restrictions.gt("deadline", beginDeadline),
                            Restrictions.le("deadline", endDeadline),
                            Restrictions.eq("review", YesOrNo.Y)
                    ),
                    Arrays.asList(Order.asc("inspectionTask.id")),
                    Projections.groupProperty("inspectionTask.id")
            );
            reviewTaskIds.removeAll(reviewFilterIds);
        }

        inspectionTaskIds.addAll(reviewTaskIds);
        if (!inspectionTaskIds.isEmpty())
        {
            // Uses the same subject as handleEmail3; only the system log text tells the two
            // reminders apart.
            mailSender.send("到期日仍未處理提醒" + todayStr, composeContentForLong(inspectionTaskIds), toList);
        }
        appLogger.logSystem(getClass().getSimpleName(),
                "本次發送:在處理期限到期前5天仍未處理提醒" + inspectionTaskIds.size() + "個巡查任務", inspectionTaskIds.toString());
    }

    /**
     * Sends each inspector one mail listing the numbers of their just-cancelled tasks, copying
     * every address from list 1. A blank list 1 leaves the copy list empty instead of stopping the
     * mail. The log counts one mail per map key, which is zero when nothing was cancelled.
     */
    private void handleEmail1(Date today, String todayStr, Map<String, List<String>> map, String emailList1)
    {
        List<String> ccList = new ArrayList<String>();
        if (StringHelper.isNotBlank(emailList1))
        {
            String[] emailArray = StringUtils.split(emailList1, "[,;\r\n]+");
            ccList = Arrays.asList(emailArray);
        }
        if (!map.isEmpty())
        {
            for (String email : map.keySet())
            {
                List<String> nos = map.get(email);
                mailSender.send("沒有填寫未執行原因提醒 " + todayStr, composeContent(nos), email, ccList);
            }
        }
        appLogger.logSystem(getClass().getSimpleName(), "本次批量發送沒有填寫未執行原因提醒" + map.size() + "封");
    }

    /**
     * Fills cancelRemind.vm with a comma-separated string of task ids; composeContent fills the
     * same template with task numbers instead.
     */
    private String composeContentForLong(List<Long> ids)
    {
        VelocityContext context = new VelocityContext();
        context.put("nos", StringUtils.join(ids, ", "));
        return templateSupport.merge("cancelRemind.vm", context);
    }

    private String composeContent(List<String> nos)
    {
        VelocityContext context = new VelocityContext();
        context.put("nos", StringUtils.join(nos, ", "));
        return templateSupport.merge("cancelRemind.vm", context);
    }

    // 找出系統裏的機構中沒有機構等級
    // 為沒有機構等級的機構創建機構等級
    @Override
    public void handleNewOrganization()
    {
        // Finds organizations without any grade. It subtracts the distinct organization ids that
        // appear in OrganizationGrade from the ids of all organizations; both queries return
        // grouped, sorted id lists.
        logger.info("handleNewOrganization(), begin.");
        appLogger.log("quartz", "Begin handle new organization.");
        List<Long> organizationIds = dao.listByProjection(Organization.class,
                Arrays.<Criterion>asList(Restrictions.isNotNull("id")),
                Arrays.asList(Order.asc("id")),
                Projections.groupProperty("id")
        );
        List<Long> organizationGradeIds = dao.listByProjection(OrganizationGrade.class,
                Arrays.<Criterion>asList(Restrictions.isNotNull("organization.id")),
                Arrays.asList(Order.asc("organization.id")),
                Projections.groupProperty("organization.id")
        );
        organizationIds.removeAll(organizationGradeIds);
        // The size is taken before the early return, so the log shows 0 when every organization
        // already has a grade.
        int size = organizationIds.size();
        if (organizationIds.isEmpty())
        {
            logger.info("handleNewOrganization(), end, num = " + size);
            appLogger.log("quartz", "End handle new organization. num = " + size);
            return;
        }
        // Loads full entities only for the leftover ids. The empty case has already returned, so
        // this IN list always holds at least one id.
        List<Organization> organizations = dao.list(Organization.class,
                Arrays.<Criterion>asList(Restrictions.in("id", organizationIds)));
        organizationService.handleNewOrganizationQuarterGrade(organizations);
        logger.info("handleNewOrganization(), end, num = " + size);
        appLogger.log("quartz", "End handle new organization. num = " + size);
    }

    @Override
    public void autoAssignShiftForTomorrow()
    {
        logger.info("autoAssignShiftForTomorrow(), begin.");
        // Reads the configuration row directly by AppConfig.DEFAULT_ID. Any value other than Y,
        // including null, turns the job into a no-op.
        AppConfig appConfig = dao.findById(AppConfig.class, AppConfig.DEFAULT_ID);
        YesOrNo openAutoAssignShift = appConfig.getOpenAutoAssignShift();
        if (!YesOrNo.Y.equals(openAutoAssignShift))
        {
            logger.info("autoAssignShiftForTomorrow(), not open auto assign shift, no need to do.");
            appLogger.log("quartz", "not open auto assign shift, no need to do.");
            logger.info("autoAssignShiftForTomorrow(), end.");
            return;
        }
        logger.info("autoAssignShiftForTomorrow(), Begin auto assign shift.");
        appLogger.log("quartz", "Begin auto assign shift.");
        Date tomorrow = CalendarHelper.tomorrow();
        // A ScheduleJobRecord of category assignShift for tomorrow means shifts for that day are
        // already handled, so the pairing is not run a second time.
        int count = dao.count(ScheduleJobRecord.class,
                Arrays.asList(
                        Restrictions.eq("date", tomorrow),
                        Restrictions.eq("category", "assignShift")
                ));
        if (count > 0)
        {
            logger.info("autoAssignShiftForTomorrow(), End auto assign shift because has a schedule job record.");
            appLogger.log("quartz", "End auto assign shift because has a schedule job record.");
            logger.info("autoAssignShiftForTomorrow(), end.");
            return;
        }
        inspectionService.autoPairWorkingTime(tomorrow);
        appLogger.log("quartz", "End auto assign shift.");
        logger.info("autoAssignShiftForTomorrow(), end.");
    }

    @Override
    public void invalidateExpiredInspectorClientSession()
    {
        logger.info("invalidateExpiredInspectorClientSession(), begin.");
        // Compares against the current time, not the start of today, so a session is invalidated
        // on the first run after its validTime has passed.
        Date now = timeSupport.getCurrentTime();
        List<InspectorClientSession> list = dao.list(InspectorClientSession.class,
                Arrays.asList(
                        Restrictions.lt("validTime", now),
                        Restrictions.eq("status", TokenStatus.VALID)
                ));
        // Only VALID sessions are selected, so a rerun leaves sessions that are already invalid
        // untouched.
        for (InspectorClientSession clientSession : list)
        {
            clientSession.setStatus(TokenStatus.INVALID);
            dao.saveOrUpdate(clientSession);
        }
        logger.info("invalidateExpiredInspectorClientSession(), end.");
    }

    @Override
    public void deleteOutdatedInspectorClientSession()
    {
        logger.info("deleteOutdatedInspectorClientSession(), begin.");
        // The cutoff is 90 days before the start of today. Only sessions already marked INVALID,
        // such as those marked by invalidateExpiredInspectorClientSession, and expired before the
        // cutoff are deleted, one entity at a time.
        Date lo = CalendarHelper.increaseDays(CalendarHelper.today(), -90);
        List<InspectorClientSession> list = dao.list(InspectorClientSession.class,
                Arrays.asList(
                        Restrictions.lt("validTime", lo),
                        Restrictions.eq("status", TokenStatus.INVALID)
                ));
        for (InspectorClientSession clientSession : list)
        {
            dao.delete(clientSession);
        }
        logger.info("deleteOutdatedInspectorClientSession(), end.");
    }

    @Override
    public void deleteOutdatedBatchReport()
    {
        logger.info("deleteOutdatedBatchReport(), begin.");
        batchReportService.deleteOutdatedBatchReport();
        logger.info("deleteOutdatedBatchReport(), end.");
    }

    @Override
    public void calculateOrgDailyWeightOfYesterday()
    {
        appLogger.log("quartz", "begin, calculate org daily weight of yesterday.");
        logger.info("calculateOrgDailyWeightOfYesterday(), begin.");
        // Always works on the previous calendar day, so each run fills in the day that has just
        // ended.
        Date yesterday = CalendarHelper.yesterday();
        logger.info("calculateOrgDailyWeightOfYesterday(), yesterday=" + yesterday);
        orgWeightService.calculateOrgDailyWeight(yesterday);
        logger.info("calculateOrgDailyWeightOfYesterday(), end.");
        appLogger.log("quartz", "end, calculate org daily weight of yesterday.");
    }

    @Override
    public void calculateRiskTraining()
    {
        appLogger.log("quartz", "Begin auto calculate risk training.");
        logger.info("calculateRiskTraining(), begin.");
        // Rechecks every training whose real start date lies between 7 days before and 7 days
        // after today, with both ends included by between. It then deletes RiskTraining rows whose
        // two flags are both false and refreshes the cache. That delete is what removes a record
        // once a recheck has cleared both risks.
        Date today = CalendarHelper.today();
        Date lo = CalendarHelper.increaseDays(today, -7);
        Date hi = CalendarHelper.increaseDays(today, 7);
        List<Training> trainings = dao.list(Training.class,
                Arrays.<Criterion>asList(Restrictions.between("startDateReal", lo, hi)));
        for (Training training : trainings)
        {
            calculateRiskTraining(training.getId());
        }
        List<RiskTraining> list = dao.list(RiskTraining.class,
                Arrays.asList(
                        Restrictions.eq("age", Boolean.FALSE),
                        Restrictions.eq("reg", Boolean.FALSE)
                ));
        for (RiskTraining riskTraining : list)
        {
            dao.delete(riskTraining);
        }
        cacheService.updateRiskTraining();
        logger.info("calculateRiskTraining(), end.");
        appLogger.log("quartz", "End auto calculate risk training.");
    }

    private void calculateRiskTraining(Long trainingId)
    {
        // 高齡學員是否佔半數或以上
        Date hi = CalendarHelper.increaseYears(CalendarHelper.firstDayOfThisYear(), -64);
        // A student counts as senior when born on or before the date 64 years before the first day
        // of the current year. Students are sorted by createTime because the registration check
        // below compares them in that order.
        TrainingStudent[] students = dao.list(TrainingStudent.class,
                Arrays.<Criterion>asList(Restrictions.eq("trainingId", trainingId)),
                Order.asc("createTime")
        ).toArray(new TrainingStudent[0]);
        int numOfStudents = students.length;
        int numOfSeniorStudents = dao.count(TrainingStudent.class,
                Arrays.asList(
                        Restrictions.eq("trainingId", trainingId),
                        Restrictions.le("birth", hi)
                ));
        // half is the student count divided by two and rounded up: 5 students give 3, and 4 give
        // 2. Age risk needs at least one student and at least half of them senior.
        int half = (numOfStudents + 1) / 2;
        boolean ageRisk = numOfStudents > 0 && numOfSeniorStudents >= half;

        boolean regRisk = false;
        // 是否有半數學員在30分鐘內報名
        int endIndex = numOfStudents / 2;
        // Slides a window of half consecutive registrations, students[i] to students[i+half-1],
        // and flags a risk when the first and last in any window are at most 30 minutes apart.
        // With endIndex = n/2, the last window ends at n/2 + half − 1 = n − 1, so every index
        // stays in bounds. For 5 students the windows are 0–2, 1–3 and 2–4.
        for (int i = 0; numOfStudents > 0 && i <= endIndex; i++)
        {
            if (CalendarHelper.diffOfMinutes(students[i + half - 1].getCreateTime(), students[i].getCreateTime()) <= 30)
            {
                regRisk = true;
                break;
            }
        }

        // A record whose id is null has not been stored yet and is saved only if a risk was found.
        // A stored record is always updated, even to two false flags, which the public job then
        // deletes.
        RiskTraining riskTraining = dao.findOne(RiskTraining.class,
                Arrays.<Criterion>asList(Restrictions.eq("trainingId", trainingId)));
        if (ageRisk || regRisk || riskTraining.getId() != null)
        {
            riskTraining.setTrainingId(trainingId);
            riskTraining.setAge(ageRisk);
            riskTraining.setReg(regRisk);
            dao.saveOrUpdate(riskTraining);
        }
    }

    // 標記本季開辦了以前沒有的非防禦駕駛類課程類型的機構
    @Override
    public void calculateOrgWithRiskTrainingType()
    {
        // Counts, per organization, the distinct training types outside the drive range; the OR of
        // lt and gt also excludes DRIVE_TYPE_MIN_ID and DRIVE_TYPE_MAX_ID themselves. The first
        // count covers all trainings and the second only those starting before this quarter. Equal
        // counts mean no type has been added since the quarter began.
        appLogger.log("quartz", "Begin auto calculate org with risk training type.");
        logger.info("calculateOrgWithRiskTrainingType(), begin.");
        Map<Long, Integer> map = new HashMap<Long, Integer>();
        List<? extends Criterion> criterions = Arrays.<LogicalExpression>asList(
                Restrictions.or(
                        Restrictions.lt("type.id", TrainingType.DRIVE_TYPE_MIN_ID),
                        Restrictions.gt("type.id", TrainingType.DRIVE_TYPE_MAX_ID)
                ));
        List<Order> orders = Arrays.asList(Order.asc("organization.id"));
        Projection projection = Projections.projectionList()
                .add(Projections.groupProperty("organization.id"))
                .add(Projections.countDistinct("type.id"));
        // Each row holds the organization id and the distinct type count. The count is read
        // through Number because the exact numeric type of a count projection is chosen by
        // Hibernate.
        List<?> rows = dao.listByProjection(Training.class, criterions, orders, projection);
        for (Object r : rows)
        {
            Object[] row = (Object[]) r;
            Long orgId = (Long) row[0];
            Integer num = ((Number) row[1]).intValue();
            map.put(orgId, num);
        }
        // Starts by flagging every organization that has any such training; organizations whose
        // two counts match are removed below.
        Set<Long> orgIdSet = new HashSet<Long>(map.keySet());
        List<? extends Criterion> criterionsBeforeThisQuarter = Arrays.asList(
                Restrictions.or(
                        Restrictions.lt("type.id", TrainingType.DRIVE_TYPE_MIN_ID),
                        Restrictions.gt("type.id", TrainingType.DRIVE_TYPE_MAX_ID)),
                Restrictions.lt("startDateReal", CalendarHelper.firstDayOfThisQuarter())
        );
        rows = dao.listByProjection(Training.class, criterionsBeforeThisQuarter, orders, projection);
        for (Object r : rows)
        {
            Object[] row = (Object[]) r;
            Long orgId = (Long) row[0];
            Integer numBeforeQuarter = ((Number) row[1]).intValue();
            // The second query only adds a restriction to the first, so every organization here is
            // already in map. Example: types A and B before the quarter and C this quarter give 3
            // against 2, so the organization stays flagged. An organization with trainings only
            // this quarter has no row here and also stays flagged.
            if (map.get(orgId).equals(numBeforeQuarter))
            {
                orgIdSet.remove(orgId);
            }
        }
        // Writes the flag for every organization, setting it to false for those outside the set,
        // so flags from an earlier run are cleared.
        List<Organization> organizations = dao.list(Organization.class);
        for (Organization org : organizations)
        {
            org.setTrainingTypeRisk(orgIdSet.contains(org.getId()));
            dao.saveOrUpdate(org);
        }
        logger.info("calculateOrgWithRiskTrainingType(), end.");
        appLogger.log("quartz", "End auto calculate org with risk training type.");
    }

    @Override
    public void createQuestionnaireAnswerOfToday()
    {
        logger.info("createQuestionnaireAnswerOfToday(), begin.");
        appLogger.log("quartz", "開始生成今天的學員問卷");
        Date today = CalendarHelper.today();
        // Passes null as the first argument together with today's date; what the null selects is
        // decided by QuestionnaireService.
        questionnaireService.createQuestionnaireAnswer(null, today);
        appLogger.log("quartz", "結束生成今天的學員問卷");
        logger.info("createQuestionnaireAnswerOfToday(), end.");
    }

    @Override
    public void calculateMonthlyDataAnalysis()
    {
        logger.info("calculateMonthlyDataAnalysis(), begin.");
        appLogger.log("quartz", "開始計算每月綜合數據分析");
        Integer year = CalendarHelper.yearOfToday();
        // The value passed as month is one more than CalendarHelper.monthOfToday(), and the log
        // line records the year and month actually passed.
        Integer month = CalendarHelper.monthOfToday() + 1;
        orgWeightService.calculateMonthlyDataAnalysis(null, year, month, null);
        appLogger.log("quartz", "結束計算每月綜合數據分析 year=" + year + ", month=" + month);
        logger.info("calculateMonthlyDataAnalysis(), end.");
    }

    @Override
    public void calculateOrgLastInspectDate()
    {
        appLogger.log("quartz", "Begin auto calculate org last inspect date.");
        logger.info("calculateOrgLastInspectDate(), begin.");
        // Empty criteria and ordering select the id of every organization, and each one is updated
        // by its own call.
        List<Long> orgIds = dao.listByProjection(Organization.class,
                new ArrayList<Criterion>(),
                new ArrayList<Order>(),
                Projections.property("id")
        );
        for (Long orgId : orgIds)
        {
            organizationService.updateOrgLastInspectDate(orgId);
        }
        logger.info("calculateOrgLastInspectDate(), end.");
        appLogger.log("quartz", "End auto calculate org last inspect date.");
    }

    /**
     * Returns the organization's step with the latest time, fetching at most one row, or a new
     * empty FollowUpStep when the organization has none.
     */
    private FollowUpStep getLastFollowUpStep(Long orgId)
    {
        List<FollowUpStep> followUpSteps = dao.list(FollowUpStep.class,
                null,
                Arrays.<Criterion>asList(Restrictions.eq("organization.id", orgId)),
                Arrays.asList(Order.desc("time")),
                0,
                1
        );
        return followUpSteps.isEmpty() ? new FollowUpStep() : followUpSteps.get(0);
    }

    // 延期截止日已過、狀態為待跟進或失敗且沒有巡查任務的跟進步驟設為逾期
    @Override
    public void setFollowUpStatusAsOverdue()
    {
        // Marks as OVERDUE every step whose extended deadline is before today, whose status is
        // PENDING or FAILED and which has no inspection task, then copies the latest step's status
        // onto its organization. It then sends three reminder mails about critical organizations
        // whose extended deadline was 8, 15 or 29 days before today.
        appLogger.log("quartz", "Begin auto set follow up status.");
        logger.info("setFollowUpStatusAsOverdue(), begin.");
        Date today = CalendarHelper.today();
        List<FollowUpStep> followUpSteps = dao.list(FollowUpStep.class,
                Arrays.asList(
                        Restrictions.lt("extDeadline", today),
                        Restrictions.or(
                                Restrictions.eq("status", FollowUpStatus.PENDING),
                                Restrictions.eq("status", FollowUpStatus.FAILED)
                        ),
                        Restrictions.eq("inspectionTaskNum", 0)
                ));
        for (FollowUpStep followUpStep : followUpSteps)
        {
            followUpStep.setStatus(FollowUpStatus.OVERDUE);
            dao.saveOrUpdate(followUpStep);
            // The organization takes the status of its most recent step, which is not necessarily
            // the step just marked overdue.
            FollowUpStep lastFollowUpStep = getLastFollowUpStep(followUpStep.getOrganizationId());
            Organization organization = lastFollowUpStep.getOrganization();
            organization.setFollowUpStatus(lastFollowUpStep.getStatus());
            dao.saveOrUpdate(organization);
        }

        AppConfig appConfig = appConfigService.findAppConfig();
        String todayStr = StringHelper.format(today);
        String emailList5 = appConfig.getEmailList5(); // 7天
        String emailList6 = appConfig.getEmailList6(); // 14天
        String emailList7 = appConfig.getEmailList7(); // 28天
        // Each offset is the day count plus one, negated. If today is the 20th, the offset -8
        // selects an extended deadline of the 12th, and -15 selects the 5th.
        handleFollowUp(today, todayStr, emailList5, -DAYS_OF_7 - 1, "7天");
        handleFollowUp(today, todayStr, emailList6, -DAYS_OF_14 - 1, "14天");
        handleFollowUp(today, todayStr, emailList7, -DAYS_OF_28 - 1, "28天");
        logger.info("setFollowUpStatusAsOverdue(), end.");
        appLogger.log("quartz", "End auto set follow up status.");
    }

    /**
     * Mails one list about CRITICAL organizations whose follow-up status is OVERDUE or PENDING and
     * whose extended deadline equals today plus the negative offset. A blank recipient list or no
     * matching organization returns without any mail or log entry.
     */
    private void handleFollowUp(Date today, String todayStr, String emailList, Integer days, String dayLabel)
    {
        if (StringHelper.isBlank(emailList))
        {
            return;
        }
        Date dateBefore = CalendarHelper.increaseDays(today, days);
        List<Organization> organizations = dao.list(Organization.class,
                Arrays.asList(
                        Restrictions.eq("riskLevel", RiskLevel.CRITICAL),
                        Restrictions.or(
                                Restrictions.eq("followUpStatus", FollowUpStatus.OVERDUE),
                                Restrictions.eq("followUpStatus", FollowUpStatus.PENDING)
                        ),
                        Restrictions.eq("followUpExtDeadline", dateBefore)
                ));
        if (organizations.isEmpty())
        {
            return;
        }
        List<String> orgOcodes = handleFollowUpEmail(todayStr, emailList, organizations);
        appLogger.logSystem(getClass().getSimpleName(),
                "本次發送:" + dayLabel + "仍未開展跟進措施" + organizations.size() + "個機構", orgOcodes.toString());
    }

    @Override
    public void updateLastFollowUpStepInspectionTaskNumAndStatus()
    {
        appLogger.log("quartz", "Begin auto update last follow up step inspection task num and status.");
        logger.info("updateLastFollowUpStepInspectionTaskNumAndStatus(), begin.");
        // Refreshes the last follow-up step of every organization;
        // cancelPendingInspectionTaskBeforeToday applies the same update only to organizations
        // that lost tasks.
        List<Long> orgIds = dao.listByProjection(Organization.class,
                new ArrayList<Criterion>(),
                new ArrayList<Order>(),
                Projections.property("id")
        );
        for (Long orgId : orgIds)
        {
            orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(orgId);
        }
        logger.info("updateLastFollowUpStepInspectionTaskNumAndStatus(), end.");
        appLogger.log("quartz", "End auto update last follow up step inspection task num and status.");
    }

    @Override
    public void calculateSeasonInspectNum()
    {
        appLogger.log("quartz", "Begin auto calculate season inspect num.");
        logger.info("calculateSeasonInspectNum(), begin.");
        // The quarter range is half-open, running from the first day of this quarter up to but
        // excluding the date three months later, so a task dated on the next quarter's first day
        // is not counted.
        Date begin = CalendarHelper.firstDayOfThisQuarter();
        Date end = CalendarHelper.increaseMonths(begin, 3);
        List<Organization> organizations = dao.list(Organization.class);
        for (Organization org : organizations)
        {
            // Counts tasks of any type except OTHER whose status is INSPECTED or FINISHED. This
            // runs one query per organization, and organizations with no such task get 0.
            int count = dao.count(InspectionTask.class,
                    Arrays.asList(
                            Restrictions.ne("type", InspectionTaskType.OTHER),
                            Restrictions.eq("organization.id", org.getId()),
                            Restrictions.ge("date", begin),
                            Restrictions.lt("date", end),
                            Restrictions.or(
                                    Restrictions.eq("status", InspectionTaskStatus.INSPECTED),
                                    Restrictions.eq("status", InspectionTaskStatus.FINISHED)
                            )
                    ));
            org.setSeasonInspectNum(count);
            dao.saveOrUpdate(org);
        }
        logger.info("calculateSeasonInspectNum(), end.");
        appLogger.log("quartz", "End auto calculate season inspect num.");
    }

    @Override
    public void sendInspectionTaskNotice()
    {
        appLogger.log("quartz", "Begin auto send inspection task notice.");
        logger.info("sendInspectionTaskNotice(), begin.");
        // Asks for notices about tomorrow; the null second argument is interpreted by
        // InspectionService.
        inspectionService.sendInspectionTaskNotice(CalendarHelper.tomorrow(), null);
        logger.info("sendInspectionTaskNotice(), end.");
        appLogger.log("quartz", "End auto send inspection task notice.");
    }

    @Override
    public void updateInspectionTask()
    {
        appLogger.log("quartz", "Begin auto update inspection task.");
        logger.info("updateInspectionTask(), begin.");
        Date date = new Date();
        // Passes the current time minus one hour; how that time and the null argument are used is
        // decided by InspectionService.
        inspectionService.updateInspectionTask(null, CalendarHelper.increaseHours(date, -1));
        logger.info("updateInspectionTask(), end.");
        appLogger.log("quartz", "End auto update inspection task.");
    }
}
