/*
 * Shows one training, read by the id in the page's activation context, to admin and supervisor
 * users. The id is stored in the session and also handed back on passivate, so links and redirects
 * keep it. The status and certificate codes are turned into localized labels.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.TrainingStatus;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.services.TrainingService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

@SuppressWarnings("unused")
public class TrainingDetails extends AdminPage {
	@Inject
	private Messages messages;
	@Inject
	private TrainingService trainingService;

	@Persist
	@Property
	private Long id;
	@Property
	private Training row;

	public String getDetailsLabel() {
		return messages.get("view");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Reset before reading the context, so a request without an id does not reuse the id
		// persisted from an earlier visit.
		this.id = null;
		if (eventContext.getCount() > 0) {
			this.id = eventContext.get(Long.class, 0);
		}

		return null;
	}

	public Long onPassivate() {
		return this.id;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (!isAdminLevel() && !isSupervisorLevel()) {
			throw new RedirectException(Home.class);
		}
		this.row = this.trainingService.findTraining(this.id);
	}

	public String getCertText() {
		CertYesOrNo cert = this.row.getCert();
		// The message key is the enum constant's name, e.g. "CertYesOrNo." followed by the
		// constant; with no cert value the label is blank.
		return cert == null ? "" : messages.get("CertYesOrNo." + cert);
	}

	public String getStatusText() {
		// Status is stored as an integer, so the enum is scanned for the constant with the same
		// value, and that constant's name builds the message key; with no match the label is
		// blank.
		for (TrainingStatus status : TrainingStatus.values()) {
			if (status.getValue() == this.row.getStatus().intValue()) {
				return messages.get("TrainingStatus." + status);
			}
		}
		return "";
	}
}
