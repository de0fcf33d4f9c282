/*
 * Admin page for creating, editing and deleting one User, keyed by an optional id in the page
 * activation context. onActivate reads the id and onPassivate writes it back into links. The
 * @Persist field keeps the id across the form round trip, so onPrepareForSubmit can reload the
 * same row before submitted values are bound. Rendering and both write actions check isAdminLevel
 * and send other users to Home. Saves and deletes run in a committed transaction and are logged
 * through logPage.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.UserService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class UserDetails extends AdminPage {
    @Component
    private Form detailsForm;
    @Inject
    private Messages messages;
    @Inject
    private ComponentResources resources;
    @Inject
    private UserService userService;
    @Inject
    private InspectionService inspectionService;

    /**
     * Reset to null on every activation, so a URL without a context opens a blank row rather than
     * the last one kept in the session.
     */
    @Persist
    @Property
    private Long id;

    @Property
    private User row;

    @Property
    private Staff staff;


    /**
     * Runs before submitted values are applied, so the form writes into the loaded entity; a row
     * with no id is treated as a new user.
     */
    public void onPrepareForSubmit() {
        row = userService.findUser(id);
    }

    @CommitAfter
    public Object onSuccess() {
        if(!isAdminLevel()){
            return Home.class;
        }
        // Decided before the save so the log label reflects the state the row had when it was
        // submitted.
        boolean isAdd = row.getId() == null;
        userService.saveOrUpdate(row);
        logPage((isAdd ? "Create" : "Update") + " User", row);
        return UserListing.class;
    }

    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "edit");
    }


    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }

        return null;
    }

    public Long onPassivate() {
        return id;
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        if(!isAdminLevel()){
            return Home.class;
        }
        User user = userService.findUser(id);
        logPage("Delete User", user);
        userService.deleteUser(id);

        return UserListing.class;
    }

    public void beginRender() {
        super.beginRender();
        if(!isAdminLevel()){
            throw new RedirectException(Home.class);
        }
        // The staff record shown beside the user is looked up from the user's staffId on each
        // render.
        row = userService.findUser(id);
        staff = inspectionService.findStaff(row.getStaffId());
    }


}
