/*
 * Base for the application's components, giving them the signed-in user's session data, role
 * checks, select models for forms, display formats, page logging and page titles. The session
 * attributes are kept in the HTTP session under fixed keys, so a value written here, such as the
 * user level, is seen by every page and component that reads the same key. Dropdown models come
 * either from fixed constants in ApplicationConstants or from SelectModelService.
 */
package one.widebox.dsejims.components;

import java.util.Arrays;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.enums.UserLevel;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.services.AppConfigService;
import one.widebox.dsejims.services.SelectModelService;
import one.widebox.dsejims.services.loggers.AppLogger;
import one.widebox.foggyland.tapestry5.DefaultOptionModel;
import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;

public abstract class BaseComponent
{
    /**
     * Stored in the session under this key; setUserLevel changes it for the rest of the session,
     * and the is*Level checks below all read it.
     */
    @SessionAttribute("app.user.level")
    private UserLevel userLevel;

    @SessionAttribute("app.user.id")
    private String currentUserId;

    @SessionAttribute("app.user.cname")
    private String currentUserChiName;

    @SessionAttribute("app.user.displayName")
    private String currentUserDisplayName;

    @SessionAttribute("app.inspector.id")
    private Long currentInspectorId;

    @Inject
    private SelectModelService selectModelService;

    @Inject
    protected Logger logger;

    @Inject
    private Messages messages;

    @Inject
    private ComponentResources resources;

    @Inject
    private AppLogger appLogger;

    @Inject
    private AppConfigService appConfigService;

    /**
     * Reads the configuration on every call; any production value other than Boolean.TRUE,
     * including null, counts as testing.
     */
    public boolean isTesting() {
        AppConfig appConfig = appConfigService.findAppConfig();
        return !Boolean.TRUE.equals(appConfig.getProduction());
    }


    public String getCurrentUserId(){
        return currentUserId;
    }

    public String getCurrentUsername() {
        return currentUserChiName;
    }

    public String getCurrentUserDisplayName() {
        return currentUserDisplayName;
    }

    public Long getCurrentInspectorId(){
        return currentInspectorId;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public boolean isInspectorLevel(){
        return UserLevel.INSPECTOR.equals(userLevel);
    }

    public boolean isCoordinatorLevel(){
        return UserLevel.COORDINATOR.equals(userLevel);
    }

    public boolean isSupervisorLevel(){
        return UserLevel.SUPERVISOR.equals(userLevel);
    }

    public boolean isAdminLevel(){
        return UserLevel.ADMIN.equals(userLevel);
    }

    public SelectModel getYearModel(){
        return ApplicationConstants.YEAR_MODEL;
    }

    public SelectModel getMonthModel(){
        return ApplicationConstants.MONTH_MODEL;
    }

    public SelectModel getInspectionVersionModel(){
        return ApplicationConstants.INSPECTION_VERSION_MODEL;
    }

    public SelectModel getTimeModel(){
        return ApplicationConstants.TIME_MODEL;
    }

    /**
     * Built anew on each call with four options, 1, 4, 7 and 10, each stored with a value equal to
     * its label.
     */
    public SelectModel getQuarterModel()
    {
        DefaultOptionModel model1 = new DefaultOptionModel(1, "1");
        DefaultOptionModel model2 = new DefaultOptionModel(4, "4");
        DefaultOptionModel model3 = new DefaultOptionModel(7, "7");
        DefaultOptionModel model4 = new DefaultOptionModel(10, "10");
        return new DefaultSelectModel(Arrays.asList(model1,model2,model3,model4));
    }

    public SelectModel getInspectorModel(){
        return selectModelService.getInspectorModel();
    }

    public SelectModel getOrganizationTypeModel(){
        return selectModelService.getOrganizationTypeModel();
    }

    public SelectModel getTrainingTypeModel() {
        return selectModelService.getTrainingTypeModel();
    }

    public SelectModel getMonitoringCategoryModel() {
        return selectModelService.getMonitoringCategoryModel();
    }

    public SelectModel getQuestionOptionNumModel(){
        return ApplicationConstants.QUESTION_OPTION_NUM_MODEL;
    }

    public String getDateFormat(){
        return "YYYY-MM-DD";
    }

    public String getDateAndTimeFormat(){
        return "YYYY-MM-DD HH:mm";
    }

    public String getShortTimeOnlyFormat(){
        return "HH:mm";
    }

    public String getCopyrightText(){
        Integer year = CalendarHelper.yearOfToday();
        return messages.format("copyright-text", year);
    }

    /**
     * Logs with no data object by passing null to the two-argument form.
     */
    protected void logPage(String description){
        logPage(description,null);
    }

    /**
     * The category uses the runtime class's simple name, so a subclass such as
     * AdministrativeProcedure logs under page/AdministrativeProcedure; the description and data
     * object go to AppLogger unchanged.
     */
    protected void logPage(String description,Object dataObj){
        StringBuilder sb = new StringBuilder(100);
        sb.append("page/")
          .append(getClass().getSimpleName());
        String category = sb.toString();
        appLogger.log(category,description,dataObj);
    }

    /**
     * Builds the key from the containing page's simple class name, not this component's, e.g.
     * html.Home on the Home page, and falls back to the shared html-title message when that key is
     * absent.
     */
    public String getHtmlTitle(){
        String key = new StringBuilder(100).append("html.").append(resources.getPage().getClass().getSimpleName()).toString();
        if(messages.contains(key)){
            return messages.get(key);
        }else{
            return messages.get("html-title");
        }

    }

}
