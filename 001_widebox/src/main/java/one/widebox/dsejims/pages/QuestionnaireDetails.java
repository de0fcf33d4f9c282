/*
 * Add and edit page for a questionnaire, addressed by an optional id in the activation context. On
 * submit the name is trimmed and checked for repeats, the row is saved, and a success alert is
 * shown. The page then re-renders itself under the saved id, so a new questionnaire reloads as an
 * existing one; delete goes to the management listing.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.QuestionnaireService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class QuestionnaireDetails extends AdminPage {

	@Component
	private Form detailsForm;
	@Inject
	private Messages messages;
	@Inject
	private AlertManager alertManager;
	@Inject
	private QuestionnaireService questionnaireService;

	@Persist
	@Property
	private Long id;

	// Row
	@Property
	private Questionnaire row;

	public void onPrepareForSubmit() {
		row = questionnaireService.findQuestionnaire(id);
	}

	public void onValidateFromDetailsForm() {
		// Trimming before the repeat check makes names that differ only in surrounding spaces
		// count as the same.
		row.setName(StringHelper.trim(row.getName()));
		if (questionnaireService.isQuestionnaireNameRepeatead(row)) {
			detailsForm.recordError(messages.get("name-repeated"));
		}
	}

	@CommitAfter
	public void onSuccess() {
		boolean isAdd = row.getId() == null;
		questionnaireService.saveOrUpdate(row);
		logPage((isAdd ? "Create" : "Update") + " Questionnaire", row);
		alertManager.info(messages.get("operation-successfully"));
		// onSuccess returns nothing, so Tapestry re-renders this page, and storing the new id lets
		// onPassivate put it into that link.
		id = row.getId();
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "edit");
	}

	@Override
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
		Questionnaire questionnaire = questionnaireService.findQuestionnaire(id);
		logPage("Delete Questionnaire", questionnaire);
		questionnaireService.deleteQuestionnaire(id);
		// Returning the page class makes Tapestry redirect to that page.
		return QuestionnaireManagement.class;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		row = questionnaireService.findQuestionnaire(id);
	}
}
