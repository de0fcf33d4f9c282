/*
 * Lists inspectors filtered by a search example kept in the session, for the admin and supervisor
 * levels only. Search and clear both reset the grid to its first page, and clear also drops the
 * example so that the next render builds an empty one. beginRender loads the rows and sorts them
 * by inspectorInfo when the grid has no sort yet. The update action calls the inspection service's
 * bulk update and reports success.
 */
package one.widebox.dsejims.pages;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.enums.UserStatus;
import one.widebox.dsejims.entities.examples.InspectorExample;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;

public class InspectorListing extends AdminPage {
    @Component
    private MyGrid grid;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private AlertManager alertManager;
    @Inject
    private Messages messages;

    @Property
    private List<Inspector> rows;

    @Property
    private Inspector row;

    @Persist
    @Property
    private InspectorExample example;

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        example = null;
    }

    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }

        if (example == null) {
            example = new InspectorExample();
        }
        rows = inspectionService.listInspector(example, new ArrayList<Criterion>());
        // The default sort applies only when there are rows and no column has been chosen, so a
        // sort the user picked is kept.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("inspectorInfo");
        }
    }

    @CommitAfter
    public void onActionFromUpdate() {
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        inspectionService.updateInspector();
        alertManager.info(messages.get("operation-successfully"));
    }

    public String getStatusText() {
        // A null status gives empty text; otherwise the label comes from the key
        // UserStatus.<name>.
        UserStatus status = row.getStatus();
        return status == null ? "" : messages.get("UserStatus." + status);
    }

    public String getStatusCss() {
        return EnumCssHelper.getUserStatusCss(row.getStatus());
    }
}
