/*
 * Renders the same filterable, pageable grid of weight change records as the single-organization
 * listing, but across all organizations, since its query has no organization restriction and it
 * takes no parameters. Filter values persist in the session. beginRender wraps a fresh Criteria
 * from getCriteria in a StandardGridDataSource, and per-row risk level text and CSS come from each
 * row's balance. It has no download action; isShowDownload only reports whether the current source
 * has rows.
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

public class OrgWeightChangeRecordListing2 extends BaseComponent {
    /**
     * Manual record types; when manual is Y, only rows whose recordType is in this list are kept.
     */
    public static final List<RecordType> RECORD_TYPES = Arrays.asList(
            RecordType.MANUAL, RecordType.MANUAL_B, RecordType.MANUAL_C,
            RecordType.MANUAL_A, RecordType.MANUAL_F, RecordType.MANUAL_D, RecordType.MANUAL_E);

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
    /**
     * Stored in the session so the last search survives across requests until Clear nulls it.
     */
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
     * The toclient and parseclient events for the beginTime and endTime fields route both dates
     * through the shared dateTimeTranslator.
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

    /**
     * Resetting to page one keeps a smaller result set from leaving the grid past its last page.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        beginTime = null;
        endTime = null;
        recordType = null;
        remark = null;
        manual = null;
    }

    @BeginRender
    public void beginRender() {
        // Built anew on each render so the grid uses the current filter values.
        source = new StandardGridDataSource(OrgWeightChangeRecord.class, getCriteria(), getSortColumnMapping());
        // Applies a newest-first time sort only when rows exist and no sort has been picked,
        // keeping any sort the user already chose.
        if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            // sorting the same column twice yields descending order
            grid.getSortModel().updateSort("time");
            grid.getSortModel().updateSort("time");
        }
    }

    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap();
        return map;
    }

    /**
     * Returns a new Criteria per call; with every filter null it matches all records that have a
     * time, from any organization.
     */
    private Criteria getCriteria() {
        Criteria crit = session.createCriteria(OrgWeightChangeRecord.class);
        crit.add(Restrictions.isNotNull("time"));
        if (beginTime != null) {
            // Begin is inclusive and end is exclusive, so consecutive ranges such as one month and
            // then the next never both include a record timed on the shared boundary.
            crit.add(Restrictions.ge("time", beginTime));
        }
        if (endTime != null) {
            crit.add(Restrictions.lt("time", endTime));
        }
        if (recordType != null) {
            crit.add(Restrictions.eq("recordType", recordType));
        }
        if (remark != null) {
            // Case-insensitive match anywhere in the remark.
            crit.add(Restrictions.ilike("remark", remark, MatchMode.ANYWHERE));
        }
        // Only Y filters. It is ANDed with recordType, so choosing a type not in RECORD_TYPES with
        // manual set to Y yields no rows.
        if (YesOrNo.Y.equals(manual)) {
            crit.add(Restrictions.in("recordType", RECORD_TYPES));
        }
        return crit;
    }

    public BeanModel<OrgWeightChangeRecord> getModel() {
        BeanModel<OrgWeightChangeRecord> model = beanModelSource.createDisplayModel(OrgWeightChangeRecord.class, messages);
        TapestryHelper.unSortAllColumns(model);
        model.get("time").sortable(true);
        return model;
    }

    /**
     * Depends on source from beginRender of the same render.
     */
    public boolean isShowDownload() {
        if (source.getAvailableRows() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The current grid row's balance selects a risk level for its CSS class; the text getter below
     * returns an empty string when no level applies.
     */
    public String getRiskLevelCss() {
        Integer balance = row.getBalance();
        RiskLevel riskLevel = RiskLevelHelper.getRiskLevel(balance);
        return EnumCssHelper.getRiskLevelCss(riskLevel);
    }

    public String getRiskLevelText() {
        Integer balance = row.getBalance();
        RiskLevel riskLevel = RiskLevelHelper.getRiskLevel(balance);
        return riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
    }

}
