/*
 * Creates one questionnaire answer record for the training whose number is entered in the form.
 * onSuccess looks up the training and picks the license-exam questionnaire type when the
 * training's cert flag is Y, otherwise the course type. createAnswer then fills an Answer with the
 * training and organization details and saves it in the same transaction. The persisted date field
 * is only given a default on render; the creation path never reads it.
 */
package one.widebox.dsejims.components;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.QuestionnaireType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppConfigService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.UUIDHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class CreateQuestionnaireAnswer extends BaseComponent {
    @Inject
    private Dao dao;
    @Inject
    private AppConfigService appConfigService;
    @Inject
    private AlertManager alertManager;
    @Inject
    private Messages messages;

    @Persist
    @Property
    private String trainingNo;
    @Persist
    @Property
    private Date date;

    /**
     * An unknown training number ends the request with no alert and nothing saved. When several
     * trainings share the number, the first one returned is used.
     */
    @CommitAfter
    public void onSuccess() {
        trainingNo = StringHelper.trim(trainingNo);
        List<Training> trainings = dao.list(Training.class, Arrays.asList(Restrictions.eq("trainingNo", trainingNo)));
        if (trainings.isEmpty()) {
            return;
        }
        Training training = trainings.get(0);
        CertYesOrNo cert = training.getCert();
        createAnswerAndQaMessage(training,
                CertYesOrNo.Y.equals(cert) ? QuestionnaireType.LICENSE_EXAM : QuestionnaireType.COURSE);
        alertManager.info(messages.get("calculate-finished"));
    }

    /**
     * The answer's valid time is 60 days after today. The questionnaire id comes from
     * ApplicationConstants.QUESTIONNAIRE_TYPE_MAP, keyed by type.
     */
    private void createAnswerAndQaMessage(Training training, QuestionnaireType type) {
        Date endDateReal = CalendarHelper.increaseDays(CalendarHelper.today(), 60);
        Long questionnaireId = ApplicationConstants.QUESTIONNAIRE_TYPE_MAP.get(type);
        createAnswer(questionnaireId, training, type, endDateReal);
    }

    /**
     * tsid is the string from StringHelper.generateRandomDecimalString(6) parsed as a Long, so any
     * leading zeros are lost; for example, "004213" becomes 4213. If the object found by
     * questionnaire, tsid and training already has an id, nothing is saved and null is returned.
     * Otherwise that object is filled in and saved. The caller ignores the return value.
     */
    private Answer createAnswer(Long questionnaireId, Training training, QuestionnaireType questionnaireType, Date endDateReal) {
        Long trainingId = training.getId();
        Long tsid = new Long(StringHelper.generateRandomDecimalString(6));
        Answer answer = dao.findOne(Answer.class, Arrays.asList(Restrictions.eq("questionnaire.id", questionnaireId),
                Restrictions.eq("tsid", tsid), Restrictions.eq("trainingId", trainingId)));
        if (answer.getId() != null) {
            return null;
        }
        answer.setQuestionnaireId(questionnaireId);
        answer.setQuestionnaireType(questionnaireType);
        answer.setTsid(tsid);
        answer.setTrainingId(trainingId);
        Organization organization = training.getOrganization();
        answer.setOrgId(organization.getId());
        // CourseAnswerListing's code filter matches against this generated value.
        answer.setCode(UUIDHelper.randomUUIDBase32String());
        answer.setValidTime(endDateReal);
        answer.setOrgCode(organization.getOcode());
        answer.setOrgName(organization.getName());
        answer.setOrgPorName(organization.getPorName());
        answer.setTrainingNo(training.getTrainingNo());
        answer.setTrainingName(training.getTrainingName());
        dao.saveOrUpdate(answer);
        return answer;
    }

    @BeginRender
    public void beginRender() {
        // Sets date only when it is empty; because the field is persisted, later renders keep
        // whatever value the form last stored.
        if (date == null) {
            date = CalendarHelper.today();
        }
    }
}
