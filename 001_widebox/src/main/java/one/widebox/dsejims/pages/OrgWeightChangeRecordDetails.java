/*
 * Lets admin- or supervisor-level users view and edit one organization weight change record,
 * addressed by an organization id and a record id in the activation context. onActivate reads both
 * ids and onPassivate puts them back into links. beginRender checks the access level and checks
 * that both the organization and the record come back with ids. On submit, onPrepareForSubmit
 * reloads the record for the form, and onSuccessFromDetailsForm repeats the access check, saves
 * the record, logs it and shows a success alert.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.OrgWeightChangeRecord;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class OrgWeightChangeRecordDetails extends AdminPage {
    @Inject
    private Messages messages;

    @Inject
    private OrganizationService organizationService;

    @Inject
    private OrgWeightService orgWeightService;

    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private Long organizationId;

    @Persist
    @Property
    private Long id;

    @Property
    private Organization organization;

    @Property
    private OrgWeightChangeRecord row;

    /**
     * Runs before the submitted fields are applied, so the row must be loaded here or the form
     * would have nothing to write into.
     */
    public void onPrepareForSubmit() {
        row = orgWeightService.findOrgWeightChangeRecord(id);
    }


    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        organizationId = null;
        id = null;
        // Positions not present stay null after the reset above; e.g. a context holding only 42
        // sets organizationId to 42 and leaves id null.
        if (eventContext.getCount() > 0) {
            organizationId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }
        return null;
    }

    public Long[] onPassivate() {
        return new Long[]{organizationId, id};
    }

    @CommitAfter
    public void onSuccessFromDetailsForm() {
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        orgWeightService.saveOrgWeightChangeRecord(row);
        logPage("update Org Weight Change Record", row);
        alertManager.info(messages.get("operation-successfully"));
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
        organization = organizationService.findOrganization(organizationId);
        if (organization.getId() == null) {
            throw new RedirectException(Home.class);
        }
        row = orgWeightService.findOrgWeightChangeRecord(id);
        if (row.getId() == null) {
            throw new RedirectException(Home.class);
        }
    }

    public String getOrganizationInfo() {
        return organization.getOcode();
    }

    /**
     * True for MANUAL records and for any type listed in RECORD_TYPE_MANUAL_SPECIAL, false for
     * every other type.
     */
    public boolean isShow() {
        if (RecordType.MANUAL.equals(row.getRecordType()) || isSpecial()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSpecial() {
        return ApplicationConstants.RECORD_TYPE_MANUAL_SPECIAL.contains(row.getRecordType());
    }

    /**
     * Builds the message key from the enum's string form, so a MANUAL record looks up
     * RecordType.MANUAL.
     */
    public String getRecordTypeText() {
        return messages.get(new StringBuilder().append("RecordType.").append(row.getRecordType()).toString());
    }
}
