/*
 * Declares storage, lookup, listing and deletion of questionnaires, their questions and answers.
 * It also covers question reordering and duplicate checks on questionnaire names and question
 * descriptions.
 */
package one.widebox.dsejims.services;

import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.Question;
import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.entities.examples.QuestionnaireExample;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;

public interface QuestionnaireService {
    void saveOrUpdate(Questionnaire questionnaire);

    void saveOrUpdate(Question question);

    void saveOrUpdate(Answer answer);

    void moveUp(Long questionId);

    void moveDown(Long questionId);

    Questionnaire findQuestionnaire(Long id);

    Question findQuestion(Long id);

    /**
     * Looks a question up by id within one questionnaire, unlike the single-id overload above.
     */
    Question findQuestion(Long questionnaireId, Long id);

    Answer findAnswer(Long id);

    Answer findAnswerByCode(String code);

    List<Questionnaire> listQuestionnaire(QuestionnaireExample example);

    List<Question> listQuestion(Long questionnaireId);

    List<Question> listNotDescriptionQuestion(Long questionnaireId);

    List<Answer> listAnswerByStudentId(Long studentId);

    void deleteQuestionnaire(Long questionnaireId);

    void deleteQuestion(Long questionId);

    boolean isQuestionnaireNameRepeatead(Questionnaire questionnaire);

    boolean isQuestionDescriptionRepeatead(Question question);

    @CommitAfter
    void createQuestionnaireAnswer(Long existInspectorId, Date date);

    /**
     * Takes an Integer questionnaire id, where the other lookups take Long ids, and returns an
     * Integer array.
     */
    Integer[] calculateQaMessageNum(Integer questionnaireId);
}
