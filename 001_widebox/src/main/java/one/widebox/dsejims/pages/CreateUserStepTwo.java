/*
 * Second step of user creation. It takes the staff id chosen on step one from the page context.
 * beginRender loads that staff member and sends the browser back to UserListing if none is found.
 * The form submit creates a User that copies the staff's id and login id, saves it in a committed
 * transaction, logs it and returns to UserListing.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.UserService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class CreateUserStepTwo extends AdminPage {

  @Component
  private Form detailsForm;

  @Inject
  private Messages messages;

  @Inject
  private InspectionService inspectionService;

  @Inject
  private UserService userService;

  @Property
  private User row;

  @Property
  private Staff staff;

  @Persist
  @Property
  private String staffId;

  /**
   * Reloads the staff record before binding, because fields set during render are not kept for the
   * submit request.
   */
  public void onPrepareForSubmit() {
    row = new User();
    staff = inspectionService.findStaff(staffId);
  }

  @CommitAfter
  public Object onSuccess() {
    // Set after the form has bound, so these values from the reloaded Staff override anything the
    // form wrote.
    row.setStaffId(staff.getId());
    row.setLoginId(staff.getLoginId());
    userService.saveOrUpdate(row);
    logPage("Create User", row);
    return UserListing.class;
  }

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    // Cleared first so an empty context gives a null staffId rather than the last session value.
    staffId = null;
    if (eventContext.getCount() > 0) {
      staffId = eventContext.get(String.class, 0);
    }
    return null;
  }

  /**
   * Puts the staff id back into the URL so the form post carries it to onActivate.
   */
  public String onPassivate() {
    return staffId;
  }

  @Override
  public void beginRender() {
    super.beginRender();
    row = new User();
    staff = inspectionService.findStaff(staffId);
    if (staff.getId() == null) {
      throw new RedirectException(UserListing.class);
    }
  }

}
