/*
 * Layout wrapper that draws the navigation tabs, marks the current page's tab as active, shows the
 * user and lets a user switch between the roles they hold. Each static Tab groups the page classes
 * that belong under one heading; getTabs picks the tabs from the session user level, and the
 * template iterates them through the tab property, calling getPageNameOfTab, getTabLabel and
 * getTabCss for each. Switching roles writes a new level into the session and goes to Home, so the
 * next render builds a different tab set.
 */
package one.widebox.dsejims.components;

import com.google.common.base.CaseFormat;

import one.widebox.dsejims.entities.enums.UserLevel;
import one.widebox.dsejims.pages.AddInspectorStepOne;
import one.widebox.dsejims.pages.AddInspectorStepTwo;
import one.widebox.dsejims.pages.AnswerDetails;
import one.widebox.dsejims.pages.CompletedFollowUpStep;
import one.widebox.dsejims.pages.CreateInspectionShiftStepOne;
import one.widebox.dsejims.pages.CreateInspectionShiftStepThree;
import one.widebox.dsejims.pages.CreateInspectionShiftStepTwo;
import one.widebox.dsejims.pages.CreateInspectionTask;
import one.widebox.dsejims.pages.CreateInspectionTaskStepOne;
import one.widebox.dsejims.pages.CreateInspectionTaskStepTwo;
import one.widebox.dsejims.pages.CreateInspectionViolationFinalStepOne;
import one.widebox.dsejims.pages.CreateInspectionViolationFinalStepTwo;
import one.widebox.dsejims.pages.CreateInspectionViolationStepOne;
import one.widebox.dsejims.pages.CreateInspectionViolationStepTwo;
import one.widebox.dsejims.pages.CreateOrgWeightChangeRecordDetails;
import one.widebox.dsejims.pages.CreateOrgWeightChangeSpecialRecordDetails;
import one.widebox.dsejims.pages.CreateOrganizationViolationStepOne;
import one.widebox.dsejims.pages.CreateOrganizationViolationStepTwo;
import one.widebox.dsejims.pages.CreateUserStepOne;
import one.widebox.dsejims.pages.CreateUserStepTwo;
import one.widebox.dsejims.pages.FileProcessDetails;
import one.widebox.dsejims.pages.FilterOrgCodeDetails;
import one.widebox.dsejims.pages.FollowUpStepDetails;
import one.widebox.dsejims.pages.HandleOrganizationQuarterGrade;
import one.widebox.dsejims.pages.Home;
import one.widebox.dsejims.pages.InspectionShiftDetails;
import one.widebox.dsejims.pages.InspectionShiftListing;
import one.widebox.dsejims.pages.InspectionTaskDetails;
import one.widebox.dsejims.pages.InspectionTaskListing;
import one.widebox.dsejims.pages.InspectionViolationDetails;
import one.widebox.dsejims.pages.InspectionViolationFinalDetails;
import one.widebox.dsejims.pages.InspectorDetails;
import one.widebox.dsejims.pages.InspectorListing;
import one.widebox.dsejims.pages.LocationDetails;
import one.widebox.dsejims.pages.LogDetails;
import one.widebox.dsejims.pages.MailLogDetails;
import one.widebox.dsejims.pages.OrgWeightChangeRecordDetails;
import one.widebox.dsejims.pages.OrganizationDetails;
import one.widebox.dsejims.pages.OrganizationListing;
import one.widebox.dsejims.pages.OrganizationSpecialCaseDetails;
import one.widebox.dsejims.pages.OrganizationViolationDetails;
import one.widebox.dsejims.pages.OtherFollowUpDetails;
import one.widebox.dsejims.pages.QuestionDetails;
import one.widebox.dsejims.pages.QuestionnaireDetails;
import one.widebox.dsejims.pages.QuestionnaireManagement;
import one.widebox.dsejims.pages.ReplaceInspectorOfShift;
import one.widebox.dsejims.pages.Reports;
import one.widebox.dsejims.pages.SelectOrganization;
import one.widebox.dsejims.pages.SendInspectionTaskNotice;
import one.widebox.dsejims.pages.SysConfig;
import one.widebox.dsejims.pages.TrainingDetails;
import one.widebox.dsejims.pages.TrainingListing;
import one.widebox.dsejims.pages.UpdateFollowUpStepStatus;
import one.widebox.dsejims.pages.UploadInspectionTaskFile;
import one.widebox.dsejims.pages.UserDetails;
import one.widebox.dsejims.pages.UserListing;
import one.widebox.dsejims.pages.ViolationDealWithDetails;
import one.widebox.dsejims.pages.ViolationDealWithFinalDetails;
import one.widebox.dsejims.pages.WorkingTimeDetails;
import one.widebox.dsejims.pages.WorkingTimeListing;
import one.widebox.dsejims.pages.inspector.MyInspectionTaskDetails;
import one.widebox.dsejims.pages.inspector.MyInspectionTaskListing;
import one.widebox.dsejims.pages.inspector.MyInspectionViolationDetails;
import one.widebox.dsejims.pages.inspector.MyTrainingStudentAttendDetails;
import one.widebox.dsejims.pages.inspector.MyUploadInspectionTaskFile;
import one.widebox.dsejims.pages.inspector.MyWorkingTimeDetails;
import one.widebox.dsejims.pages.inspector.MyWorkingTimeListing;
import one.widebox.foggyland.tapestry5.Tab;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.services.ComponentClassResolver;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

/**
 * Every page wrapped in this component gets these Bootstrap JavaScript modules and stylesheets,
 * including the non-responsive Bootstrap variant and app.css.
 */
@Import(module = {"bootstrap/collapse","bootstrap/modal","bootstrap/dropdown","bootstrap/popover","bootstrap/tooltip"},
        stylesheet = {"bootstrap-nonresponsive.css","bootstrap-no-border-radius.css","date-picker-no-footer.css",
                "bootstrap-datetimepicker.min.css",
                "font-awesome-4.6.3/css/font-awesome.min.css",
                "app.css"})
public class Border extends BaseComponent
{
    // Each Tab is built from page class names; getTabCss compares them with the current page's
    // class name, so a page listed in a Tab highlights that tab. Home stands alone.
    private final static Tab TAB_HOME = new Tab(Home.class.getName());

    // Organization pages, including violation, quarter grade, weight change and follow-up pages,
    // all highlight this tab.
    private final static Tab TAB_ORGANIZATION = new Tab(OrganizationListing.class.getName(),
            OrganizationDetails.class.getName(),
            OrganizationViolationDetails.class.getName(),
            CreateOrganizationViolationStepOne.class.getName(),
            CreateOrganizationViolationStepTwo.class.getName(),
            HandleOrganizationQuarterGrade.class.getName(),
            OrganizationSpecialCaseDetails.class.getName(),
            OrgWeightChangeRecordDetails.class.getName(),
            CreateOrgWeightChangeRecordDetails.class.getName(),
            OtherFollowUpDetails.class.getName(),
            FileProcessDetails.class.getName(),
            FollowUpStepDetails.class.getName(),
            UpdateFollowUpStepStatus.class.getName(),
            CompletedFollowUpStep.class.getName(),
            CreateOrgWeightChangeSpecialRecordDetails.class.getName()
    );

    // Pages reached from the task listing; the lower group of final violation pages also
    // highlights this tab.
    private final static Tab TAB_INSPECTION_TASK = new Tab(InspectionTaskListing.class.getName(),
            InspectionTaskDetails.class.getName(),
            UploadInspectionTaskFile.class.getName(),
            CreateInspectionViolationStepOne.class.getName(),
            InspectionViolationDetails.class.getName(),
            CreateInspectionViolationStepTwo.class.getName(),
            ViolationDealWithDetails.class.getName(),
            SelectOrganization.class.getName(),
            CreateInspectionTask.class.getName(),

            CreateInspectionViolationFinalStepOne.class.getName(),
            CreateInspectionViolationFinalStepTwo.class.getName(),
            InspectionViolationFinalDetails.class.getName(),
            ViolationDealWithFinalDetails.class.getName()
    );

    // CreateInspectionTaskStepOne and CreateInspectionTaskStepTwo are listed under the shift tab
    // rather than the task tab, so during those steps the shift tab is the active one.
    private final static Tab TAB_INSPECTION_SHIFT = new Tab(InspectionShiftListing.class.getName(),
            InspectionShiftDetails.class.getName(),
            CreateInspectionTaskStepOne.class.getName(),
            CreateInspectionTaskStepTwo.class.getName(),
            CreateInspectionShiftStepOne.class.getName(),
            CreateInspectionShiftStepTwo.class.getName(),
            CreateInspectionShiftStepThree.class.getName(),
            ReplaceInspectorOfShift.class.getName(),
            SendInspectionTaskNotice.class.getName()
    );

    private final static Tab TAB_WORKING_TIME = new Tab(WorkingTimeListing.class.getName(),
            WorkingTimeDetails.class.getName()
    );

    private final static Tab TAB_USER = new Tab(UserListing.class.getName(),
            UserDetails.class.getName(),
            CreateUserStepOne.class.getName(),
            CreateUserStepTwo.class.getName()
    );

    private final static Tab TAB_QUESTIONNAIRE = new Tab(QuestionnaireManagement.class.getName(),
            QuestionnaireDetails.class.getName(),
            QuestionDetails.class.getName(),
            AnswerDetails.class.getName()
    );

    private final static Tab TAB_INSPECTOR = new Tab(InspectorListing.class.getName(),
            InspectorDetails.class.getName(),
            AddInspectorStepOne.class.getName(),
            AddInspectorStepTwo.class.getName()
    );

    private final static Tab TAB_REPORTS = new Tab(Reports.class.getName());

    private final static Tab TAB_TRAINING = new Tab(TrainingListing.class.getName(),
            TrainingDetails.class.getName()
    );


    // The configuration tab also covers the location, mail log and log detail pages.
    private final static Tab TAB_CONFIG = new Tab(SysConfig.class.getName(),
            FilterOrgCodeDetails.class.getName(),
            LocationDetails.class.getName(),
            MailLogDetails.class.getName(),
            LogDetails.class.getName()
    );

    // Inspector-only task, upload, violation and training attendance pages, grouped apart from the
    // coordinator's task tab.
    private final static Tab TAB_MY_INSPECTION_TASK = new Tab(MyInspectionTaskListing.class.getName(),
            MyInspectionTaskDetails.class.getName(),
            MyUploadInspectionTaskFile.class.getName(),
            MyInspectionViolationDetails.class.getName(),
            MyTrainingStudentAttendDetails.class.getName()
    );

    private final static Tab MY_TAB_WORKING_TIME = new Tab(MyWorkingTimeListing.class.getName(),
            MyWorkingTimeDetails.class.getName()
    );

    // Injected so the home action can set its active category before navigating there.
    @InjectPage
    private Home home;
    // Separate injected copies, because the matching fields in BaseComponent are private.
    @Inject
    private ComponentResources resources;
    @Inject
    private ComponentClassResolver componentClassResolver;
    @Inject
    private Messages messages;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    // Application version read from the tapestry.application-version symbol and exposed to the
    // template.
    @Property
    @Inject
    @Symbol("tapestry.application-version")
    private String appVersion;

    // Role rights held in the session under these keys; they decide which switch links show and
    // whether a switch action takes effect, apart from the level currently active.
    @SessionAttribute("inspectorRight")
    private boolean inspectorRight;
    @SessionAttribute("coordinatorRight")
    private boolean coordinatorRight;
    @SessionAttribute("supervisorRight")
    private boolean supervisorRight;
    @SessionAttribute("adminRight")
    private boolean adminRight;

    // Loop variable set by the template while it iterates getTabs; the tab getters below read it,
    // so they only give meaningful results inside that loop.
    @Property
    private Tab tab;

    // Inspectors get their own task and working-time tabs, coordinators five tabs around tasks,
    // shifts and reports, supervisors eight with organization, inspector and training added, and
    // the final branch, reached for every level not matched above, returns all eleven including
    // user, questionnaire and config. A new array is built on each call.
    public Tab[] getTabs()
    {
        if(isInspectorLevel()){
            return new Tab[]{TAB_HOME,TAB_MY_INSPECTION_TASK,MY_TAB_WORKING_TIME};
        }else if(isCoordinatorLevel()){
            return new Tab[]{TAB_HOME,TAB_INSPECTION_TASK,TAB_INSPECTION_SHIFT,TAB_WORKING_TIME,TAB_REPORTS};
        }else if(isSupervisorLevel()){
            return new Tab[]{TAB_HOME,TAB_ORGANIZATION,TAB_INSPECTION_TASK,TAB_INSPECTION_SHIFT,TAB_WORKING_TIME,
                             TAB_INSPECTOR,TAB_REPORTS,TAB_TRAINING};
        }else{
            //ADMIN
            return new Tab[]{TAB_HOME,TAB_ORGANIZATION,TAB_INSPECTION_TASK,TAB_INSPECTION_SHIFT,TAB_WORKING_TIME,
                             TAB_USER,TAB_QUESTIONNAIRE,TAB_INSPECTOR,TAB_REPORTS,TAB_TRAINING,TAB_CONFIG};
        }

    }

    // Converts the tab's name, a page class name, into Tapestry's logical page name for building
    // the link.
    public String getPageNameOfTab()
    {
        return componentClassResolver.resolvePageClassNameToPageName(tab.getName());
    }

    public String getTabLabel()
    {
        // Turns the tab's simple name into a message key, e.g. InspectionTaskListing becomes
        // inspection-task-listing-tab, and reads the label text from the messages.
        String labelKey = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_HYPHEN,tab.getSimpleName())+"-tab";
        return messages.get(labelKey);
    }

    public String getTabCss()
    {
        // Uses the fully qualified class name of the page that contains this Border, matching the
        // form the Tab constants were built with, and yields active or null.
        String currentPageName = resources.getPage().getClass().getName();
        return tab.contains(currentPageName) ? "active" : null;
    }

    // Returns the session display name held by BaseComponent.
    public String getUserDisplay(){
        return getCurrentUserDisplayName();
    }

    // Adds progress-top to the mainbar class whenever isTesting is true, so the bar's CSS differs
    // for non-production configurations.
    public String getMainbarCss(){
        return isTesting() ? "mainbar progress-top" : "mainbar";
    }

    // Sets the active category userAccountInfo on the injected Home page, then returns the Home
    // class to navigate there.
    public Object onActionFromHome()
    {
        home.setActiveCategory("userAccountInfo");
        return Home.class;
    }

    // Each switch action changes the session level only when the matching right is set; without it
    // the request still goes to Home with the level unchanged.
    public Object onActionFromSwitchToAdminMode()
    {
        if(adminRight){
            setUserLevel(UserLevel.ADMIN);
        }
        return Home.class;
    }

    public Object onActionFromSwitchToInspectorMode()
    {
        if(inspectorRight){
            setUserLevel(UserLevel.INSPECTOR);
        }
        return Home.class;
    }

    public Object onActionFromSwitchToCoordinatorMode()
    {
        if(coordinatorRight){
            setUserLevel(UserLevel.COORDINATOR);
        }
        return Home.class;
    }

    public Object onActionFromSwitchToSupervisorMode()
    {
        if(supervisorRight){
            setUserLevel(UserLevel.SUPERVISOR);
        }
        return Home.class;
    }

    // A switch link shows only when the user holds that right and is not already at that level;
    // e.g. a user in admin mode who also has inspectorRight sees the inspector switch but not the
    // admin one.
    public boolean isShowSwitchToAdminMode(){
        if(adminRight && !isAdminLevel()){
            return true;
        }else{
            return false;
        }
    }

    public boolean isShowSwitchToInspectorMode(){
        if(inspectorRight && !isInspectorLevel()){
            return true;
        }else{
            return false;
        }
    }

    public boolean isShowSwitchToCoordinatorMode(){
        if(coordinatorRight && !isCoordinatorLevel()){
            return true;
        }else{
            return false;
        }
    }

    public boolean isShowSwitchToSupervisorMode(){
        if(supervisorRight && !isSupervisorLevel()){
            return true;
        }else{
            return false;
        }
    }

    // Runs after rendering and asks for the datepicker and autosize JavaScript modules on every
    // page that uses this layout.
    public void afterRender()
    {
        javaScriptSupport.require("datepicker");
        javaScriptSupport.require("autosize");
    }
}
