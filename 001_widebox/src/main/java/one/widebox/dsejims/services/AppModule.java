/*
 * Configures the Tapestry IoC registry for the application. It binds service interfaces and named
 * report printers, builds the mail sender from SMTP symbols plus the stored AppConfig, and wraps
 * matching services in transaction commit advice. It sets framework symbols, adds a request timing
 * filter, and decorates the request exception handler so some framework errors become redirects or
 * HTTP status codes. At registry startup it seeds the AppConfig row when none is stored, refreshes
 * a cache, and registers cron jobs that drive QuartzService, PvSynchronizeService and AppService.
 */
package one.widebox.dsejims.services;

import java.io.IOException;
import java.util.Date;

import one.widebox.dsejims.api.services.ApiExecutor;
import one.widebox.dsejims.api.services.ApiService;
import one.widebox.dsejims.api.services.InspectorProfileService;
import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.Parish;
import one.widebox.dsejims.entities.Subdistrict;
import one.widebox.dsejims.entities.immutable.Department;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.services.loggers.AppLogger;
import one.widebox.dsejims.services.loggers.MailLogger;
import one.widebox.dsejims.services.reports.BatchReportService;
import one.widebox.dsejims.services.reports.Printer_A1;
import one.widebox.dsejims.services.reports.Printer_A10;
import one.widebox.dsejims.services.reports.Printer_A11;
import one.widebox.dsejims.services.reports.Printer_A12;
import one.widebox.dsejims.services.reports.Printer_A13;
import one.widebox.dsejims.services.reports.Printer_A3;
import one.widebox.dsejims.services.reports.Printer_A4;
import one.widebox.dsejims.services.reports.Printer_A5;
import one.widebox.dsejims.services.reports.Printer_A6;
import one.widebox.dsejims.services.reports.Printer_A7;
import one.widebox.dsejims.services.reports.Printer_A8;
import one.widebox.dsejims.services.reports.Printer_A9;
import one.widebox.dsejims.services.reports.Printer_B2;
import one.widebox.dsejims.services.reports.Printer_B4;
import one.widebox.dsejims.services.reports.Printer_C1;
import one.widebox.dsejims.services.reports.Printer_Course_Answer;
import one.widebox.dsejims.services.reports.Printer_Inspection_Shift;
import one.widebox.dsejims.services.reports.Printer_License_Exam_Answer;
import one.widebox.dsejims.services.reports.Printer_Organization_List;
import one.widebox.dsejims.services.reports.Printer_Weight_Change_Record;
import one.widebox.dsejims.services.translators.DateTimeTranslator;
import one.widebox.dsejims.services.translators.TimeTranslator;
import one.widebox.dsejims.services.web.ImageUrlSupport;
import one.widebox.dsejims.services.web.SessionAttributeSupport;
import one.widebox.foggyland.notification.MailSender;
import one.widebox.foggyland.notification.MailSenderImpl;
import one.widebox.foggyland.notification.SmtpClient;
import one.widebox.foggyland.notification.SmtpClientImpl;
import one.widebox.foggyland.notification.loggers.MailSenderLogger;
import one.widebox.foggyland.notification.loggers.MailSenderLoggerImpl;
import one.widebox.foggyland.tapestry5.DateTranslator;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.commons.io.IOUtils;

import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.Translator;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.hibernate.HibernateTransactionAdvisor;
import org.apache.tapestry5.internal.services.RequestPageCache;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.MethodAdviceReceiver;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.Contribute;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Local;
import org.apache.tapestry5.ioc.annotations.Match;
import org.apache.tapestry5.ioc.annotations.Startup;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.ioc.services.ApplicationDefaults;
import org.apache.tapestry5.ioc.services.ClasspathURLConverter;
import org.apache.tapestry5.ioc.services.ParallelExecutor;
import org.apache.tapestry5.ioc.services.SymbolProvider;
import org.apache.tapestry5.ioc.services.cron.CronSchedule;
import org.apache.tapestry5.ioc.services.cron.PeriodicExecutor;
import org.apache.tapestry5.services.ComponentClassResolver;
import org.apache.tapestry5.services.ComponentSource;
import org.apache.tapestry5.services.PageRenderLinkSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestExceptionHandler;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;
import org.slf4j.Logger;

/**
 * This module is automatically included as part of the Tapestry IoC Registry
 */
public class AppModule {
    /**
     * Single-argument bind calls let Tapestry locate the implementation by its Impl suffix in the
     * same package, with the interface's simple name as service id; several implementations of one
     * interface, like FieldTranslator and ReportPrinter, need distinct withId values so they can
     * be injected by id.
     */
    public static void bind(ServiceBinder binder) {
        binder.bind(AppConfigService.class);
        binder.bind(AppService.class);
        binder.bind(CacheService.class);
        binder.bind(ChartService.class);
        binder.bind(DsejGsonService.class);
        binder.bind(InspectionService.class);
        binder.bind(InspectorClientSessionService.class);
        binder.bind(OrganizationService.class);
        binder.bind(OrgWeightService.class);
        binder.bind(PasswordService.class);
        binder.bind(PvSynchronizeService.class);
        binder.bind(QuartzService.class);
        binder.bind(QuestionnaireService.class);
        binder.bind(SelectModelService.class);
        binder.bind(TrainingService.class);
        binder.bind(UserService.class);
        binder.bind(ViolationService.class);

        binder.bind(AppLogger.class);
        binder.bind(MailLogger.class);
        binder.bind(SessionAttributeSupport.class);

        binder.bind(MailSenderLogger.class, MailSenderLoggerImpl.class);

        binder.bind(FieldTranslator.class, DateTimeTranslator.class).withId("dateTimeTranslator");
        binder.bind(FieldTranslator.class, TimeTranslator.class).withId("timeTranslator");

        binder.bind(ApiExecutor.class);
        binder.bind(ApiService.class);
        binder.bind(InspectorProfileService.class);

        binder.bind(ImageUrlSupport.class);

        binder.bind(ReportPrinter.class, Printer_A1.class).withId("printer_A1");
        binder.bind(ReportPrinter.class, Printer_A3.class).withId("printer_A3");
        binder.bind(ReportPrinter.class, Printer_A4.class).withId("printer_A4");
        binder.bind(ReportPrinter.class, Printer_A5.class).withId("printer_A5");
        binder.bind(ReportPrinter.class, Printer_A6.class).withId("printer_A6");
        binder.bind(ReportPrinter.class, Printer_A7.class).withId("printer_A7");
        binder.bind(ReportPrinter.class, Printer_A8.class).withId("printer_A8");
        binder.bind(ReportPrinter.class, Printer_A9.class).withId("printer_A9");
        binder.bind(ReportPrinter.class, Printer_A10.class).withId("printer_A10");
        binder.bind(ReportPrinter.class, Printer_A11.class).withId("printer_A11");
        binder.bind(ReportPrinter.class, Printer_A12.class).withId("printer_A12");
        binder.bind(ReportPrinter.class, Printer_A13.class).withId("printer_A13");

        binder.bind(ReportPrinter.class, Printer_B2.class).withId("printer_B2");
        binder.bind(ReportPrinter.class, Printer_B4.class).withId("printer_B4");
        binder.bind(ReportPrinter.class, Printer_Course_Answer.class).withId("printer_Course_Answer");
        binder.bind(ReportPrinter.class, Printer_Inspection_Shift.class).withId("printer_Inspection_Shift");
        binder.bind(ReportPrinter.class, Printer_License_Exam_Answer.class).withId("printer_License_Exam_Answer");
        binder.bind(ReportPrinter.class, Printer_Organization_List.class).withId("printer_Organization_List");
        binder.bind(ReportPrinter.class, Printer_Weight_Change_Record.class).withId("printer_Weight_Change_Record");
        binder.bind(ReportPrinter.class, Printer_C1.class).withId("printer_C1");

        binder.bind(BatchReportService.class);
    }

    /**
     * The sender name is computed once, when the service is built, so a later change to the stored
     * production flag does not alter the name used by this MailSender instance.
     */
    public static MailSender buildMailSender(@Inject ParallelExecutor executor,
                                             @Inject AppConfigService appConfigService,
                                             @Symbol("app.smtp.host") String host,
                                             @Symbol("app.smtp.port") Integer port,
                                             @Symbol("app.smtp.from-email") String fromEmail,
                                             @Symbol("app.smtp.from-name") String fromName,
                                             @Inject MailSenderLogger logger
    ) {
        AppConfig appConfig = appConfigService.findAppConfig();
        // A null production flag counts as non-production; Boolean.TRUE.equals avoids unboxing
        // null.
        boolean isProduction = Boolean.TRUE.equals(appConfig.getProduction());
        // Outside production the display name is prefixed, e.g. a from-name of "Inspections"
        // becomes "[Test] Inspections".
        String senderName = isProduction ? fromName : "[Test] " + fromName;
        SmtpClient smtpClient = new SmtpClientImpl(host, port, fromEmail, senderName, null, null, false, false, true);
        return new MailSenderImpl(executor, smtpClient, logger);
    }

    @Match(value = {"*Dao", "*Service", "*Sender", "*Logger"})
    public static void adviseTransactions(HibernateTransactionAdvisor advisor, MethodAdviceReceiver receiver) {
        advisor.addTransactionCommitAdvice(receiver);
    }

    /**
     * Overrides framework factory defaults: whitespace is kept in rendered output and production
     * mode is off, so Tapestry shows its development-mode behaviour.
     */
    public static void contributeFactoryDefaults(MappedConfiguration<String, Object> configuration) {
        configuration.override("tapestry.application-version", "1.0");
        configuration.override("tapestry.compress-whitespace", false);
        configuration.override("tapestry.production-mode", false);
    }

    /**
     * Replaces the default ClasspathURLConverter service with ClasspathURLConverterJBoss7Dot1 for
     * the whole registry.
     */
    public static void contributeServiceOverride(MappedConfiguration<Class, Object> configuration) {
        configuration.add(ClasspathURLConverter.class, new ClasspathURLConverterJBoss7Dot1());
    }

    public static void contributeApplicationDefaults(
            MappedConfiguration<String, Object> configuration) {
        // zh_TW is the only supported locale, so every request resolves to it.
        configuration.add("tapestry.supported-locales", "zh_TW");
        // Builds the Hibernate session factory while the registry starts instead of on first use,
        // which lets the @Startup methods below query the database.
        configuration.add("tapestry.hibernate.early-startup", "true");

        configuration.add("tapestry.hmac-passphrase", "CHANGE_ME_HMAC_PASSPHRASE");

        configuration.add("tapestry.enable-pageloading-mask", "false");

        // The grid pager shows three page links on each side of the current page.
        configuration.add("tapestry.components.gridpager_page_range", "3");
    }

    @Contribute(SymbolProvider.class)
    @ApplicationDefaults
    public static void setupEnvironment(MappedConfiguration<String, Object> configuration) {
        // Selects jQuery as the JavaScript infrastructure and points Bootstrap at the mybootstrap
        // folder in the web context; minification is off, so scripts are served as written.
        configuration.add("tapestry.javascript-infrastructure-provider", "jquery");
        configuration.add("tapestry.bootstrap-root", "context:mybootstrap");
        configuration.add("tapestry.omit-generator-meta", true);
        configuration.add("tapestry.enable-minification", false);
    }

    public RequestFilter buildTimingFilter(final Logger log) {
        return new RequestFilter() {
            @Override
            public boolean service(Request request, Response response, RequestHandler handler) throws IOException {
                long startTime = System.currentTimeMillis();
                // The finally block logs the elapsed time even when the handler throws, and the
                // exception still propagates unchanged.
                try {
                    return handler.service(request, response);
                } finally {
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    // Logged at trace level, so timings appear only when that logger is set to
                    // trace.
                    log.trace("Request time: {} ms", elapsedTime);
                }
            }
        };
    }

    /**
     * Maps entity classes to data type names, which BeanDisplay and BeanEditor use to find the
     * display and edit blocks for properties of those types.
     */
    public static void contributeDefaultDataTypeAnalyzer(
            MappedConfiguration<Class<?>, String> configuration) {
        configuration.add(Organization.class, "organization");
        configuration.add(Training.class, "training");
        configuration.add(Inspector.class, "inspector");
        configuration.add(OrganizationType.class, "type");

        configuration.add(Parish.class, "parish");
        configuration.add(Subdistrict.class, "subdistrict");
        configuration.add(Department.class, "dept");
    }

    /**
     * Adds the local timing filter to the request handler pipeline.
     */
    @Contribute(RequestHandler.class)
    public void addTimingFilter(OrderedConfiguration<RequestFilter> configuration,
                                @Local RequestFilter filter) {
        // Added under the id "Timing" with no ordering constraints, so its place among the other
        // request filters is left to Tapestry's ordering.
        configuration.add("Timing", filter);
    }

    /**
     * Decorates the existing RequestExceptionHandler: it first checks the exception message for
     * known framework error texts, then looks for a RedirectException in the cause chain, and only
     * otherwise passes the exception on to the original handler.
     */
    public static RequestExceptionHandler decorateRequestExceptionHandler(Object delegate,
                                                                          ComponentSource componentSource,
                                                                          Response response,
                                                                          RequestPageCache requestPageCache,
                                                                          PageRenderLinkSource linkSource,
                                                                          ComponentClassResolver resolver) {
        return new RequestExceptionHandler() {
            public void handleRequestException(Throwable exception) throws IOException {
                String message = exception.getMessage();
                // A form submission that arrives without POST or without form data is sent back to
                // the active page through an event link with an empty event name instead of
                // producing an error page.
                if (message != null && message.contains("Forms require that the request method be POST and that the t:formdata query parameter have values")) {
                    Link link = componentSource.getActivePage().getComponentResources().createEventLink("");
                    // Every colon is stripped from the redirect URI before it is sent.
                    String uri = link.toRedirectURI().replaceAll(":", "");
                    response.sendRedirect(uri);
                } else if (message != null && message.contains("Exception assembling root component of page")
                        && message.contains("is abstract and can not be instantiated.")) {
                    // A page whose root component class is abstract is answered as 404.
                    response.sendError(404, "Page not found");
                } else if (message != null && message.contains("Coercion of")
                        && message.contains("failed: For input string:")) {
                    // Failed coercions of request values, numeric input strings here and enum
                    // names in the next branch, are answered as 400 rather than as a server error.
                    response.sendError(400, "Bad Request");
                } else if (message != null && message.contains("Coercion of ") &&
                        message.contains("does not identify a value from enumerated type")) {
                    response.sendError(400, "Bad Request");
                } else {
                    // look for a RedirectException in the cause chain
                    Throwable cause = exception;
                    // The counter stops the walk after at most 1001 steps, so a cyclic cause chain
                    // cannot loop forever.
                    int i = 0;
                    while ((cause != null) && !(cause instanceof RedirectException) && i <= 1000) {
                        cause = cause.getCause();
                        i++;
                    }
                    if (cause instanceof RedirectException) {
                        RedirectException redirectException = (RedirectException) cause;
                        Link pageLink = redirectException.getPageLink();
                        // Without a ready link the redirect target is derived: the exception
                        // message is used as a page name, and a page class, when present, takes
                        // precedence and is resolved to its logical page name.
                        if (pageLink == null) {
                            String pageName = redirectException.getMessage();
                            Class pageClass = redirectException.getPageClass();
                            if (pageClass != null) {
                                pageName = resolver.resolvePageClassNameToPageName(pageClass.getName());
                            }
                            pageLink = linkSource.createPageRenderLink(pageName);
                        }
                        if (pageLink != null) {
                            String redirectURI = pageLink.toRedirectURI();
                            response.sendRedirect(redirectURI);
                            // Returns right after the redirect so the delegate handler does not
                            // also process the exception.
                            return;
                        }
                    }
                    ((RequestExceptionHandler) delegate).handleRequestException(exception);
                }
            }
        };
    }

    public static void contributeTranslatorSource(MappedConfiguration<Class<?>, Translator<?>> configuration) {
        // Registers DateTranslator for java.util.Date fields, so form fields bound to Date values
        // are translated by it.
        configuration.add(Date.class, new DateTranslator());
    }

    /**
     * Seeds the configuration once: a config with a null id is taken to mean no row is stored yet,
     * and the SQL in default-app-config.sql on the classpath is run.
     */
    @Startup
    public static void createDefaultAppConfig(AppConfigService appConfigService, Dao dao,
                                              HibernateSessionManager sessionManager) throws IOException {
        if (appConfigService.findAppConfig().getId() == null) {
            dao.executeUpdateNativeSQL(IOUtils.toString(AppModule.class.getResource("/default-app-config.sql"), "UTF-8"));
            // The commit is explicit because this runs at registry startup, outside any
            // @CommitAfter method or request.
            sessionManager.commit();
        }
    }

    @Startup
    public static void startupJobs(CacheService cacheService) {
        // Fills the risk-training cache at startup instead of waiting for the nightly job that
        // recalculates risk training.
        cacheService.updateRiskTraining();
    }

    /**
     * Registers the periodic jobs; the cron fields are seconds, minutes, hours, day of month,
     * month and day of week, e.g. "0 15 0 * * ?" fires at 00:15:00 every day.
     */
    @Startup
    public static void scheduleJobs(PeriodicExecutor executor, QuartzService quartzService,
                                    PvSynchronizeService pvSynchronizeService,
                                    AppService appService) {
        // The nightly weight job runs its steps in sequence in one thread, so later calculations
        // see the results of earlier ones in the same run.
        executor.addJob(new CronSchedule("0 15 0 * * ?"), "calculate weight", new Runnable() {
            @Override
            public void run() {
                quartzService.calculateOrgDailyWeightOfYesterday();
                quartzService.cancelPendingInspectionTaskBeforeToday();
                quartzService.setFollowUpStatusAsOverdue();
                quartzService.calculateRiskTraining();
                quartzService.calculateOrgWithRiskTrainingType();
                quartzService.calculateOrgLastInspectDate();
                quartzService.calculateOrganizationWeight();
                quartzService.calculateOrganizationQuarterGrade(); // after the above steps
                quartzService.updateLastFollowUpStepInspectionTaskNumAndStatus();
                quartzService.calculateSeasonInspectNum();
            }
        });

        // Monthly data analysis runs twice a month: at 04:30 on the 15th here and at 04:30 on the
        // last day of the month in the next job ("L").
        executor.addJob(new CronSchedule("0 30 4 15 * ?"), "data analysis 1", new Runnable() {
            @Override
            public void run() {
                quartzService.calculateMonthlyDataAnalysis();
            }
        });

        executor.addJob(new CronSchedule("0 30 4 L * ?"), "data analysis 2", new Runnable() {
            @Override
            public void run() {
                quartzService.calculateMonthlyDataAnalysis();
            }
        });

        // Despite its name, this 02:00 job also creates today's questionnaire answers, handles
        // inspector client sessions and removes outdated batch reports, in that order.
        executor.addJob(new CronSchedule("0 0 2 * * ?"), "delete temp file before today", new Runnable() {
            @Override
            public void run() {
                quartzService.createQuestionnaireAnswerOfToday();//1. before invalidate expired client session
                quartzService.invalidateExpiredInspectorClientSession();//2.
                quartzService.deleteOutdatedInspectorClientSession();//3. after invalidate expired client session
                // Calls AppService.deleteTempFileBeforeToday, whose @CommitAfter takes effect
                // through adviseTransactions because the service id ends in "Service".
                appService.deleteTempFileBeforeToday();
                quartzService.deleteOutdatedBatchReport();
            }
        });

        executor.addJob(new CronSchedule("0 0 6 * * ?"), "auto assign shift", new Runnable() {
            @Override
            public void run() {
                quartzService.autoAssignShiftForTomorrow();
            }
        });

        executor.addJob(new CronSchedule("0 0 3 * * ?"), "handle new organization", new Runnable() {
            @Override
            public void run() {
                quartzService.handleNewOrganization();
            }
        });

        // Runs at 01:30, 03:30 and 13:30 daily; organizations are updated before employees, and
        // inspector emails last.
        executor.addJob(new CronSchedule("0 30 1,3,13 * * ?"), "synch pv", new Runnable() {
            @Override
            public void run() {
                pvSynchronizeService.updateOrganizationFromPublicView();
                pvSynchronizeService.updateEmployeeFromPublicView();
                pvSynchronizeService.updateInspectorEmail();
            }
        });

        executor.addJob(new CronSchedule("0 0 13 * * ?"), "email notification", new Runnable() {
            @Override
            public void run() {
                quartzService.sendInspectionTaskNotice();
            }
        });

        // Fires every 15 minutes from 06:00 through 23:45, e.g. 06:00, 06:15, ... 23:45, and not
        // between midnight and 06:00.
        executor.addJob(new CronSchedule("0 0/15 6-23 * * ?"), "update inspection task", new Runnable() {
            @Override
            public void run() {
                quartzService.updateInspectionTask();
            }
        });
    }


}
