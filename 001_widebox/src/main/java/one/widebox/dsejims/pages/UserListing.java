/*
 * Admin grid of users filtered by a UserExample kept in the session. The Search and Clear buttons
 * reset the grid to its first page, and Clear also drops the filter. beginRender then lists the
 * users that match the current example. Per-row getters look up each row's staff record and turn
 * its status into a localized label and a CSS class. A separate action runs
 * userService.updateLoginId in a committed transaction and shows a success alert.
 */
package one.widebox.dsejims.pages;

import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.enums.UserStatus;
import one.widebox.dsejims.entities.examples.UserExample;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.internal.EnumCssHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.UserService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class UserListing extends AdminPage {
    @Component
    private MyGrid grid;
    @Inject
    private UserService userService;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private AlertManager alertManager;
    @Inject
    private Messages messages;

    @Property
    private List<User> rows;

    @Property
    private User row;


    /**
     * Kept across requests so the filter stays applied while paging or sorting; null means no
     * filter and is replaced by an empty example at render.
     */
    @Persist
    @Property
    private UserExample example;


    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        example = null;
    }

    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel()) {
            throw new RedirectException(Home.class);
        }

        if (example == null) {
            example = new UserExample();
        }
        rows = userService.listUser(example);
        // Applies a default sort by staffId only when there are rows and no sort column has been
        // chosen, so a sort the user picked is never overridden.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("staffId");
        }
    }

    @CommitAfter
    public void onActionFromUpdate() {
        if (!isAdminLevel()) {
            throw new RedirectException(Home.class);
        }
        userService.updateLoginId();
        alertManager.info(messages.get("operation-successfully"));
    }

    /**
     * Called once per grid row, so each rendered row costs one staff lookup.
     */
    public Staff getStaff() {
        return inspectionService.findStaff(row.getStaffId());
    }

    public String getStatusText() {
        // A null status gives an empty label; otherwise the message key is built from the enum
        // name, e.g. a constant X maps to UserStatus.X.
        UserStatus status= row.getStatus();
        return status==null? "": messages.get("UserStatus."+status);
    }

    public String getStatusCss(){
        return EnumCssHelper.getUserStatusCss(row.getStatus());
    }

}
