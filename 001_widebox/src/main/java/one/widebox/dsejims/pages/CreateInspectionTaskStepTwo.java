/*
 * Shows the rows ticked on step one, takes a planned time for each, checks it against that row's
 * time window, and on success creates one inspection task per row for the shift. rows is persisted
 * and filled only by init, which step one calls before linking here; beginRender sends the user
 * back to step one when it is null or empty. The shift and date are not persisted, so they are
 * reloaded before each render and before form submission. After success the rows and step one's
 * ticked ids are cleared and the user is sent to the shift details page.
 */
package one.widebox.dsejims.pages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.dtos.TimeRule2Dto;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.dsejims.services.TrainingService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class CreateInspectionTaskStepTwo extends AdminPage {
    /**
     * Parses the shift date text joined by a space to a planned hour and minute.
     */
    private static final SimpleDateFormat DEFAULT_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    @InjectPage
    private CreateInspectionTaskStepOne createInspectionTaskStepOne;
    @Component
    private Form gridForm;
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;
    @Inject
    private WebSupport webSupport;
    @Inject
    private TrainingService trainingService;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private OrganizationService organizationService;
    @Inject
    private OrgWeightService orgWeightService;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private BeanModelSource beanModelSource;
    @Persist
    @Property
    private List<TimeRule2Dto> rows;
    @Property
    private TimeRule2Dto row;

    @Property
    private InspectionShift shift;

    @Property
    private Date date;

    @Persist
    @Property
    private Long inspectionShiftId;

    @Property
    private Set<Long> existedOrganizationIds;

    @Property
    private Date begin;


    /**
     * Keeps the candidates' order and replaces any earlier rows. Example: candidates with ids 5, 7
     * and 9 and selected ids {7, 9} give rows [7, 9]; selected ids with no matching candidate are
     * ignored.
     */
    public void init(List<TimeRule2Dto> candidates, Set<Long> selectedIds) {
        rows = new ArrayList<>();
        for (TimeRule2Dto timeRule2Dto : candidates) {
            if (selectedIds.contains(timeRule2Dto.getId()))
                rows.add(timeRule2Dto);
        }
    }

    /**
     * Runs before the submitted values are applied, so validation and onSuccess have the shift and
     * date. A null rows list, as after a successful submit cleared it, sends the user home.
     */
    public void onPrepareForSubmit() {
        shift = inspectionService.findInspectionShift(inspectionShiftId);
        date = CalendarHelper.getExactDate(shift.getBeginTime());

        if (rows == null) {
            throw new RedirectException(Home.class);
        }
    }

    /**
     * Each row gets its planned time set, even when it falls outside the window, and every failing
     * row records its own error. The window check compares text, so it relies on matching
     * fixed-width hour:minute forms, e.g. "09:30" lies between "09:00" and "12:00".
     */
    public void onValidateFromGridForm() {
        String dateText=StringHelper.format(date);
        for (TimeRule2Dto row : rows) {
            String planTimeText = row.getPlanTimeText();
            try {
                row.setPlanTime(DEFAULT_TIME_FORMAT.parse(dateText+" "+planTimeText));
                String beginTime = row.getBeginTime();
                String endTime = row.getEndTime();

                if(planTimeText.compareTo(beginTime)<0||planTimeText.compareTo(endTime)>0){
                    gridForm.recordError(messages.format("plan-time-error",planTimeText,beginTime+" ~ "+endTime));
                }
            }catch (Exception e){
                gridForm.recordError(messages.format("plan-time-error2",planTimeText));
            }
        }
    }



    /**
     * The first context value is the shift id, cleared first so a context-free request does not
     * reuse a persisted one.
     */
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        inspectionShiftId = null;
        if (eventContext.getCount() > 0) {
            inspectionShiftId = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return inspectionShiftId;
    }

    /**
     * One commit covers every row. Each row creates a task with both of the shift's inspectors,
     * then recalculates its organization's weight for the shift date and updates its follow-up
     * data.
     */
    @CommitAfter
    public Object onSuccess() {
        for (TimeRule2Dto row : rows) {
            TimeRule timeRule = trainingService.findTimeRule(row.getTimeRuleId());
            inspectionService.createInspectionTask(timeRule, row.getPlanTime(), shift.getInspectorId(), shift.getInspector2Id(), inspectionShiftId);
            organizationService.calculateOrganizationWeight12AndWeight(row.getOrganizationId(), date);
            orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(row.getOrganizationId());
        }
        alertManager.info(messages.get("operation-successfully"));
        logPage("Create Inspection Task", rows.toArray(new TimeRule2Dto[0]));
        // Clearing rows and step one's ticked ids stops a refresh or back navigation from reusing
        // this batch; step one creates a fresh empty set on its next render.
        rows = null;
        createInspectionTaskStepOne.setSelectedIds(null);
        return webSupport.createPageRenderLink(InspectionShiftDetails.class,inspectionShiftId);
    }




    /**
     * Matches on the time rule id, not the row id. The loop stops right after removing the row,
     * because continuing a for-each over a list that has just changed would throw.
     */
    @CommitAfter
    public void onActionFromRemove(Long id) {
        for (TimeRule2Dto row : rows) {
            if(row.getTimeRuleId().equals(id)){
                rows.remove(row);
                createInspectionTaskStepOne.removeSelectedId(id);
                break;
            }
        }
    }

    @Override
    public void beginRender() {
        super.beginRender();

        shift = inspectionService.findInspectionShift(inspectionShiftId);

        // The shift is checked before rows, so an unknown shift goes to the listing even when rows
        // is empty.
        if (shift.getId() == null) {
            throw new RedirectException(InspectionShiftListing.class);
        }

        date = CalendarHelper.getExactDate(shift.getBeginTime());
        existedOrganizationIds = inspectionService.existedOrganizationIds(date);
        if(rows == null || rows.isEmpty()){
            throw new RedirectException(CreateInspectionTaskStepOne.class);
        }
        begin = CalendarHelper.increaseDays(CalendarHelper.today(), -7);
    }
    public String getPrompt(){
        return messages.format("prompt",new Object[]{StringHelper.format(date)});
    }
    public boolean isShow(){
        return existedOrganizationIds.contains(row.getOrganizationId());
    }
    public boolean isShow2(){
        Date lastInspectDate = row.getLastInspectDate();
        if (lastInspectDate != null && !lastInspectDate.before(begin)) return true;
        return false;
    }

    public String getTimeText(){
        return shift.getBeginTimeText()+" ~ "+shift.getEndTimeShortText();
    }
    /**
     * Weight and begin time are the only columns the grid may sort on here.
     */
    public BeanModel<TimeRule2Dto> getModel(){
        BeanModel<TimeRule2Dto> model = beanModelSource.createDisplayModel(TimeRule2Dto.class, messages);
        TapestryHelper.unSortAllColumns(model);
        model.get("weight").sortable(true);
        model.get("beginTime").sortable(true);
        return model;
    }

    @Override
    @AfterRender
    public void afterRender() {
        javaScriptSupport.require("formatOnlyTime");
    }
    public String getRiskLevelCss(){
        return EnumCssHelper.getRiskLevelCss(row.getRiskLevel());
    }
    public String getRiskLevelText(){
        RiskLevel riskLevel = row.getRiskLevel();
        return riskLevel==null?"":messages.get("RiskLevel."+riskLevel);
    }

    public String getLastInspectDateText(){
        Date lastInspectDate = row.getLastInspectDate();
        return lastInspectDate==null?"":"("+row.getLastInspectDateText()+")";
    }
}
