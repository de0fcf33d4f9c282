/*
 * Manages questionnaires, their ordered questions and per-student answers, and queues survey
 * invitations. Question order lives in the item number: a new question gets the next number, and a
 * move swaps two adjacent numbers. createQuestionnaireAnswer walks one day's sessions. For each
 * training without a certificate that has reached half its sessions, it creates one Answer per
 * student with a random code and a QaMessage carrying the survey link. When a student submits a
 * new Answer, chosen replies become organization weight change records and a follow-up step is
 * created; calculateQaMessageNum counts the queued messages per month.
 */
package one.widebox.dsejims.services;

import static org.hibernate.criterion.Restrictions.eq;
import static org.hibernate.criterion.Restrictions.ge;
import static org.hibernate.criterion.Restrictions.le;
import static org.hibernate.criterion.Restrictions.lt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.Question;
import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.QuestionType;
import one.widebox.dsejims.entities.enums.QuestionnaireType;
import one.widebox.dsejims.entities.examples.QuestionnaireExample;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.QaMessage;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingStudent;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TemplateSupport;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.UUIDHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.velocity.VelocityContext;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class QuestionnaireServiceImpl implements
		QuestionnaireService {
	/**
	 * Four %s slots, filled by createQaMessage with the type label, training number, training name
	 * and survey URL, in that order.
	 */
	private static final String QA_SMS = "2023-2026“持續進修發展計劃”本地機構學員 - 滿意度調查台端已報讀%s %s %s，請抽空填寫以下問卷 %s";
	private static final String QA_EMAIL_SUBJECT = "2023-2026“持續進修發展計劃”本地機構學員-滿意度調查問卷";
	/**
	 * Option codes stored in the answerOpt fields; the weight rules in saveOrUpdate(Answer) test
	 * the options against these two values.
	 */
	private static final Integer YES_INT = 1;
	private static final Integer NO_INT = 2;
	@Inject
	private Dao dao;
	@Inject
	private OrgWeightService orgWeightService;
	@Inject
	private TemplateSupport templateSupport;
	@Inject
	private AppConfigService appConfigService;

	@Override
	public void saveOrUpdate(Questionnaire questionnaire) {
		dao.saveOrUpdate(questionnaire);
	}

	@Override
	public void saveOrUpdate(Question question) {
		// Only a new question (no id yet) is placed at the end; an edited question keeps its item.
		if (question.getId() == null) {
			Integer nextItem = getNextItem(question.getQuestionnaireId());
			question.setItem(nextItem);
		}
		dao.saveOrUpdate(question);
	}

	@Override
	public void saveOrUpdate(Answer answer) {
		// An answer already stamped with answerTime counts as submitted, so a resubmission returns
		// early with no second save, weight record or follow-up step.
		boolean isAdd = answer.getAnswerTime() == null;
		if (!isAdd) {
			return;
		}
		answer.setAnswerTime(new Date());
		dao.saveOrUpdate(answer);
		Long questionnaireId = answer.getQuestionnaireId();
		// Description-only items are left out, so position n in this list is the nth answerable
		// question; questions.get(index-1) depends on this ordering by item.
		List<Question> questions = listNotDescriptionQuestion(questionnaireId);
		// isCourse picks which rule set applies to options 4 to 6 and to the free-text answers.
		boolean isCourse = Questionnaire.COURSE_ID.equals(questionnaireId);

		Long orgId = answer.getOrgId();
		Long answerId = answer.getId();
		Integer answerOpt1 = answer.getAnswerOpt1();
		// Weight records are written only while this switch is on; the follow-up step at the end
		// runs either way.
		if (ApplicationConstants.OPEN_QA_WEIGHT_CHANGE_RECORD) {
			// A YES on option 1 weighs 50, every other recorded option weighs 10, and text answers
			// weigh 0 but pass their text along.
			if (YES_INT == answerOpt1) {
				int index = 1;
				orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
						50, index, index,
						answerId, questions.get(index-1).getDescription(),
						 null);
			}
			Integer answerOpt2 = answer.getAnswerOpt2();
			if (NO_INT == answerOpt2) {
				int index = 2;
				orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
						10, index, index,
						answerId, questions.get(index-1).getDescription(),
						 null);
			}
			Integer answerOpt3 = answer.getAnswerOpt3();
			if (NO_INT == answerOpt3) {
				int index = 3;
				orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
						10, index, index,
						answerId, questions.get(index-1).getDescription(),
						 null);
			}
			Integer answerOpt4 = answer.getAnswerOpt4();
			// Option 4 is recorded on NO for the course questionnaire and on YES for the other
			// one.
			if (isCourse) {
				if (NO_INT == answerOpt4) {
					int index = 4;
					orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
							10, index, index,
							answerId, questions.get(index-1).getDescription(),
							 null);
				}
			} else {
				if (YES_INT == answerOpt4) {
					int index = 4;
					orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
							10, index, index,
							answerId, questions.get(index-1).getDescription(),
							 null);
				}
			}
			Integer answerOpt5 = answer.getAnswerOpt5();
			if (isCourse) {
				if (YES_INT == answerOpt5) {
					int index = 5;
					orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
							10, index, index,
							answerId, questions.get(index-1).getDescription(),
							 null);
				}
				Integer answerOpt6 = answer.getAnswerOpt6();
				if (YES_INT == answerOpt6) {
					int index = 6;
					orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
							10, index, index,
							answerId, questions.get(index-1).getDescription(),
							 null);
				}
				String answer13 = answer.getAnswer13();
				if (StringHelper.isNotBlank(answer13)) {
					int index = 13;
					orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
							0, index, index,
							answerId, questions.get(index-1).getDescription(),
							 answer13);
				}
			} else {
				// Outside the course questionnaire, option 5 is recorded with 5 and 6 as the two
				// index arguments, and answer11 with 11 and 13; the description still comes from
				// the question at the first index.
				if (YES_INT == answerOpt5) {
					int index = 5;
					orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
							10, index, index+1,
							answerId, questions.get(index-1).getDescription(),
							 null);
				}
				String answer11 = answer.getAnswer11();
				if (StringHelper.isNotBlank(answer11)) {
					int index = 11;
					orgWeightService.saveOrgWeightChangeRecordQuestionnaire(orgId,
							0, index, 13,
							answerId, questions.get(index-1).getDescription(),
							 answer11);
				}
			}
		}
		orgWeightService.createFollowUpStep(orgId);
	}

	/**
	 * The next position is the highest item plus one; items 1, 2 and 3 give 4, and an empty
	 * questionnaire starts at 1.
	 */
	private Integer getNextItem(Long questionnaireId) {
		List<Question> list = dao.list(Question.class, Arrays
				.asList(new SimpleExpression[] { Restrictions.eq(
						"questionnaire.id", questionnaireId) }),
				Order.desc("item"));
		return list.isEmpty() ? new Integer(1) : (list.get(0).getItem() + 1);
	}

	/**
	 * Moving item 3 up calls upOrDown(q, 3, 2): the question at 3 becomes 2 and the one at 2
	 * becomes 3.
	 */
	@Override
	public void moveUp(Long questionId) {
		Question question = findQuestion(questionId);
		Integer item = question.getItem();
		upOrDown(question.getQuestionnaireId(), item, item - 1);
	}

	/**
	 * Moving item 3 down calls upOrDown(q, 4, 3): the question at 4 takes 3 and this one takes 4.
	 */
	@Override
	public void moveDown(Long questionId) {
		Question question = findQuestion(questionId);
		Integer item = question.getItem();
		upOrDown(question.getQuestionnaireId(), item + 1, item);
	}

	private void upOrDown(Long questionnaireId, Integer needUpItem,
			Integer needDownItem) {
		// Both lists are loaded before any change; otherwise the second query could pick up the
		// question just renumbered and move it back.
		List<Question> needUpItems = listUpOrDown(questionnaireId, needUpItem);
		List<Question> needDownItems = listUpOrDown(questionnaireId,
				needDownItem);
		for (Question up : needUpItems) {
			up.setItem(up.getItem() - 1);
			dao.saveOrUpdate(up);
		}
		for (Question down : needDownItems) {
			down.setItem(down.getItem() + 1);
			dao.saveOrUpdate(down);
		}
	}

	private List<Question> listUpOrDown(Long questionnaireId, Integer upOrDownItem) {
		return dao.list(Question.class, Arrays
				.asList(new SimpleExpression[] {
						Restrictions.eq("questionnaire.id", questionnaireId),
						Restrictions.eq("item", upOrDownItem) }));
	}

	@Override
	public Questionnaire findQuestionnaire(Long id) {
		return dao.findById(Questionnaire.class, id);
	}

	@Override
	public Question findQuestion(Long id) {
		return dao.findById(Question.class, id);
	}

	@Override
	public Question findQuestion(Long id, Long questionnaireId) {
		return dao.findOne(Question.class, Arrays
				.asList(new SimpleExpression[] {
						Restrictions.eq("id", id),
						Restrictions.eq("questionnaire.id", questionnaireId) }));
	}

	@Override
	public Answer findAnswer(Long id) {
		return dao.findById(Answer.class, id);
	}

	@Override
	public Answer findAnswerByCode(String code) {
		// Only codes whose validTime is today or later resolve, so a survey link stops working
		// once its validity has passed.
		Date today = CalendarHelper.today();
		return dao.findOne(Answer.class, Arrays
				.asList(new SimpleExpression[] { Restrictions.eq("code", code),
						Restrictions.ge("validTime", today) }));
	}

	@Override
	public List<Questionnaire> listQuestionnaire(
			QuestionnaireExample example) {
		return dao.list(Questionnaire.class, example);
	}

	@Override
	public List<Question> listQuestion(Long questionnaireId) {
		return dao.list(Question.class, Arrays
				.asList(new SimpleExpression[] { Restrictions.eq(
						"questionnaire.id", questionnaireId) }),
				Order.asc("item"));
	}

	@Override
	public List<Question> listNotDescriptionQuestion(Long questionnaireId) {
		return dao.list(Question.class, Arrays
				.asList(new SimpleExpression[] {
						Restrictions.eq("questionnaire.id", questionnaireId),
						Restrictions
								.ne("questionType", QuestionType.DESCRIPTION) }),
				Order.asc("item"));
	}

	@Override
	public List<Answer> listAnswerByStudentId(Long studentId) {
		// Collects the tsid of each of the student's enrolments, then lists their answers that are
		// still unanswered and not expired, oldest id first.
		List<Long> tsids = dao.listByProjection(TrainingStudent.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq(
						"studentId", studentId) }), new ArrayList(),
				Projections.property("tsid"));
		// With no enrolments there can be no answers, so the second query is skipped.
		if (tsids.isEmpty()) {
			return new ArrayList<Answer>();
		}
		Date today = CalendarHelper.today();
		return dao.list(Answer.class, Arrays
				.asList(new Criterion[] { Restrictions.in("tsid", tsids),
						Restrictions.isNull("answerTime"),
						Restrictions.ge("validTime", today) }), Order.asc("id"));
	}

	@Override
	public void deleteQuestionnaire(Long id) {
		dao.delete(Questionnaire.class, id);
	}

	@Override
	public void deleteQuestion(Long id) {
		dao.delete(Question.class, id);
	}

	@Override
	public boolean isQuestionnaireNameRepeatead(Questionnaire questionnaire) {
		return dao.isPropertyValueDuplicated(Questionnaire.class, questionnaire
				.getId(), "name", questionnaire.getName());
	}

	@Override
	public boolean isQuestionDescriptionRepeatead(Question question) {
		List<Criterion> criterions = new ArrayList<Criterion>();
		criterions.add(Restrictions.eq("questionnaire.id", question
				.getQuestionnaireId()));
		criterions.add(Restrictions.eq("description", question
				.getDescription()));
		// When editing, the question itself is excluded, so keeping its own description does not
		// count as a duplicate.
		if (question.getId() != null) {
			criterions.add(Restrictions.ne("id", question.getId()));
		}
		if (dao.count(Question.class, criterions) > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void createQuestionnaireAnswer(Long trainingId, Date date) {
		AppConfig appConfig = appConfigService.findAppConfig();
		String qaBaseUrl = appConfig.getQaBaseUrl();

		// Every message from one run shares this time, 12 hours after CalendarHelper.today(); it
		// is also stored as the message's create and update time.
		Date sendTime = CalendarHelper.increaseHours(CalendarHelper.today(), 12);
		List<TimeRule> timeRules = listTimeRule(trainingId, date);
		for (TimeRule timeRule : timeRules) {
			Training training = timeRule.getTraining();
			CertYesOrNo cert = timeRule.getTrainingCert();

			// Trainings marked with a certificate (Y) get no course questionnaire here.
			if (!CertYesOrNo.Y.equals(cert)) {
				Long trainingId2 = timeRule.getTrainingId();
				int countAllTimeRule = dao.count(TimeRule.class,
						Arrays.asList(new SimpleExpression[]{
								eq("training.id", trainingId2)
						})
				);

				int countTimeRuleByDate =dao.count(TimeRule.class,
						Arrays.asList(new SimpleExpression[]{
								eq("training.id", trainingId2),
								le("date", date)
						})
				);
				// True once at least half the sessions fall on or before date. With 10 sessions
				// and date on the 5th: 5*2=10>=10 passes, while the 4th gives 8<10. Later dates
				// pass too, and createAnswer skips students who already have an answer.
				boolean b = countTimeRuleByDate*2>=countAllTimeRule;
				if(b)
					createAnswerAndQaMessage(qaBaseUrl, sendTime, training, QuestionnaireType.COURSE);
			}

		}
	}

	/**
	 * Latest session by date; with no sessions, an empty TimeRule comes back instead of null.
	 */
	public TimeRule getLastTimeRule(Long trainingId){
		List<TimeRule> timeRules = dao.list(TimeRule.class, null,
				Arrays.asList(new SimpleExpression[]{
						eq("training.id", trainingId)
				}), Arrays.asList(
						new Order[]{
								Order.desc("date")
						}
				),
				0,1
		);
		return timeRules.isEmpty()? new TimeRule():timeRules.get(0);
	}

	//创建答案和短信
	private void createAnswerAndQaMessage(String qaBaseUrl,Date sendTime, Training training,
										  QuestionnaireType type) {
		Long trainingId = training.getId();
		TimeRule lastTimeRule = getLastTimeRule(trainingId);
		Date lastTimeRuleDate = lastTimeRule.getDate();
		Date endDateReal = CalendarHelper.increaseDays(//有效期,最后一次上课后的30天
				lastTimeRuleDate,
				30
		);

		// The questionnaire id is looked up from the constant map by type, so every answer made in
		// one call shares it.
		Long questionnaireId = ApplicationConstants.QUESTIONNAIRE_TYPE_MAP.get(type);

		// Only students whose vmount is above zero receive an answer and a message.
		List<TrainingStudent> trainingStudents = dao.list(TrainingStudent.class, Arrays
				.asList(new SimpleExpression[] {
						Restrictions.eq("trainingId", trainingId),
						Restrictions.gt("vmount", BigDecimal.ZERO), }));
		String organizationOcode = training.getOrganizationOcode();
		String trainingNo = training.getTrainingNo();
		String trainingName = training.getTrainingName();
		for (TrainingStudent trainingStudent : trainingStudents) {
			Answer answer = createAnswer(trainingStudent, questionnaireId, training, type, endDateReal);

			createQaMessage(answer, organizationOcode, trainingNo, trainingName, trainingStudent, type, sendTime, qaBaseUrl);
		}
	}

	/**
	 * Sessions dated from begin up to, but not including, one day later; a null trainingId covers
	 * every training.
	 */
	private List<TimeRule> listTimeRule(Long trainingId, Date begin) {
		List<Criterion> crits = new ArrayList<Criterion>();
		crits.add(ge("date", begin));
		Date end = CalendarHelper.increaseDays(begin, 1);
		crits.add(lt("date", end));
		if(trainingId!=null)
			crits.add(Restrictions.eq("training.id", trainingId));
		return dao.list(TimeRule.class, crits);
	}

	private void createQaMessage(Answer answer, String organizationOcode, String trainingNo, String trainingName, TrainingStudent trainingStudent,
								 QuestionnaireType type, Date sendTime, String qaBaseUrl) {
		// A null answer means one already existed for this student, so no duplicate invitation is
		// stored.
		if (answer == null) {
			return;
		}
		QaMessage	msg = new QaMessage();
		msg.setApp("CESS");
		msg.setGid("inspect_qa");
		msg.setOcode(organizationOcode);
		msg.setType(3);
		// One label for LICENSE_EXAM and another for every other type; it goes into both the SMS
		// and the email body.
		String typeSrt = QuestionnaireType.LICENSE_EXAM.equals(type)?"證照考試":"課程";
		// qaBaseUrl serves as a format pattern, and the answer's code fills its placeholder to
		// form the link.
		String url = String.format(qaBaseUrl, answer.getCode());

		msg.setSms(String.format(QA_SMS,typeSrt, trainingNo, trainingName, url));
		msg.setLang("c");
		msg.setTel(trainingStudent.getTel());
		msg.setSubject(QA_EMAIL_SUBJECT);
		msg.setBody(composeContent(typeSrt, trainingNo, trainingName, url));
		msg.setEmail(trainingStudent.getEmail());
		msg.setSendTime(sendTime);
		msg.setCreateTime(sendTime);
		msg.setCreateUserId("IMS");
		msg.setUpdateTime(sendTime);
		msg.setUpdateUserId("IMS");

		dao.saveOrUpdate(msg);
	}

	/**
	 * Renders the email body from the qaNotice.vm Velocity template with the same four values the
	 * SMS uses.
	 */
	private String composeContent(String typeSrt, String trainingNo, String trainingName, String url) {
		VelocityContext context = new VelocityContext();
		context.put("typeSrt", typeSrt);
		context.put("trainingNo", trainingNo);
		context.put("trainingName", trainingName);
		context.put("url", url);

		return templateSupport.merge("qaNotice.vm", context);
	}

	//创建答案
	private Answer createAnswer(TrainingStudent trainingStudent, Long questionnaireId,
								Training training, QuestionnaireType questionnaireType,  Date endDateReal) {
		Long tsid = trainingStudent.getTsid();
		Long trainingId = trainingStudent.getTrainingId();

		// If an answer for this questionnaire, tsid and training already has an id, creation stops
		// and null is returned; otherwise the returned object is filled in and saved.
		Answer answer = dao.findOne(Answer.class, Arrays
				.asList(new SimpleExpression[] {
						Restrictions.eq("questionnaire.id", questionnaireId),
						Restrictions.eq("tsid", tsid),
						Restrictions.eq("trainingId", trainingId)}));
		if(answer.getId()!=null){
			return null;
		}

		answer.setQuestionnaireId(questionnaireId);
		answer.setQuestionnaireType(questionnaireType);
		answer.setTsid(tsid);
		answer.setTrainingId(trainingId);
		Organization organization = training.getOrganization();
		answer.setOrgId(organization.getId());

		// This random code is the token placed in the survey URL and looked up by
		// findAnswerByCode.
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

	@Override
	public Integer[] calculateQaMessageNum(Integer year) {
		Integer[] nums = new Integer[12];
		for (int i = 0; i < 12; i++) {
			Date begin = CalendarHelper.firstDayOfMonth(year, i);
			Date end = CalendarHelper.firstDayOfMonth(year, i + 1);
			nums[i] = dao.count(QaMessage.class, Arrays.asList(new SimpleExpression[]{
					eq("app", "CESS"),
					eq("gid", "inspect_qa"),
					ge("createTime", begin),
					lt("createTime", end), }));
		}

		return nums;
	}
}
