/*
 * Form page that creates an Inspector from one Staff record, whose id comes from the page context
 * and is kept across requests. Both render and submit allow only admin or supervisor users and
 * redirect others Home. Render redirects to InspectorListing when the staff record has no id. On
 * success the inspector's fields are copied from the staff record, then it is saved, logged and
 * the user is sent to InspectorListing.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.enums.YesOrNo;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AddInspectorStepTwo extends AdminPage {
    @Component
    private Form detailsForm;
    @Inject
    private Messages messages;
    @Inject
    private InspectionService inspectionService;

    @Property
    private Inspector row;
    @Property
    private Staff staff;
    /**
     * Kept in the session and written back into the URL by onPassivate, so the submit request can
     * reload the same staff.
     */
    @Persist
    @Property
    private String staffId;

    /**
     * row and staff are not persisted, so the submit request checks the role again and rebuilds
     * them before onSuccess uses them.
     */
    public void onPrepareForSubmit() {
        if (!isAdminLevel() && !isSupervisorLevel())
            throw new RedirectException(Home.class);

        row = new Inspector();
        staff = inspectionService.findStaff(staffId);
    }

    @CommitAfter
    public Object onSuccess() {
        String chiName = staff.getChiName();
        // Uses the Chinese name when it is present, otherwise falls back to getPorName.
        row.setName(StringHelper.isBlank(chiName) ? staff.getPorName() : chiName);

        row.setStaff(Boolean.TRUE);
        row.setStaffId(staff.getId());
        row.setLoginId(staff.getLoginId());
        row.setGender(staff.getGender());
        // Display label of login id and name, for example loginId "abc" and name "X" give "abc X".
        row.setInspectorInfo(row.getLoginId() + " " + row.getName());
        row.setEmail(staff.getEmail());

        inspectionService.saveOrUpdate(row);

        logPage("Create Inspector", row);
        return InspectorListing.class;
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        // Cleared first so a request without context does not reuse a staff id persisted earlier.
        staffId = null;

        if (eventContext.getCount() > 0) {
            staffId = eventContext.get(String.class, 0);
        }

        return null;

    }

    public String onPassivate() {
        return staffId;
    }

    public void beginRender() {
        super.beginRender();

        if (!isAdminLevel() && !isSupervisorLevel())
            throw new RedirectException(Home.class);

        row = new Inspector();
        staff = inspectionService.findStaff(staffId);
        // A Staff without an id means the lookup found nothing.
        if (staff.getId() == null)
            throw new RedirectException(InspectorListing.class);

        row.setGender(staff.getGender());
    }

    public String getStaffText() {
        // Always the "Y" text, matching the staff flag that onSuccess sets to true.
        return messages.get(new StringBuilder("YesOrNo.").append(YesOrNo.Y).toString());
    }

    public String getGenderText() {
        // Builds a message key such as "Gender." followed by the gender value; a null gender shows
        // as an empty string.
        return row.getGender() == null ? "" : messages.get(new StringBuilder("Gender.").append(row.getGender()).toString());
    }

}
