/*
 * Public page listing the questionnaire answers of one student, whose id comes from the page
 * context and is kept in the session. beginRender loads those answers and the questionnaire base
 * URL from the application config, and the per-row getters then build each answer's label and
 * link.
 */
package one.widebox.dsejims.pages.pub;

import java.util.List;

import one.widebox.dsejims.base.PublicPage;
import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.services.AppConfigService;
import one.widebox.dsejims.services.QuestionnaireService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class QAListing extends PublicPage {

    @Inject
    private QuestionnaireService questionnaireService;
    @Inject
    private AppConfigService appConfigService;
    @Inject
    private Messages messages;
    @Property
    private List<Answer> answers;
    @Property
    private Answer answer;
    @Persist
    @Property
    private Long studentId;
    @Property
    private String qaBaseUrl;

    @Override
    public Object onActivate(EventContext context) {
        super.onActivate(context);
        // With no context the id becomes null. A value that cannot be read as a Long is replaced
        // by ApplicationConstants.NEGATIVE_ONE rather than failing the request.
        studentId = null;
        try {
            if (context.getCount() > 0) {
                studentId = context.get(Long.class, 0);
            }
        } catch (Exception e) {
            studentId = ApplicationConstants.NEGATIVE_ONE;
        }
        return null;
    }

    public Long onPassivate() {
        return studentId;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        answers = questionnaireService.listAnswerByStudentId(studentId);
        AppConfig appConfig = appConfigService.findAppConfig();
        qaBaseUrl = appConfig.getQaBaseUrl();
    }

    /**
     * Reads the list loaded in beginRender, so it is only meaningful during rendering.
     */
    public boolean isEmpty() {
        return answers.isEmpty();
    }

    /**
     * The label joins training number and name with " - ", for example "T01 - Safety". The Por
     * label uses the number alone.
     */
    public String getContent() {
        return messages.format("content", answer.getTrainingNo() + " - " + answer.getTrainingName());
    }

    public String getContentPor() {
        return messages.format("content-por", answer.getTrainingNo());
    }

    /**
     * The configured base URL is the format string and the answer code its only argument, so the
     * URL needs a placeholder such as %s where the code goes.
     */
    public String getUrl() {
        return String.format(qaBaseUrl, answer.getCode());
    }
}
