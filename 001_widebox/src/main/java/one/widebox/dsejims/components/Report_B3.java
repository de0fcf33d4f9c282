/*
 * Lists file-process records in a grid together with summary figures, both filtered by the same
 * persisted criteria. beginRender supplies the default drive filter and asks AppService for the
 * figures. It then loads the rows through a Hibernate Criteria query and sets a default date sort
 * when the grid has none.
 */
package one.widebox.dsejims.components;

import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.FileProcess;
import one.widebox.dsejims.entities.enums.FileProcessType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

@Import(stylesheet = "custom-table.css")
public class Report_B3 extends BaseComponent {
    @Component
    private MyGrid grid;
    @Inject
    private Session session;
    @Inject
    private AppService appService;

    @Property
    private List<FileProcess> rows;
    @Property
    private FileProcess row;

    @Persist
    @Property
    private FileProcessType fileProcessType;
    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    @Persist
    @Property
    private String typeId;
    @Persist
    @Property
    private YesOrNo filterDrive;
    @Persist
    @Property
    private RiskLevel riskLevel;
    @Property
    private List<Integer> fileProcessDatas;

    /**
     * filterDrive is cleared too, but the next beginRender sets it back to Y, so clearing still
     * leaves that filter on.
     */
    public void onSelectedFromClear() {
        fileProcessType = null;
        beginDate = null;
        endDate = null;
        typeId = null;
        filterDrive = null;
        riskLevel = null;
    }

    @BeginRender
    public void beginRender() {
        if (filterDrive == null)
            filterDrive = YesOrNo.Y;
        fileProcessDatas = appService.calculateFileProcessData(fileProcessType, beginDate, endDate, typeId, filterDrive, riskLevel);
        rows = listFileProcess();
        // Calling updateSort twice on the same column first sorts by date ascending, then flips it
        // to descending, so the newest records come first. This is skipped when the user has
        // already chosen a sort.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("date");
            grid.getSortModel().updateSort("date");
        }
    }

    private List<FileProcess> listFileProcess() {
        Criteria crit = session.createCriteria(FileProcess.class);
        if (fileProcessType != null)
            crit.add(Restrictions.eq("type", fileProcessType));
        if (beginDate != null)
            crit.add(Restrictions.ge("date", beginDate));
        // The upper bound is the start of the day after endDate, exclusive, so the whole end day
        // is included: for an endDate at midnight, records up to just before the next midnight
        // match.
        if (endDate != null)
            crit.add(Restrictions.lt("date", CalendarHelper.increaseDays(endDate, 1)));
        // The organization alias is joined only when at least one organization-based filter may
        // apply, since the restrictions below refer to it.
        if (typeId != null || YesOrNo.Y.equals(filterDrive) || riskLevel != null) {
            crit.createAlias("organization", "organization");
            if (StringHelper.isNotBlank(typeId))
                crit.add(Restrictions.eq("organization.type.id", typeId));
            if (YesOrNo.Y.equals(filterDrive))
                crit.add(Restrictions.ne("organization.type.id", "D"));
            if (riskLevel != null)
                crit.add(Restrictions.eq("organization.riskLevel", riskLevel));
        }
        return crit.list();
    }
}
