/*
 * Lists organization weight change records in a paged grid narrowed by six persisted filters. Each
 * render builds a fresh Hibernate Criteria from the filters and wraps it in a
 * StandardGridDataSource; when rows exist but no sort has been chosen, the grid is sorted by id.
 * The begin and end time fields are formatted and parsed through the injected dateTimeTranslator.
 * Each row's balance is mapped to a RiskLevel, which supplies both its CSS class and its label.
 */
package one.widebox.dsejims.components;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.RiskLevelHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class SysOrgWeightChangeRecordListing extends BaseComponent {
    /**
     * Record types counted as manual; setting the manual filter to Y limits the results to these.
     */
    public static final List<RecordType> RECORD_TYPES = Arrays.asList(RecordType.MANUAL,
            RecordType.MANUAL_B,
            RecordType.MANUAL_C,
            RecordType.MANUAL_A,
            RecordType.MANUAL_F,
            RecordType.MANUAL_D,
            RecordType.MANUAL_E
    );


    @Component
    private MyGrid grid;

    @InjectService("dateTimeTranslator")
    private FieldTranslator<Date> dateTimeTranslator;

    @Inject
    private Session session;

    @Inject
    private Messages messages;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private OrganizationService organizationService;

    @Property
    private StandardGridDataSource<OrgWeightChangeRecord> source;

    @Property
    private OrgWeightChangeRecord row;


    @Persist
    @Property
    private Long organizationId;
    @Persist
    @Property
    private Date beginTime;
    @Persist
    @Property
    private Date endTime;
    @Persist
    @Property
    private RecordType recordType;
    @Persist
    @Property
    private String remark;
    @Persist
    @Property
    private YesOrNo manual;

    /**
     * These field events for the beginTime and endTime inputs route formatting and parsing through
     * dateTimeTranslator. Input that cannot be parsed raises ValidationException, which Tapestry
     * reports as a field error.
     */
    public String onToClientFromBeginTime() {
        return dateTimeTranslator.toClient(beginTime);
    }

    public Date onParseClientFromBeginTime(String input) throws ValidationException {
        return dateTimeTranslator.parse(input);
    }

    public String onToClientFromEndTime() {
        return dateTimeTranslator.toClient(endTime);
    }

    public Date onParseClientFromEndTime(String input) throws ValidationException {
        return dateTimeTranslator.parse(input);
    }

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        this.organizationId = null;
        this.beginTime = null;
        this.endTime = null;
        this.recordType = null;
        this.remark = null;
        this.manual = null;
    }

    @BeginRender
    public void beginRender() {
        source = new StandardGridDataSource<OrgWeightChangeRecord>(OrgWeightChangeRecord.class, getCriteria(), getSortColumnMapping());

        // updateSort toggles the direction when the column is already sorted. Calling it only when
        // no constraint exists therefore gives ascending id, instead of flipping the user's choice
        // on every render.
        if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("id");
        }
    }

    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<String, String>();
        return map;
    }


    private Criteria getCriteria() {
        Criteria crit = session.createCriteria(OrgWeightChangeRecord.class);
        crit.add(Restrictions.isNotNull("time"));  //time field为空的数据没必要显示在这
        // Records whose remark equals this fixed value are always left out, whatever the filters
        // hold.
        crit.add(Restrictions.ne("remark", "初始化"));
        if (organizationId != null) {
            crit.add(Restrictions.eq("organization.id", organizationId));
        }
        if (beginTime != null) {
            crit.add(Restrictions.ge("time", beginTime));
        }
        if (endTime != null) {
            // Begin is inclusive and end is exclusive: with begin 08:00 and end 17:00, a record at
            // 08:00 is listed and one at 17:00 is not.
            crit.add(Restrictions.lt("time", endTime));
        }

        if (recordType != null) {
            crit.add(Restrictions.eq("recordType", recordType));
        }
        if (remark != null) {
            crit.add(Restrictions.ilike("remark", remark, MatchMode.ANYWHERE));
        }

        // Only Y narrows the list; N and null both leave every record type in.
        if (YesOrNo.Y.equals(manual)) {
            crit.add(Restrictions.in("recordType", RECORD_TYPES));
        }

        return crit;
    }

    /**
     * All columns are unsortable except id and time, which matches the default id sort set in
     * beginRender.
     */
    public BeanModel<OrgWeightChangeRecord> getModel() {
        BeanModel<OrgWeightChangeRecord> model = beanModelSource.createDisplayModel(OrgWeightChangeRecord.class, messages);

        TapestryHelper.unSortAllColumns(model);
        model.get("id").sortable(true);
        model.get("time").sortable(true);
        return model;
    }

    public String getRiskLevelCss() {
        Integer balance = row.getBalance();
        RiskLevel riskLevel = RiskLevelHelper.getRiskLevel(balance);
        return EnumCssHelper.getRiskLevelCss(riskLevel);
    }

    /**
     * A null level gives empty text; otherwise the key is "RiskLevel." followed by the level,
     * looked up in the component messages.
     */
    public String getRiskLevelText() {
        Integer balance = row.getBalance();
        RiskLevel riskLevel = RiskLevelHelper.getRiskLevel(balance);
        return riskLevel == null ? "" : messages.get(new StringBuilder().append("RiskLevel.").append(riskLevel).toString());
    }

}
