/*
 * Shows inspection and violation statistics for an optional date range, recomputing both lists
 * from AppService on every render.
 */
package one.widebox.dsejims.components;

import java.util.Date;
import java.util.List;

import one.widebox.dsejims.services.AppService;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

@Import(stylesheet = "custom-table.css")
public class Report_B1 extends BaseComponent {
    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;
    @Inject
    private AppService appService;

    @Persist
    @Property
    private Date beginDate;
    @Persist
    @Property
    private Date endDate;
    /**
     * Not persisted, so it holds only the values computed during the current render.
     */
    @Property
    private List<Integer> inspectionStatisticsDatas;
    @Property
    private List<Integer> violationStatisticsDatas;

    /**
     * Clearing both dates makes the next render compute the statistics with null bounds, which
     * AppService receives as given.
     */
    public void onSelectedFromClear() {
        beginDate = null;
        endDate = null;
    }

    @BeginRender
    public void beginRender() {
        inspectionStatisticsDatas = appService.calculateInspectionStatisticsData(beginDate, endDate);
        violationStatisticsDatas = appService.calculateViolationStatisticsData(beginDate, endDate);
    }
}
