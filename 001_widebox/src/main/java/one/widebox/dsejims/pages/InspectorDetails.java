/*
 * Edits and deletes one inspector, for the admin and supervisor levels only: other users are sent
 * to Home at render and on each action. The inspector id arrives in the page context and is
 * persisted, and beginRender loads the inspector, falling back to InspectorListing when none is
 * found. On submit, the inspector is reloaded before the fields are written, checked for a
 * repeated email, and saved with a rebuilt inspectorInfo.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.Inspector;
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

public class InspectorDetails extends AdminPage {
    @Component
    private Form detailsForm;
    @Inject
    private Messages messages;
    @Inject
    private InspectionService inspectionService;

    @Persist
    @Property
    private Long id;

    @Property
    private Inspector row;

    public void onPrepareForSubmit() {
        row = inspectionService.findInspector(id);
    }

    /**
     * Records a form error when isInspectorEmailRepeated reports the row's email; a recorded error
     * stops onSuccess from running.
     */
    public void onValidateFromDetailsForm() {
        if (inspectionService.isInspectorEmailRepeated(row)) {
            detailsForm.recordError(messages.get("email-repeated"));
        }
    }

    @CommitAfter
    public Object onSuccess() {
        if (!isAdminLevel() && !isSupervisorLevel()) {
            return Home.class;
        }
        // inspectorInfo is the login id, a space and the name: "INSL" and "李小明" give "INSL 李小明",
        // the text the listing sorts by.
        row.setInspectorInfo(row.getLoginId() + " " + row.getName());
        inspectionService.saveOrUpdate(row);
        logPage("Update Inspector", row);
        return InspectorListing.class;
    }

    public String getDetailsLabel() {
        return messages.get("edit");
    }

    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Cleared first, so an empty context leaves no earlier id in the session.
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
        if (!isAdminLevel() && !isSupervisorLevel()) {
            return Home.class;
        }
        Inspector inspector = inspectionService.findInspector(id);
        logPage("Delete Inspector", inspector);
        inspectionService.deleteInspector(id);

        return InspectorListing.class;
    }

    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        row = inspectionService.findInspector(id);
        if (row.getId() == null) {
            throw new RedirectException(InspectorListing.class);
        }
    }
}
