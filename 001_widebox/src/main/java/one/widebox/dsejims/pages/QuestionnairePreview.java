/*
 * Shows a preview of a questionnaire and its questions in one of two languages, switched by the
 * session-persisted showPor flag. beginRender loads the questionnaire, sending an unknown id to
 * Error404, loads its question list, and sets isCourse when its id equals Questionnaire.COURSE_ID.
 * Many is and get methods choose markup by question type or by the position in index, which only
 * getIndexText advances, and the position rules differ between the course questionnaire and all
 * others. afterRender starts the questionnaire-preview JavaScript module with a length limit that
 * depends on the language.
 */
package one.widebox.dsejims.pages;

import java.util.List;

import one.widebox.dsejims.base.PublicPage;
import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.Question;
import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.entities.enums.QuestionType;
import one.widebox.dsejims.services.QuestionnaireService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.slf4j.Logger;

public class QuestionnairePreview extends PublicPage {

	@Inject
	private WebSupport webSupport;
	@Inject
	private Logger logger;
	@Inject
	private JavaScriptSupport javaScriptSupport;

	@Inject
	private QuestionnaireService questionnaireService;

	@Inject
	private Dao dao;
	@Inject
	private Messages messages;

	@Persist
	@Property
	private Long id;

	@Property
	private Questionnaire row;
	@Property
	private List<Question> questions;
	@Property
	private Question question;
	@Property
	private boolean isCourse;

	@Persist
	@Property
	private Answer answer;
	@Persist
	@Property
	private boolean showPor;
	@Property
	private int index;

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

	@Override
	public void beginRender() {
		super.beginRender();
		row = questionnaireService.findQuestionnaire(id);
		if (row.getId() == null) {
			throw new RedirectException(Error404.class);
		}
		questions = questionnaireService.listQuestion(id);
		isCourse = Questionnaire.COURSE_ID.equals(row.getId());
	}

	public boolean isShowDescription() {
		return QuestionType.DESCRIPTION.equals(question.getQuestionType());
	}

	public boolean isShowRadio() {
		return QuestionType.RADIO.equals(question.getQuestionType());
	}

	public boolean isShowStar() {
		// With index counted from 1, the course questionnaire stars positions 7 to 12 and any
		// other questionnaire positions 6 to 10.
		boolean courseStar = isCourse && index > 6 && index < 13;
		boolean examStar = !isCourse && index > 5 && index < 11;
		if (courseStar || examStar) {
			return true;
		}
		return false;
	}

	public boolean isShowAdditionalInput() {
		// Only the question at position 1 gets the additional input.
		if (index == 1) {
			return true;
		}
		return false;
	}

	public boolean isShowFillBlank() {
		return QuestionType.FILL_BLANK.equals(question.getQuestionType());
	}

	public boolean isShowMultipleFillBlank() {
		return QuestionType.MULTIPLE_FILL_BLANK.equals(question.getQuestionType());
	}

	public boolean isShowMustAnswer() {
		// Must-answer marks cover positions 1 to 12 for the course questionnaire and 1 to 10 for
		// others.
		boolean courseMustAnswer = isCourse && index > 0 && index < 13;
		boolean examMustAnswer = !isCourse && index > 0 && index < 11;
		if (courseMustAnswer || examMustAnswer) {
			return true;
		}
		return false;
	}

	public boolean isShow1() {
		// isShow1 to isShow6 each compare optionNum with a rising threshold; with optionNum 3,
		// options 1 to 3 show and 4 to 6 do not.
		if (question.getOptionNum() > 0) {
			return true;
		}
		return false;
	}

	public boolean isShow2() {
		if (question.getOptionNum() > 1) {
			return true;
		}
		return false;
	}

	public boolean isShow3() {
		if (question.getOptionNum() > 2) {
			return true;
		}
		return false;
	}

	public boolean isShow4() {
		if (question.getOptionNum() > 3) {
			return true;
		}
		return false;
	}

	public boolean isShow5() {
		if (question.getOptionNum() > 4) {
			return true;
		}
		return false;
	}

	public boolean isShow6() {
		if (question.getOptionNum() > 5) {
			return true;
		}
		return false;
	}

	public Integer getIndexText() {
		// Pre-increments the shared index, so each call moves the position that the other position
		// checks read; index is not persisted and starts at 0 on each request, so the first call
		// returns 1, and calling it twice for one question shifts every later position.
		return ++index;
	}

	public String getNameText() {
		// showPor picks the Por variant of the text, and every text getter below uses the same
		// switch.
		return showPor ? row.getPorName() : row.getName();
	}

	public String getPromptText() {
		return messages.get(showPor ? "promptPor" : "prompt");
	}

	public String getDescriptionText() {
		return showPor ? question.getPorDescription() : question.getDescription();
	}

	public String getOption0Text() {
		return showPor ? question.getPorOption0() : question.getOption0();
	}

	public String getOption1Text() {
		return showPor ? question.getPorOption1() : question.getOption1();
	}

	public String getOption2Text() {
		return showPor ? question.getPorOption2() : question.getOption2();
	}

	public String getOption3Text() {
		return showPor ? question.getPorOption3() : question.getOption3();
	}

	public String getOption4Text() {
		return showPor ? question.getPorOption4() : question.getOption4();
	}

	public String getOption5Text() {
		return showPor ? question.getPorOption5() : question.getOption5();
	}

	public String getAdditionalText() {
		return messages.get(showPor ? "additionalPor" : "additional");
	}

	public String getSubmitText() {
		return messages.get(showPor ? "submitPor" : "submit");
	}

	public String getMustAnswerText() {
		return messages.get(showPor ? "mustAnswerPor" : "mustAnswer");
	}

	public boolean isShowAdditionalInput1() {
		// Course questionnaire: positions 1, 5 and 6; others: positions 1, 4 and 5; in both cases
		// only for radio questions.
		if (isCourse && (index == 1 || index == 5 || index == 6) && isShowRadio()) {
			return true;
		}
		if (!isCourse && (index == 1 || index == 4 || index == 5) && isShowRadio()) {
			return true;
		}
		return false;
	}

	public boolean isShowAdditionalInput2() {
		// Course questionnaire: positions 2 to 4; others: positions 2 and 3; radio questions only.
		if (isCourse && index > 1 && index < 5 && isShowRadio()) {
			return true;
		}
		if (!isCourse && index > 1 && index < 4 && isShowRadio()) {
			return true;
		}
		return false;
	}

	public void onActionFromSwitch() {
		// showPor is persisted, so the render after this action uses the flipped language.
		showPor = !showPor;
	}

	public String getTextfieldType() {
		// Position 14 in the course questionnaire and position 12 in others get input type tel;
		// every other position gets text.
		boolean a = isCourse && index == 14;
		boolean b = !isCourse && index == 12;
		return a || b ? "tel" : "text";
	}

	public boolean isShowAdditionalPrompt() {
		if (isCourse) {
			if (index == 1 || index == 6) {
				return true;
			} else {
				return false;
			}
		} else {
			if (index == 1 || index == 5) {
				return true;
			} else {
				return false;
			}
		}
	}

	public String getAdditionalPrompt() {
		return messages.get(showPor ? "additional-prompt-por" : "additional-prompt");
	}

	@Override
	public void afterRender() {
		super.afterRender();
		// The Por language gets a limit of 300 and the other 150; the number is passed as the
		// module's argument.
		int maxLength = showPor ? 300 : 150;
		javaScriptSupport.require("questionnaire-preview").with(maxLength);
	}
}
