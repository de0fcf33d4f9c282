/*
 * Read-only page for one questionnaire Answer, chosen by the id in the page context. Render loads
 * the answer, redirects to QuestionnaireManagement when it has no id, and lists the
 * questionnaire's questions that are not descriptions in a grid. For each grid row, getItemText
 * advances a shared index, and the answer getters read whichever numbered answer slot that index
 * now selects. The grid model has sorting turned off on every column, and the grid is sorted by
 * "item" when no sort is set.
 */
package one.widebox.dsejims.pages;

import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.Question;
import one.widebox.dsejims.services.QuestionnaireService;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class AnswerDetails extends AdminPage {

    @Component
    private MyGrid grid;
    @Inject
    private Messages messages;
    @Inject
    private BeanModelSource beanModelSource;
    @Inject
    private QuestionnaireService questionnaireService;

    @Property
    private List<Question> questions;
    @Property
    private Question question;
    /**
     * Kept in the session and also carried in the URL through onPassivate.
     */
    @Persist
    @Property
    private Long id;
    @Property
    private Answer row;
    @Property
    private int index;

    public String getDetailsLabel() {
        return messages.get("view");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        // Cleared first so a request without context does not reuse an earlier id.
        id = null;

        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }

        return null;
    }

    public Long onPassivate() {
        return id;
    }

    public void beginRender() {
        super.beginRender();
        row = questionnaireService.findAnswer(id);
        if (row.getId() == null)
            throw new RedirectException(QuestionnaireManagement.class);

        questions = questionnaireService.listNotDescriptionQuestion(row.getQuestionnaireId());
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // Runs before the template renders, so beginRender has already filled questions; the
        // default sort is applied only when there are questions and no sort is set.
        if (questions.size() > 0) {
            if (grid.getSortModel().getSortConstraints().size() == 0)
                grid.getSortModel().updateSort("item");
        }
    }

    /**
     * The option slots are read as Integer, so this cast expects getAnswerOptN to return Integer
     * values.
     */
    public Integer getAnswerOption() {
        return (Integer) getAnswerContent(true);
    }

    /**
     * Index values 1 to 19 choose their own slot; any other value, including 0 or anything above
     * 19, reads slot 20.
     */
    public Object getAnswerContent(boolean option) {
        switch (index) {
            case 1:
                return option ? row.getAnswerOpt1() : row.getAnswer1();
            case 2:
                return option ? row.getAnswerOpt2() : row.getAnswer2();
            case 3:
                return option ? row.getAnswerOpt3() : row.getAnswer3();
            case 4:
                return option ? row.getAnswerOpt4() : row.getAnswer4();
            case 5:
                return option ? row.getAnswerOpt5() : row.getAnswer5();
            case 6:
                return option ? row.getAnswerOpt6() : row.getAnswer6();
            case 7:
                return option ? row.getAnswerOpt7() : row.getAnswer7();
            case 8:
                return option ? row.getAnswerOpt8() : row.getAnswer8();
            case 9:
                return option ? row.getAnswerOpt9() : row.getAnswer9();
            case 10:
                return option ? row.getAnswerOpt10() : row.getAnswer10();
            case 11:
                return option ? row.getAnswerOpt11() : row.getAnswer11();
            case 12:
                return option ? row.getAnswerOpt12() : row.getAnswer12();
            case 13:
                return option ? row.getAnswerOpt13() : row.getAnswer13();
            case 14:
                return option ? row.getAnswerOpt14() : row.getAnswer14();
            case 15:
                return option ? row.getAnswerOpt15() : row.getAnswer15();
            case 16:
                return option ? row.getAnswerOpt16() : row.getAnswer16();
            case 17:
                return option ? row.getAnswerOpt17() : row.getAnswer17();
            case 18:
                return option ? row.getAnswerOpt18() : row.getAnswer18();
            case 19:
                return option ? row.getAnswerOpt19() : row.getAnswer19();
            default:
                return option ? row.getAnswerOpt20() : row.getAnswer20();
        }
    }

    public String getAnswerText() {
        return (String) getAnswerContent(false);
    }


    public Integer getItemText() {
        // Pre-increment: the first call gives 1, the second 2, so each call both numbers the item
        // and moves the answer getters on to the next slot.
        return ++index;
    }

    public BeanModel<Question> getModel() {
        // Display model for Question with every column made unsortable through TapestryHelper.
        BeanModel<Question> model = beanModelSource.createDisplayModel(Question.class, messages);
        TapestryHelper.unSortAllColumns(model);

        return model;
    }

    public String getQuestionnaireTypeText() {
        // Message key such as "QuestionnaireType." followed by the answer's questionnaire type.
        return messages.get(new StringBuilder("QuestionnaireType.").append(row.getQuestionnaireType()).toString());
    }

}
