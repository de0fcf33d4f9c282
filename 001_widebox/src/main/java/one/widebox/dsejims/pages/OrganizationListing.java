/*
 * Lists organizations for admin- or supervisor-level users, filtered by search fields held in the
 * session, and exports the filtered list as a report. beginRender checks access, defaults the
 * drive filter to Y and wraps a Hibernate Criteria from getCriteria in a grid data source. The
 * download action builds the same criteria again, sorted by ocode, and passes the result to the
 * report printer. The search and clear buttons reset the grid to page 1, and clear also empties
 * every filter before the next render.
 */
package one.widebox.dsejims.pages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.internal.grid.StandardGridDataSource;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class OrganizationListing extends AdminPage {

    @InjectService("printer_Organization_List")
    private ReportPrinter printer_Organization_List;

    @Component
    private MyGrid grid;

    @Inject
    private Session session;

    @Inject
    private Messages messages;

    @Property
    private StandardGridDataSource<Organization> source;

    @Property
    private Organization row;

    @Persist
    @Property
    private String ocode;

    @Persist
    @Property
    private String name;

    @Persist
    @Property
    private String typeId;

    @Persist
    @Property
    private RiskLevel riskLevel;

    @Persist
    @Property
    private FollowUpStatus followUpStatus;

    @Persist
    @Property
    private YesOrNo trainingTypeRisk;

    @Persist
    @Property
    private YesOrNo allowP4;

    @Persist
    @Property
    private YesOrNo newJoin;

    @Persist
    @Property
    private OrganizationActive active;

    /**
     * Set to Y in beginRender when null, so organizations whose type id is D are hidden unless the
     * user picks N.
     */
    @Persist
    @Property
    private YesOrNo filterDrive;


    /**
     * Going back to page 1 keeps the grid from sitting on a page past the end when new filters
     * return fewer rows.
     */
    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    /**
     * filterDrive is cleared too, but beginRender sets it back to Y, so clearing still hides type
     * D.
     */
    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        ocode = null;
        name = null;
        typeId = null;
        riskLevel = null;
        followUpStatus = null;
        trainingTypeRisk = null;
        allowP4 = null;
        newJoin = null;
        active = null;
        filterDrive = null;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        // Covers both the first visit and the state right after clear.
        if (filterDrive == null) {
            filterDrive = YesOrNo.Y;
        }
        this.source = new StandardGridDataSource<Organization>(Organization.class, getCriteria(), getSortColumnMapping());
        // Sorts by ocode only when there are rows and no sort is set yet, so a sort the user
        // picked is kept.
        if (source.getAvailableRows() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("ocode");
        }
    }

    /**
     * Maps the grid's typeName column to the aliased type.name property so that sorting by that
     * column works in the query.
     */
    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("typeName", "type.name");
        return map;
    }

    private Criteria getCriteria() {
        // createAlias makes an inner join by default, so organizations with no type are left out;
        // the alias also lets filters and sorting refer to type.id and type.name.
        Criteria crit = session.createCriteria(Organization.class)
                .createAlias("type", "type");

        // Case-insensitive substring match; e.g. ocode ab matches AB12 and xab.
        if (StringHelper.isNotBlank(ocode)) {
            crit.add(Restrictions.ilike("ocode", ocode, MatchMode.ANYWHERE));
        }
        // One name filter searches two columns: a row matches if either name or porName contains
        // the text.
        if (StringHelper.isNotBlank(name)) {
            crit.add(Restrictions.or(Restrictions.ilike("name", name, MatchMode.ANYWHERE),
                    Restrictions.ilike("porName", name, MatchMode.ANYWHERE)));
        }
        if (StringHelper.isNotBlank(typeId)) {
            crit.add(Restrictions.eq("type.id", typeId));
        }
        if (riskLevel != null) {
            crit.add(Restrictions.eq("riskLevel", riskLevel));
        }
        if (followUpStatus != null) {
            crit.add(Restrictions.eq("followUpStatus", followUpStatus));
        }
        // These entity properties are Boolean, so the YesOrNo choice becomes true for Y and false
        // for N.
        if (trainingTypeRisk != null) {
            crit.add(Restrictions.eq("trainingTypeRisk", YesOrNo.Y.equals(trainingTypeRisk)));
        }
        if (allowP4 != null) {
            crit.add(Restrictions.eq("allowP4", YesOrNo.Y.equals(allowP4)));
        }
        if (newJoin != null) {
            crit.add(Restrictions.eq("newJoin", YesOrNo.Y.equals(newJoin)));
        }
        if (active != null) {
            crit.add(Restrictions.eq("active", active));
        }
        if (YesOrNo.Y.equals(filterDrive)) {
            crit.add(Restrictions.ne("type.id", "D"));
        }
        return crit;
    }

    public String getRiskLevelCss() {
        return EnumCssHelper.getRiskLevelCss(row.getRiskLevel());
    }

    public String getRiskLevelText() {
        RiskLevel riskLevel = row.getRiskLevel();
        return riskLevel == null ? "" : messages.get("RiskLevel." + riskLevel);
    }

    public String getFollowUpStatusCss() {
        return EnumCssHelper.getFollowUpStatusCss(row.getFollowUpStatus());
    }

    public String getFollowUpStatusText() {
        FollowUpStatus followUpStatus = row.getFollowUpStatus();
        return followUpStatus == null ? "" : messages.get("FollowUpStatus." + followUpStatus);
    }

    /**
     * A null value shows as N, the same as false.
     */
    public String getTrainingTypeRiskText() {
        Boolean b = row.getTrainingTypeRisk();
        return messages.get("YesOrNo." + (Boolean.TRUE.equals(b) ? "Y" : "N"));
    }

    public String getTrainingTypeRiskCss() {
        Boolean b = row.getTrainingTypeRisk();
        return Boolean.TRUE.equals(b) ? "label label-success" : "label label-default";
    }

    public String getAllowP4Text() {
        Boolean b = row.getAllowP4();
        return messages.get("YesOrNo." + (Boolean.TRUE.equals(b) ? "Y" : "N"));
    }

    public String getAllowP4Css() {
        Boolean b = row.getAllowP4();
        return Boolean.TRUE.equals(b) ? "label label-success" : "label label-default";
    }

    public String getNewJoinText() {
        Boolean b = row.getNewJoin();
        return messages.get("YesOrNo." + (Boolean.TRUE.equals(b) ? "Y" : "N"));
    }

    public String getNewJoinCss() {
        Boolean b = row.getNewJoin();
        return Boolean.TRUE.equals(b) ? "label label-success" : "label label-default";
    }

    public String getActiveText() {
        OrganizationActive active = row.getActive();
        return active == null ? "" : messages.get("OrganizationActive." + active);
    }

    public String getActiveCss() {
        return EnumCssHelper.getOrganizationActiveCss(row.getActive());
    }

    public boolean isShow() {
        return true;
    }

    /**
     * Rebuilds the criteria rather than reusing the grid source, applying the same filters without
     * paging, and lists every matching organization in ascending ocode order.
     */
    public Object onActionFromDownload() {
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        List<Organization> organizations = getCriteria().addOrder(Order.asc("ocode")).list();
        ReportCondition condition = new ReportCondition();
        condition.put("organizations", organizations);
        return printer_Organization_List.print(condition);
    }

    /**
     * Reads source, which beginRender sets, so this only gives a result during rendering.
     */
    public boolean isShowDownload() {
        if (source.getAvailableRows() > 0) {
            return true;
        }
        return false;
    }
}
