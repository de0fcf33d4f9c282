/*
 * Add and edit page for one question of a questionnaire, addressed by the questionnaire id and an
 * optional question id in the activation context. On submit the question is reloaded, its
 * description is checked for repeats, and it is saved before returning to the questionnaire page.
 * The delete action removes a question and returns to the same place.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.Question;
import one.widebox.dsejims.services.QuestionnaireService;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class QuestionDetails extends AdminPage {

	@Component
	private Form detailsForm;
	@Inject
	private Messages messages;
	@Inject
	private WebSupport webSupport;
	@Inject
	private QuestionnaireService questionnaireService;

	@Persist
	@Property
	private Long questionnaireId;
	@Persist
	@Property
	private Long id;

	// Row
	@Property
	private Question row;

	public void onPrepareForSubmit() {
		row = questionnaireService.findQuestion(id, questionnaireId);
	}

	/**
	 * The questionnaire id is set before the repeat check so the check knows which questionnaire
	 * even a new row belongs to; a recorded form error keeps Tapestry from firing onSuccess and
	 * redisplays the form.
	 */
	public void onValidateFromDetailsForm() {
		row.setQuestionnaireId(questionnaireId);
		if (questionnaireService.isQuestionDescriptionRepeatead(row)) {
			detailsForm.recordError(messages.get("description-repeated"));
		}
	}

	@CommitAfter
	public Object onSuccess() {
		boolean isAdd = row.getId() == null;
		if (isAdd) {
			row.setQuestionnaireId(questionnaireId);
		}
		questionnaireService.saveOrUpdate(row);
		logPage((isAdd ? "Create" : "Update") + " Inspector", row);
		return webSupport.createPageRenderLink(QuestionnaireDetails.class, questionnaireId);
	}

	public String getDetailsLabel() {
		// A row with no id gets the "add" label, any other gets "edit".
		return messages.get(row.getId() == null ? "add" : "edit");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Cleared first so ids persisted in the session from a previous visit do not carry over
		// when the context is shorter.
		questionnaireId = null;
		id = null;
		if (eventContext.getCount() > 0) {
			questionnaireId = eventContext.get(Long.class, 0);
		}
		if (eventContext.getCount() > 1) {
			id = eventContext.get(Long.class, 1);
		}
		return null;
	}

	public Long[] onPassivate() {
		return new Long[] { questionnaireId, id };
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		// The question is looked up with the session-persisted questionnaire id, not one from the
		// action link.
		Question question = questionnaireService.findQuestion(id, questionnaireId);
		logPage("Delete Question", question);
		questionnaireService.deleteQuestion(id);
		return webSupport.createPageRenderLink(QuestionnaireDetails.class, questionnaireId);
	}

	@Override
	public void beginRender() {
		super.beginRender();
		row = questionnaireService.findQuestion(id, questionnaireId);
	}
}
