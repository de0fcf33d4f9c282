/*
 * Public questionnaire page that shows one answer record, found by the code carried in the page
 * URL, and then checks and saves what the respondent enters. On render, beginRender loads the
 * answer and redirects when it has no id or already has a submission time; otherwise it loads the
 * questionnaire and its questions. On submit, onPrepareForSubmit reloads the same data.
 * onValidateFromQaForm then copies each question's entered values into the numbered slots of the
 * answer and records an error for each missing required field, and onSuccess saves. The
 * session-persisted showPor flag chooses between the two language variants of every text and
 * message key.
 */
package one.widebox.dsejims.pages.pub;

import java.util.List;

import one.widebox.dsejims.base.PublicPage;
import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.Question;
import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.entities.enums.QuestionType;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.pages.Error404;
import one.widebox.dsejims.services.QuestionnaireService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class QA extends PublicPage {
    /**
     * Option value counted as yes: when a question's option equals 1, the validator also demands
     * that question's follow-up text or the contact details.
     */
    private static final Integer YES_INT = 1;
    @Component
    private Form qaForm;
    @InjectPage
    private SubmitQuestionnaireSuccess submitQuestionnaireSuccess;
    @InjectPage
    private SubmittedQuestionnaire submittedQuestionnaire;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private QuestionnaireService questionnaireService;
    @Inject
    private Messages messages;

    /**
     * Answer code taken from the page context. It is persisted in the session and also returned by
     * onPassivate, so links and form actions carry it back into onActivate.
     */
    @Persist
    @Property
    private String code;
    @Property
    private Questionnaire row;

    @Property
    private List<Question> questions;

    @Property
    private Question question;
    /**
     * Set on every render and submit by comparing the questionnaire id with
     * Questionnaire.COURSE_ID. It decides which numbered questions are required, starred or given
     * extra inputs.
     */
    @Property
    private boolean isCourse; // course questionnaire vs exam questionnaire
    @Property
    private Answer answer;

    /**
     * Session-persisted language switch toggled by onActionFromSwitch. When true, every label,
     * option and error message uses its Por variant, and the flag is passed on to the result
     * pages.
     */
    @Persist
    @Property
    private boolean showPor;

    /**
     * Running question number read by the index-based predicates. Nothing here resets it; each
     * call of getIndexText advances it, so the predicates see the number of the question numbered
     * last.
     */
    @Property
    private int index;

    /**
     * Same rule as isShowMustAnswer: numbers 1 to 12 on a course questionnaire and 1 to 10
     * otherwise.
     */
    public boolean isShowMustAnswer2() {
        boolean courseMustAnswer = isCourse && index > 0 && index < 13;
        boolean examMustAnswer = !isCourse && index > 0 && index < 11;
        return courseMustAnswer || examMustAnswer;
    }

    /**
     * Runs before the form's fields are processed on submit. It reloads answer, questions and row
     * from the code so that updateAnswer and the checks have the objects the submitted values go
     * into.
     */
    public void onPrepareForSubmit() {
        answer = questionnaireService.findAnswerByCode(code);
        questions = questionnaireService.listQuestion(answer.getQuestionnaireId());
        row = questionnaireService.findQuestionnaire(answer.getQuestionnaireId());
        isCourse = Questionnaire.COURSE_ID.equals(row.getId());
    }

    /**
     * Each check records an error rather than stopping, so one submit reports every missing field.
     * Any recorded error keeps onSuccess from running.
     */
    public void onValidateFromQaForm() {
        // Must come first: the checks below read the numbered slots of answer, which only this
        // copy fills from the questions.
        updateAnswer();
        if (answer.getAnswerOpt1() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor1-required" : "opt1-required"));
        }
        // An option 1 answered yes (value 1) needs its text in answer1. Any other option value, or
        // a filled-in text, passes.
        if (YES_INT.equals(answer.getAnswerOpt1()) && (StringHelper.isBlank(answer.getAnswer1()))) {
            qaForm.recordError(messages.get(showPor ? "opt1-additional-por-required" : "opt1-additional-required"));
        }
        if (answer.getAnswerOpt2() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor2-required" : "opt2-required"));
        }
        if (answer.getAnswerOpt3() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor3-required" : "opt3-required"));
        }
        if (answer.getAnswerOpt4() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor4-required" : "opt4-required"));
        }
        if (answer.getAnswerOpt5() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor5-required" : "opt5-required"));
        }
        if (answer.getAnswerOpt6() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor6-required" : "opt6-required"));
        }
        // The rule that a yes needs text applies to slot 6 on course questionnaires and to slot 5
        // on exam ones, matching isShowAdditionalPrompt.
        if (isCourse) {
            if (YES_INT.equals(answer.getAnswerOpt6()) && StringHelper.isBlank(answer.getAnswer6())) {
                qaForm.recordError(messages.get(showPor ? "opt6-additional-por-required" : "opt6-additional-required"));
            }
        } else {
            if (YES_INT.equals(answer.getAnswerOpt5()) && StringHelper.isBlank(answer.getAnswer5())) {
                qaForm.recordError(messages.get(showPor ? "opt5-additional-por-required" : "opt5-additional-required"));
            }
        }
        if (answer.getAnswerOpt7() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor7-required" : "opt7-required"));
        }
        if (answer.getAnswerOpt8() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor8-required" : "opt8-required"));
        }
        if (answer.getAnswerOpt9() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor9-required" : "opt9-required"));
        }
        if (answer.getAnswerOpt10() == null) {
            qaForm.recordError(messages.get(showPor ? "optPor10-required" : "opt10-required"));
        }

        // course questionnaires also require questions 11 and 12
        if (isCourse) {
            if (answer.getAnswerOpt11() == null) {
                qaForm.recordError(messages.get(showPor ? "optPor11-required" : "opt11-required"));
            }
            if (answer.getAnswerOpt12() == null) {
                qaForm.recordError(messages.get(showPor ? "optPor12-required" : "opt12-required"));
            }
        }

        // These are positions in the full question list, description items included, not the
        // numbered slots. The list must hold at least 7 entries for a course questionnaire and 6
        // otherwise, or get throws.
        Question question1 = questions.get(1);
        Question question2 = questions.get(isCourse ? 6 : 5);
        boolean validateTelAndEmail = false;
        // Contact details are demanded only when both of these questions have option 1. For
        // example, options 1 and 1 set the flag, while 1 and 2 leave it false.
        if (YES_INT.equals(question1.getAnswerOpt()) && YES_INT.equals(question2.getAnswerOpt())) {
            validateTelAndEmail = true;
        }
        // The last two entries of the list are read as email and telephone, in that order.
        int size = questions.size();
        Question questionEmail = questions.get(size - 1);
        Question questionTel = questions.get(size - 2);
        // Either field on its own is enough; the error is recorded only when both are blank.
        if (validateTelAndEmail && StringHelper.isBlank(questionEmail.getAnswer()) &&
                StringHelper.isBlank(questionTel.getAnswer())) {
            qaForm.recordError(messages.get(showPor ? "tel-and-email-is-null-por" : "tel-and-email-is-null"));
        }
    }

    @CommitAfter
    public Object onSuccess() {
        // An answer that already has a submission time is not saved again. The submitted page is
        // shown instead, with whatever showPor value it stored last.
        if (answer.getAnswerTime() != null) {
            return SubmittedQuestionnaire.class;
        }
        questionnaireService.saveOrUpdate(answer);
        // The success page keeps its own persisted showPor, so the language chosen here carries
        // over after the redirect.
        submitQuestionnaireSuccess.setShowPor(showPor);
        return submitQuestionnaireSuccess;
    }

    /**
     * Numbers only the non-description questions. For example, a list of description, radio and
     * fill-blank puts the radio in slot 1 and the fill-blank in slot 2.
     */
    private void updateAnswer() {
        int i = 0;
        for (Question question : questions) {
            if (!QuestionType.DESCRIPTION.equals(question.getQuestionType())) {
                i++;
                setAnswer(i, question.getAnswer(), question.getAnswerOpt());
            }
        }
    }

    /**
     * Writes both the free text and the chosen option of one numbered question into the matching
     * pair of answer fields.
     */
    private void setAnswer(int index, String answerText, Integer answerOpt) {
        switch (index) {
            case 1:
                answer.setAnswer1(answerText);
                answer.setAnswerOpt1(answerOpt);
                break;
            case 2:
                answer.setAnswer2(answerText);
                answer.setAnswerOpt2(answerOpt);
                break;
            case 3:
                answer.setAnswer3(answerText);
                answer.setAnswerOpt3(answerOpt);
                break;
            case 4:
                answer.setAnswer4(answerText);
                answer.setAnswerOpt4(answerOpt);
                break;
            case 5:
                answer.setAnswer5(answerText);
                answer.setAnswerOpt5(answerOpt);
                break;
            case 6:
                answer.setAnswer6(answerText);
                answer.setAnswerOpt6(answerOpt);
                break;
            case 7:
                answer.setAnswer7(answerText);
                answer.setAnswerOpt7(answerOpt);
                break;
            case 8:
                answer.setAnswer8(answerText);
                answer.setAnswerOpt8(answerOpt);
                break;
            case 9:
                answer.setAnswer9(answerText);
                answer.setAnswerOpt9(answerOpt);
                break;
            case 10:
                answer.setAnswer10(answerText);
                answer.setAnswerOpt10(answerOpt);
                break;
            case 11:
                answer.setAnswer11(answerText);
                answer.setAnswerOpt11(answerOpt);
                break;
            case 12:
                answer.setAnswer12(answerText);
                answer.setAnswerOpt12(answerOpt);
                break;
            case 13:
                answer.setAnswer13(answerText);
                answer.setAnswerOpt13(answerOpt);
                break;
            case 14:
                answer.setAnswer14(answerText);
                answer.setAnswerOpt14(answerOpt);
                break;
            case 15:
                answer.setAnswer15(answerText);
                answer.setAnswerOpt15(answerOpt);
                break;
            case 16:
                answer.setAnswer16(answerText);
                answer.setAnswerOpt16(answerOpt);
                break;
            case 17:
                answer.setAnswer17(answerText);
                answer.setAnswerOpt17(answerOpt);
                break;
            case 18:
                answer.setAnswer18(answerText);
                answer.setAnswerOpt18(answerOpt);
                break;
            case 19:
                answer.setAnswer19(answerText);
                answer.setAnswerOpt19(answerOpt);
                break;
            // Every number from 20 upward lands here. With more than 20 answerable questions, each
            // later one overwrites slot 20, and only the last one processed remains.
            default:
                answer.setAnswer20(answerText);
                answer.setAnswerOpt20(answerOpt);
                break;
        }
    }

    /**
     * Clears code first, so a request with no context leaves code null rather than keeping the
     * session value. Otherwise the first context value is read as the code.
     */
    @Override
    public Object onActivate(EventContext context) {
        super.onActivate(context);
        code = null;
        if (context.getCount() > 0) {
            code = context.get(String.class, 0);
        }
        return null;
    }

    public Object onPassivate() {
        return code;
    }

    /**
     * Loads everything the template reads. Both redirects are thrown before row and questions are
     * loaded.
     */
    @Override
    public void beginRender() {
        super.beginRender();
        answer = questionnaireService.findAnswerByCode(code);
        // An answer without an id is treated as not found.
        if (answer.getId() == null) {
            throw new RedirectException(Error404.class);
        }
        // Passes the current language to the submitted page before redirecting, because that page
        // keeps its own persisted flag.
        if (answer.getAnswerTime() != null) {
            submittedQuestionnaire.setShowPor(showPor);
            throw new RedirectException(SubmittedQuestionnaire.class);
        }
        Long questionnaireId = answer.getQuestionnaireId();
        row = questionnaireService.findQuestionnaire(questionnaireId);
        questions = questionnaireService.listQuestion(questionnaireId);
        isCourse = Questionnaire.COURSE_ID.equals(row.getId());
    }

    public boolean isShowDescription() {
        return QuestionType.DESCRIPTION.equals(question.getQuestionType());
    }

    public boolean isShowRadio() {
        return QuestionType.RADIO.equals(question.getQuestionType());
    }

    /**
     * Starred questions are numbers 7 to 12 on a course questionnaire and 6 to 10 otherwise. For
     * example, index 6 is starred only on an exam questionnaire.
     */
    public boolean isShowStar() {
        boolean courseStar = isCourse && index > 6 && index < 13;
        boolean examStar = !isCourse && index > 5 && index < 11;
        return courseStar || examStar;
    }

    /**
     * True only for the first numbered question, whatever its type.
     */
    public boolean isShowAdditionalInput() {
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

    /**
     * Required-marker rule: index 1 to 12 for course and 1 to 10 for exam, the same ranges
     * onValidateFromQaForm checks for missing options.
     */
    public boolean isShowMustAnswer() {
        boolean courseMustAnswer = isCourse && index > 0 && index < 13;
        boolean examMustAnswer = !isCourse && index > 0 && index < 11;
        return courseMustAnswer || examMustAnswer;
    }

    /**
     * isShow1 to isShow6 reveal option n when optionNum is greater than n-1, so an optionNum of 3
     * shows options 1 to 3. optionNum must not be null, since intValue is called on it.
     */
    public boolean isShow1() {
        if (question.getOptionNum().intValue() > 0) {
            return true;
        }
        return false;
    }

    public boolean isShow2() {
        if (question.getOptionNum().intValue() > 1) {
            return true;
        }
        return false;
    }

    public boolean isShow3() {
        if (question.getOptionNum().intValue() > 2) {
            return true;
        }
        return false;
    }

    public boolean isShow4() {
        if (question.getOptionNum().intValue() > 3) {
            return true;
        }
        return false;
    }

    public boolean isShow5() {
        if (question.getOptionNum().intValue() > 4) {
            return true;
        }
        return false;
    }

    public boolean isShow6() {
        if (question.getOptionNum().intValue() > 5) {
            return true;
        }
        return false;
    }

    /**
     * Pre-increments, so each call both advances index and returns the new value; starting from 0,
     * the first call returns 1. Every later predicate call for that question sees this number.
     */
    public Integer getIndexText() {
        return ++index;
    }

    /**
     * Questionnaire title in the chosen language, read from the row loaded in beginRender.
     */
    public String getNameText() {
        return showPor ? row.getPorName() : row.getName();
    }

    public String getPromptText() {
        return messages.get(showPor ? "promptPor" : "prompt");
    }

    public String getSubmitText() {
        return messages.get(showPor ? "submitPor" : "submit");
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

    public String getMustAnswerText() {
        return messages.get(showPor ? "mustAnswerPor" : "mustAnswer");
    }

    public String getBannerText() {
        return messages.get(showPor ? "bannerPor" : "banner");
    }

    /**
     * Follow-up input for radio questions numbered 1, 5 or 6 on a course questionnaire and 1, 4 or
     * 5 otherwise. Questions that are not radio never get it.
     */
    public boolean isShowAdditionalInput1() {
        if (isCourse) {
            if ((index == 1 || index == 5 || index == 6) && isShowRadio()) {
                return true;
            }
        } else {
            if ((index == 1 || index == 4 || index == 5) && isShowRadio()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A second kind of follow-up input, for radio questions 2 to 4 on a course questionnaire and 2
     * to 3 otherwise. Its ranges never overlap those of isShowAdditionalInput1.
     */
    public boolean isShowAdditionalInput2() {
        if (isCourse) {
            if (index > 1 && index < 5 && isShowRadio()) {
                return true;
            }
        } else {
            if (index > 1 && index < 4 && isShowRadio()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flipping the persisted flag makes the next render show every text in the other language.
     */
    public void onActionFromSwitch() {
        showPor = !showPor;
    }

    /**
     * Question 14 on a course questionnaire and question 12 otherwise get an input of type tel;
     * all others get plain text.
     */
    public String getTextfieldType() {
        boolean courseTel = isCourse && index == 14;
        boolean examTel = !isCourse && index == 12;
        return courseTel || examTel ? "tel" : "text";
    }

    /**
     * Prompts for follow-up text on the same questions whose yes answer onValidateFromQaForm
     * requires text for: 1 and 6 for course, 1 and 5 for exam.
     */
    public boolean isShowAdditionalPrompt() {
        if (isCourse) {
            if (index == 1 || index == 6) {
                return true;
            }
        } else {
            if (index == 1 || index == 5) {
                return true;
            }
        }
        return false;
    }

    public String getAdditionalPrompt() {
        return messages.get(showPor ? "additional-prompt-por" : "additional-prompt");
    }

    /**
     * Loads the questionnaire-preview JavaScript module with a length limit of 300 for the Por
     * language and 150 otherwise.
     */
    @Override
    public void afterRender() {
        super.afterRender();
        int maxLength = showPor ? 300 : 150;
        javaScriptSupport.require("questionnaire-preview").with(maxLength);
    }
}
