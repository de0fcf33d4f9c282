/*
 * Lists the training time rules that fit the inspection shift given in the page context, and lets
 * the user filter them, sort them on up to three chosen columns and tick rows that step two then
 * receives. Each render reloads the shift, queries the rows through the training service with the
 * persisted filters and sorts them in place. The download action repeats the same query and sort
 * and passes the full filtered list to a report printer. Filters, sort choices, the row list and
 * the ticked ids are session-persisted, so they last across requests until the clear action or
 * step two resets them.
 */
package one.widebox.dsejims.pages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.dtos.TimeRule2Dto;
import one.widebox.dsejims.entities.InspectionShift;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.SortOrder;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.TrainingService;
import one.widebox.foggyland.tapestry5.DefaultOptionModel;
import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;

public class CreateInspectionTaskStepOne extends AdminPage {
    @InjectService("printer_Inspection_Shift")
    private ReportPrinter printer_Inspection_Shift;
    @InjectPage
    private CreateInspectionTaskStepTwo createInspectionTaskStepTwo;
    @Component
    private MyGrid grid;
    @Inject
    private Messages messages;
    @Inject
    private WebSupport webSupport;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private TrainingService trainingService;
    @Inject
    private BeanModelSource beanModelSource;
    /**
     * Persisted so that the grid form's success handler can pass the list shown at the last render
     * to step two without querying again.
     */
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

    @Persist
    @Property
    private String trainingName;

    @Persist
    @Property
    private String orgName;

    @Persist
    @Property
    private String districtId;

    @Persist
    @Property
    private String subdistrictId;

    @Persist
    @Property
    private CertYesOrNo trainingCert;

    @Persist
    @Property
    private YesOrNo trainingTypeRisk;

    @Persist
    @Property
    private YesOrNo newJoin;

    @Persist
    @Property
    private FollowUpStatus followUpStatus;

    @Persist
    private YesOrNo filterDrive;

    /**
     * Organization ids the inspection service returns for the shift date; isShow checks each row's
     * organization against this set.
     */
    @Property
    private Set<Long> existedOrganizationIds;

    /**
     * Seven days before today; isShow2 compares each row's last inspection date against it.
     */
    @Property
    private Date begin;


//    排序相关字段
    @Persist
    @Property
    private Integer sortColumn1;
    /**
     * Each sort column holds an index into columns, 0 to 6, chosen through sortColumnModel; a null
     * column skips that sort level.
     */
    @Persist
    @Property
    private Integer sortColumn2;
    @Persist
    @Property
    private Integer sortColumn3;
    /**
     * ASC sorts a level ascending; any other value, null included, sorts it descending (see
     * handleAppend).
     */
    @Persist
    @Property
    private SortOrder sortOrder1;
    @Persist
    @Property
    private SortOrder sortOrder2;
    @Persist
    @Property
    private SortOrder sortOrder3;
    @Property
    private SelectModel sortColumnModel;

    /**
     * The position of each name is the option value in the sort select and the row index in
     * getObj, so the two orders must stay in step; each name plus "-label" is also a message key.
     */
    private final static String[] columns = {"weight","trainingNo", "organizationLocationName", "organizationLocationSubdistrictId", "trainingCert", "teacherName", "beginTime"};

    /**
     * Holds row ids, not row objects; it starts null, beginRender creates an empty set, and step
     * two sets it back to null after tasks are created.
     */
    @Persist
    private Set<Long> selectedIds;

    public YesOrNo getFilterDrive() {
        return filterDrive;
    }

    public void setFilterDrive(YesOrNo filterDrive) {
        this.filterDrive = filterDrive;
    }

    /**
     * Read for the current grid row, so it relies on beginRender having created selectedIds.
     */
    public boolean isSelected() {
        return selectedIds.contains(row.getId());
    }

    /**
     * Bound to the row checkbox on submit; it adds or drops the current row's id to match the
     * ticked state.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            if (!selectedIds.contains(row.getId())) {
                selectedIds.add(row.getId());
            }
        } else if (selectedIds.contains(row.getId())) {
            selectedIds.remove(row.getId());
        }

    }

    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(Set<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Called by step two when a row is removed there, so the row shows unticked when the user
     * returns here.
     */
    public void removeSelectedId(Long id){
        selectedIds.remove(id);
    }

    /**
     * Filters are bound straight to persisted fields, so only the page needs resetting; the new
     * query runs on the next render.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        trainingName = null;
        orgName = null;
        trainingCert = null;
        trainingTypeRisk = null;
        newJoin = null;
        followUpStatus = null;
        districtId = null;
        subdistrictId = null;
        filterDrive = null;

        sortColumn1 = null;
        sortColumn2 = null;
        sortColumn3 = null;
        // With no sort columns and every order at DESC, the next sort falls into the default
        // weight-descending branch.
        sortOrder3 = sortOrder2 = sortOrder1 = SortOrder.DESC;
    }

    //去第二页
    public Object onSuccessFromGridForm() {
        // Step two keeps only the rows whose ids are in selectedIds, in the order they appear
        // here.
        createInspectionTaskStepTwo.init(rows,selectedIds);
        // The shift id becomes the page context, which step two's onActivate reads back.
        return webSupport.createPageRenderLink(CreateInspectionTaskStepTwo.class, inspectionShiftId);
    }

    /**
     * The first context value is the shift id; it is cleared first so a request without context
     * does not reuse an earlier persisted id.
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

    @Override
    public void beginRender() {
        super.beginRender();
        // The certificate filter is forced to N on every render, replacing any earlier choice
        // before the query runs.
        this.trainingCert=CertYesOrNo.N;
        shift = inspectionService.findInspectionShift(inspectionShiftId);

        // if page not found
        if (shift.getId() == null) {
            throw new RedirectException(InspectionShiftListing.class);
        }
        if(selectedIds==null) {
            selectedIds=new HashSet<>();
        }

        prepareSortColumnModel();

        begin = CalendarHelper.increaseDays(CalendarHelper.today(), -7);

        // The shift's date drives both the prompt text and the lookup of existing organization
        // ids.
        date = CalendarHelper.getExactDate(shift.getBeginTime());

        rows = trainingService.listTimeRule2Dto(shift, trainingName, trainingCert, trainingTypeRisk, newJoin, followUpStatus, orgName, districtId, subdistrictId,filterDrive);
        existedOrganizationIds = inspectionService.existedOrganizationIds(date);

        // Sorting happens after loading, because the service's order is replaced by the chosen
        // sort columns.
        handleCollectionsSort(rows);
    }

    /**
     * Sorts the list in place; the comparator reads the page's persisted sort fields on every
     * comparison.
     */
    private void handleCollectionsSort(List<TimeRule2Dto> list){
        Collections.sort(list, new Comparator<TimeRule2Dto>() {
            public int compare(TimeRule2Dto o1, TimeRule2Dto o2) {
                CompareToBuilder compareToBuilder = new CompareToBuilder();
                // no sort column chosen: default to weight, descending
                if(sortColumn1==null&&sortColumn2==null&&sortColumn3==null) {
                    // Storing 0 makes the select show weight as the chosen column; later
                    // comparisons then take the handleAppend path with weight and DESC, which
                    // gives the same order. With fewer than two rows no comparison runs and the
                    // column stays null.
                    sortColumn1 = 0;
                    sortOrder3 = sortOrder2 = sortOrder1 = SortOrder.DESC;
                    return compareToBuilder.append(o2.getWeight(),o1.getWeight()).toComparison();
                }
                // Every column's value pair is built for each comparison, even though at most
                // three are read.
                Object[][] obj = getObj(o1, o2);
                // CompareToBuilder ignores later appends once a difference is found, so levels two
                // and three only break ties. Example: column 2 ASC then column 6 DESC orders rows
                // by location name, and rows sharing a name by latest begin time first.
                handleAppend(compareToBuilder,sortColumn1,sortOrder1,obj);
                handleAppend(compareToBuilder,sortColumn2,sortOrder2,obj);
                handleAppend(compareToBuilder,sortColumn3,sortOrder3,obj);
                return compareToBuilder.toComparison();
            }
        });
    }

    /**
     * The index must lie within 0 to 6, the rows of getObj. ASC appends the pair as o1 then o2,
     * and any other order reverses them to sort descending.
     */
    private void handleAppend(CompareToBuilder compareToBuilder,Integer sortColumn,SortOrder sortOrder,Object[][] obj){
        if(sortColumn==null) return;
        Object[] objects = obj[sortColumn];
        if(SortOrder.ASC.equals(sortOrder)) {
            compareToBuilder.append(objects[0], objects[1]);
        }else {
            compareToBuilder.append(objects[1], objects[0]);
        }
    }

    /**
     * Row i holds the pair for columns[i], o1's value first.
     */
    private Object[][] getObj(TimeRule2Dto o1, TimeRule2Dto o2) {
        Object[][] obj = new Object[7][2];
        obj[0] = new Object[]{o1.getWeight(), o2.getWeight()};
        obj[1] = new Object[]{o1.getTrainingNo(), o2.getTrainingNo()};
        obj[2] = new Object[]{o1.getOrganizationLocationName(), o2.getOrganizationLocationName()};
        obj[3] = new Object[]{o1.getOrganizationLocationSubdistrictId(), o2.getOrganizationLocationSubdistrictId()};
        obj[4] = new Object[]{o1.getTrainingCert(), o2.getTrainingCert()};
        obj[5] = new Object[]{o1.getTeacherName(), o2.getTeacherName()};
        obj[6] = new Object[]{o1.getBeginTime(), o2.getBeginTime()};
        return obj;
    }

    /**
     * Each option's value is the column index and its label comes from a key such as
     * "trainingNo-label".
     */
    private void prepareSortColumnModel() {
        List<OptionModel> options = new ArrayList<>();
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            options.add(new DefaultOptionModel(i, messages.get(column + "-label")));
        }
        sortColumnModel = new DefaultSelectModel(options);
    }

    public String getPrompt(){
        return messages.format("prompt",new Object[]{StringHelper.format(date)});
    }

    public boolean isShow(){
        return existedOrganizationIds.contains(row.getOrganizationId());
    }
    /**
     * A null last inspection date gives false; a date equal to begin counts, because only dates
     * strictly before begin are excluded.
     */
    public boolean isShow2(){
        Date lastInspectDate = row.getLastInspectDate();
        if (lastInspectDate != null && !lastInspectDate.before(begin)) return true;
        return false;
    }

    public String getTimeText(){
        return shift.getBeginTimeText()+" ~ "+shift.getEndTimeShortText();
    }
    /**
     * Grid header sorting is switched off, because ordering comes from the three sort selects.
     */
    public BeanModel<TimeRule2Dto> getModel(){
        BeanModel<TimeRule2Dto> model = beanModelSource.createDisplayModel(TimeRule2Dto.class, messages);
        TapestryHelper.unSortAllColumns(model);
        return model;
    }
    public String getRiskLevelCss(){
        return EnumCssHelper.getRiskLevelCss(row.getRiskLevel());
    }
    public String getRiskLevelText(){
        RiskLevel riskLevel = row.getRiskLevel();
        // The label key is "RiskLevel." plus the enum constant's name.
        return riskLevel==null?"":messages.get("RiskLevel."+riskLevel);
    }

    public String getLastInspectDateText(){
        Date lastInspectDate = row.getLastInspectDate();
        return lastInspectDate==null?"":"("+row.getLastInspectDateText()+")";
    }
    /**
     * The shift and rows are not persisted for this request, so both are loaded again here. The
     * report covers the whole filtered list, not just the ticked rows, and uses the persisted
     * certificate filter that beginRender last set.
     */
    public Object onActionFromDownload() {
        shift = inspectionService.findInspectionShift(inspectionShiftId);
        List<TimeRule2Dto> timeRule2Dtos = trainingService.listTimeRule2Dto(shift, trainingName, trainingCert, trainingTypeRisk, newJoin, followUpStatus, orgName, districtId, subdistrictId,filterDrive);
        if (timeRule2Dtos != null) {
            handleCollectionsSort(timeRule2Dtos);
        }
        ReportCondition condition = new ReportCondition();
        condition.put("timeRule2Dtos",timeRule2Dtos);
        condition.put("inspectionShift",shift);
        return printer_Inspection_Shift.print(condition);
    }

    /**
     * True when the list loaded at the last render has at least one row.
     */
    public boolean isShowDownload(){
        if(rows.size()>0)
            return true;
        else
            return false;
    }
}
