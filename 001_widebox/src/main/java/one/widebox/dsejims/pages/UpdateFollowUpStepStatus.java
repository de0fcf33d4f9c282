/*
 * Lets an admin or supervisor set a new extended deadline on a follow-up step of an organization.
 * The organization id and step id come from the activation context and are stored in the session.
 * They are also passivated so the form's post-back returns to the same step. Render refuses
 * unknown organizations and steps, and steps still in NONE status. On submit, the step is
 * reloaded, the new date is checked against the existing deadlines, then saved with FAILED status.
 * The user is then sent to the step's details page.
 */
package one.widebox.dsejims.pages;

import java.util.Date;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.FollowUpStep;
import one.widebox.dsejims.entities.enums.FollowUpStatus;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.services.OrgWeightService;
import one.widebox.dsejims.services.OrganizationService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

@SuppressWarnings("unused")
public class UpdateFollowUpStepStatus extends AdminPage {
	@Component
	private Form updateForm;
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
	@Property
	private FollowUpStep row;
	@Property
	private Organization organization;
	@Property
	private Date newExtDeadline;

	/**
	 * The row field is not persisted, so the step is reloaded before validation reads its stored
	 * deadlines.
	 */
	public void onPrepareForSubmit() {
		row = orgWeightService.findFollowUpStep(this.id);
	}

	public void onValidateFromUpdateForm() {
		Date deadline = row.getDeadline();
		Date extDeadline = row.getExtDeadline();
		// If either the deadline or the new date is null, no ordering check is made.
		if (deadline != null && newExtDeadline != null) {
			// The new date must be strictly later; for example, a deadline of the 1st, an
			// extension to the 10th and a new date of the 5th passes this check but fails the next
			// one.
			if (!newExtDeadline.after(deadline)) {
				updateForm.recordError(messages.get("newExtDline-after-deadline"));
				return;
			} else if (extDeadline != null && !newExtDeadline.after(extDeadline)) {
				updateForm.recordError(messages.get("newExtDline-after-extDline"));
				return;
			}
		}
	}

	@CommitAfter
	public Object onSuccess() {
		// The role check is repeated here because a form submit does not go through beginRender.
		if (!isAdminLevel() && !isSupervisorLevel()) {
			throw new RedirectException(Home.class);
		}
		row.setExtDeadline(newExtDeadline);
		// Every successful update marks the step FAILED, whatever its status was before.
		row.setStatus(FollowUpStatus.FAILED);
		orgWeightService.saveOrUpdateFollowUpStep(row);

		alertManager.info(messages.get("operation-successfully"));
		return webSupport.createPageRenderLink(FollowUpStepDetails.class, new Object[] { organizationId, id });
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);

		// Both ids are reset first so a context with fewer values does not keep ids persisted from
		// an earlier visit.
		this.organizationId = null;
		this.id = null;
		if (eventContext.getCount() > 0) {
			this.organizationId = eventContext.get(Long.class, 0);
		}
		if (eventContext.getCount() > 1) {
			this.id = eventContext.get(Long.class, 1);
		}
		return null;
	}

	public Long[] onPassivate() {
		return new Long[] { this.organizationId, this.id };
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (!isAdminLevel() && !isSupervisorLevel()) {
			throw new RedirectException(Home.class);
		}
		this.organization = organizationService.findOrganization(organizationId);
		// The lookup result is checked by its id rather than for null, so a missing organization
		// shows up as an object with no id.
		if (this.organization.getId() == null) {
			throw new RedirectException(Home.class);
		}

		row = orgWeightService.findFollowUpStep(this.id);
		// Steps in NONE status are not eligible for this update and send the user back to Home.
		if (row.getId() == null || FollowUpStatus.NONE.equals(row.getStatus())) {
			throw new RedirectException(Home.class);
		}
		this.id = row.getId();
	}

	public String getOrganizationInfo() {
		return organization.getOcode();
	}
}
