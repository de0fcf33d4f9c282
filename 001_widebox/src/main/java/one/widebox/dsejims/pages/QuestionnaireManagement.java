/*
 * Admin page listing questionnaires, filtered by a search example kept in the session; the visible
 * block is chosen by the active category. beginRender redirects users below admin level to Home,
 * defaults the category to the questionnaire listing and creates an empty example when none is
 * kept. It then loads the rows and sorts by name when the grid has no sort yet. Search and clear
 * both reset the grid to its first page; clear also drops the example, so the next render starts
 * from an empty one.
 */
package one.widebox.dsejims.pages;

import java.util.List;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.components.MyGrid;
import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.entities.examples.QuestionnaireExample;
import one.widebox.dsejims.services.QuestionnaireService;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

// categories: the questionnaires (listed here), courseAnswerListing, licenseExamAnswerListing, createQuestionnaireAnswer
public class QuestionnaireManagement extends AdminPage {

    /**
     * Block id used when no category has been chosen yet.
     */
    public static final String DEFAULT_PAGE = "questionnaireListing";

    @Component
    private MyGrid grid;
    @Inject
    private Messages messages;
    @Inject
    private ComponentResources resources;
    @Inject
    private QuestionnaireService questionnaireService;

    @Property
    private List<Questionnaire> rows;

    @Property
    private Questionnaire row;

    @Persist
    @Property
    private QuestionnaireExample example;

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        example = null;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel()) {
            throw new RedirectException(Home.class);
        }
        if (getActiveCategory() == null) {
            setActiveCategory(DEFAULT_PAGE);
        }
        if (example == null) {
            example = new QuestionnaireExample();
        }
        rows = questionnaireService.listQuestionnaire(example);
        // Applied only while the grid has no sort constraint, so a sort the user picked survives
        // later renders.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("name");
        }
    }

    /**
     * The block id is the category name itself.
     */
    public Object getActiveBlock() {
        return resources.getBlock(getActiveCategory());
    }

    public String getTypeText() {
        // The message key is the type's string form after the prefix; a null type gives an empty
        // text instead of a lookup.
        return row.getType() == null ? "" : messages.get("QuestionnaireType." + row.getType());
    }

    public String getStatusText() {
        return row.getStatus() == null ? "" : messages.get("QuestionnaireStatus." + row.getStatus());
    }
}
