/*
 * Edit page for one other-follow-up record of an organization, addressed by the organization id
 * and an optional record id in the activation context. onActivate reads both ids, onPassivate
 * writes them back into links, and beginRender loads the organization and the record for display.
 * On submit, onPrepareForSubmit reloads the record before the form copies field values into it,
 * then onSuccessFromDetailsForm saves it and calls OrgWeightService for the organization.
 * Rendering, saving and deleting each send users who are neither admin nor supervisor level to
 * Home.
 */
package one.widebox.dsejims.pages;

import java.util.Date;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.OtherFollowUp;
import one.widebox.dsejims.entities.enums.OtherFollowUpType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class OtherFollowUpDetails extends AdminPage {

	@Inject
	private Messages messages;

	@Inject
	private OrganizationService organizationService;
	@Inject
	private OrgWeightService orgWeightService;
	@Inject
	private WebSupport webSupport;
	@Inject
	private AlertManager alertManager;

	@Persist
	@Property
	private Long organizationId;
	@Persist
	@Property
	private Long id;

	// Row
	@Property
	private OtherFollowUp row;

	// Ref
	@Property
	private Organization organization;

	/**
	 * Runs on submit before field values are applied, so the form writes into a freshly loaded
	 * row; row is not persisted, so it would otherwise be null in this request.
	 */
	public void onPrepareForSubmit() {
		row = organizationService.findOtherFollowUp(id);
	}

	public void onValidateFromDetailsForm() {
		// not implemented
	}

	@CommitAfter
	public Object onSuccessFromDetailsForm() {
		if (!isAdminLevel() && !isSupervisorLevel()) {
			throw new RedirectException(Home.class);
		}
		// A row with no id is a new record, and only then does it get the page's organization id
		// and a creation time, so an edit never changes which organization a record belongs to.
		boolean isAdd = row.getId() == null;
		if (isAdd) {
			row.setOrganizationId(organizationId);
			row.setCreateTime(new Date());
		}
		row.setUpdateTime(new Date());
		row.setUpdateUserId(getCurrentUserId());
		organizationService.saveOrUpdate(row);
		// Runs inside the same transaction as the save, so @CommitAfter commits both together.
		orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(organizationId);
		logPage((isAdd ? "Create" : "Update") + " Other Follow Up", row);
		alertManager.info(messages.get("operation-successfully"));
		// Redirects back to this page with the saved row's id, so a new record is shown under its
		// new id afterwards.
		return webSupport.createPageRenderLink(OtherFollowUpDetails.class, organizationId, row.getId());
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Both ids are cleared first, so values kept in the session from an earlier visit are not
		// reused when the URL carries fewer context values.
		organizationId = null;
		id = null;
		if (eventContext.getCount() > 0) {
			organizationId = eventContext.get(Long.class, 0);
		}
		if (eventContext.getCount() > 1) {
			id = eventContext.get(Long.class, 1);
		}
		return null;
	}

	public Long[] onPassivate() {
		return new Long[] { organizationId, id };
	}

	@CommitAfter
	public Object onActionFromDelete(Long organizationId, Long id) {
		if (!isAdminLevel() && !isSupervisorLevel()) {
			throw new RedirectException(Home.class);
		}
		OtherFollowUp otherFollowUp = organizationService.findOtherFollowUp(id);
		// Deletes only when the record exists and belongs to the organization named in the link;
		// for example organization 5 with a follow-up of organization 7 redirects to Home and
		// deletes nothing.
		if (otherFollowUp.getId() == null || organizationId == null
				|| !organizationId.equals(otherFollowUp.getOrganizationId())) {
			throw new RedirectException(Home.class);
		}
		logPage("Delete Other Follow Up", otherFollowUp);
		organizationService.deleteOtherFollowUp(id);
		orgWeightService.updateLastFollowUpStepInspectionTaskNumAndStatus(organizationId);
		return webSupport.createPageRenderLink(OrganizationDetails.class, organizationId);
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
		row = organizationService.findOtherFollowUp(id);
		// Copies back the loaded row's id, so if the lookup gives a row with no id, id becomes
		// null and the next save treats the record as new.
		id = row.getId();
	}

	public String getOrganizationInfo() {
		return organization.getOcode();
	}

	public String getTypeText() {
		OtherFollowUpType type = row.getType();
		// Looks up the label under "OtherFollowUpType." plus the enum constant name; a row with no
		// type shows an empty string.
		return type == null ? "" : messages.get("OtherFollowUpType." + type);
	}

}
