/*
 * Drives the questionnaire pages through a PageTester. start saves the two standard
 * questionnaires, an organization synchronized from its public-view record, and two trainings,
 * then signs in an admin. Each test opens pages by URI, follows links picked out with href, and
 * submits forms by element id, then checks the rendered markup or reads the saved rows through the
 * Dao. The tester, the Dao, the database and the request session are static and shared by every
 * test. Rows one test saves therefore stay for the others, so each test uses its own codes, tsids
 * and names.
 */
package one.widebox.dsejims;

import static one.widebox.dsejims.PageTests.href;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.Question;
import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.entities.enums.OrganizationActive;
import one.widebox.dsejims.entities.enums.QuestionType;
import one.widebox.dsejims.entities.enums.QuestionnaireStatus;
import one.widebox.dsejims.entities.enums.QuestionnaireType;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.immutable.Organization;
import one.widebox.dsejims.entities.immutable.OrganizationType;
import one.widebox.dsejims.entities.immutable.PvOrganization;
import one.widebox.dsejims.entities.immutable.QaMessage;
import one.widebox.dsejims.entities.immutable.TimeRule;
import one.widebox.dsejims.entities.immutable.Training;
import one.widebox.dsejims.entities.immutable.TrainingStudent;
import one.widebox.dsejims.services.PvSynchronizeService;
import one.widebox.dsejims.services.QuestionnaireService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.dom.Node;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.services.Session;
import org.apache.tapestry5.test.PageTester;
import org.hibernate.criterion.Restrictions;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Questionnaires and their questions, answer invitations, the public questionnaire and the answers an admin sees */
public class QuestionnaireTest {
	/**
	 * Built once in start and shut down in shutdown; every request of every test goes through it.
	 */
	private static PageTester tester;
	private static Dao dao;

	@BeforeClass
	public static void start() throws Exception {
		tester = new PageTester("one.widebox.dsejims", "app", "src/main/webapp");
		// The Dao from the tester's own registry, so rows saved here are the ones the pages read.
		dao = tester.getService(Dao.class);
		// the course questionnaire is id 1, the licence exam's id 2 (ApplicationConstants.QUESTIONNAIRE_TYPE_MAP)
		assertEquals(Questionnaire.COURSE_ID, questionnaire("課程問卷", QuestionnaireType.COURSE, 12, 15).getId());
		assertEquals(Questionnaire.LICENSE_EXAM_ID, questionnaire("證照考試問卷", QuestionnaireType.LICENSE_EXAM, 10, 13).getId());
		// The organization type and the public-view organization exist so that the sync below
		// produces Organization 300 for the trainings.
		OrganizationType type = new OrganizationType();
		type.setId("QA");
		type.setName("培訓機構");
		dao.saveOrUpdate(type);
		PvOrganization pv = new PvOrganization();
		pv.setId(300L);
		pv.setOcode("Q300");
		pv.setName("問卷中心");
		pv.setType(type);
		pv.setActive(OrganizationActive.Y);
		pv.setAllowP4(true);
		dao.saveOrUpdate(pv);
		// training() reads Organization 300 through findById, so this sync must run before both
		// training calls.
		tester.getService(PvSynchronizeService.class).updateOrganizationFromPublicView();
		// T-3002 is the certified training, so a screen-made answer for it should take the licence
		// exam questionnaire.
		training(3001L, "T-3001", "會計入門", CertYesOrNo.N);
		training(3002L, "T-3002", "導遊證照考試", CertYesOrNo.Y);
		// Commits the fixtures before signIn opens /sso, so the pages' own requests can read them.
		tester.getService(HibernateSessionManager.class).commit();
		// The admin sign-in stays in the shared session, and the admin-only pages in later tests
		// rely on it.
		PageTests.signIn(tester, "QADMIN", UserType.ADMIN);
	}

	/** A questionnaire as QA expects it: a description, the radio questions (yes/no), then the fill-in ones */
	private static Questionnaire questionnaire(String name, QuestionnaireType type, int radios, int total) {
		// Saves through QuestionnaireService rather than the Dao, so the ids and rules of the
		// service apply.
		QuestionnaireService service = tester.getService(QuestionnaireService.class);
		Questionnaire questionnaire = new Questionnaire();
		questionnaire.setName(name);
		questionnaire.setType(type);
		questionnaire.setStatus(QuestionnaireStatus.VALID);
		// The questionnaire is saved first so that getId() has a value for the questions that
		// point to it.
		service.saveOrUpdate(questionnaire);
		// The description row comes before the numbered questions and is not counted in total.
		service.saveOrUpdate(question(questionnaire, QuestionType.DESCRIPTION, "請回答以下問題"));
		for (int i = 1; i <= total; i++) {
			// Questions up to radios are RADIO and the rest FILL_BLANK. For the course
			// questionnaire (12, 15), 問題1..12 are radios and 問題13..15 fill-ins; for the licence
			// exam (10, 13), 問題11..13 are fill-ins.
			Question question = question(questionnaire, i <= radios ? QuestionType.RADIO : QuestionType.FILL_BLANK, "問題" + i);
			// Every numbered question gets the two options 是 and 否, including the fill-in ones.
			question.setOptionNum(2);
			question.setOption0("是");
			question.setOption1("否");
			service.saveOrUpdate(question);
		}
		return questionnaire;
	}

	/**
	 * Returns an unsaved question; the caller saves it, sometimes after setting options.
	 */
	private static Question question(Questionnaire questionnaire, QuestionType type, String description) {
		Question question = new Question();
		question.setQuestionnaireId(questionnaire.getId());
		question.setQuestionType(type);
		question.setDescription(description);
		return question;
	}

	/**
	 * Saves a training under Organization 300, which must already exist from the public-view sync.
	 */
	private static void training(Long id, String no, String name, CertYesOrNo cert) {
		Training training = new Training(id);
		training.setTrainingNo(no);
		training.setTrainingName(name);
		training.setCert(cert);
		training.setOrganization(dao.findById(Organization.class, 300L));
		dao.saveOrUpdate(training);
	}

	/**
	 * Builds an unsaved, unanswered Answer: answerTime stays null and validTime is 30 days from
	 * today. COURSE_ID gives type COURSE, and any other id gives LICENSE_EXAM. trainingNo is "T-"
	 * plus the id, and the name is 會計入門 whatever the training.
	 */
	private static Answer answer(Long questionnaireId, String code, Long tsid, Long trainingId) {
		Answer answer = new Answer();
		answer.setQuestionnaireId(questionnaireId);
		answer.setQuestionnaireType(Questionnaire.COURSE_ID.equals(questionnaireId) ? QuestionnaireType.COURSE : QuestionnaireType.LICENSE_EXAM);
		answer.setCode(code);
		answer.setTsid(tsid);
		answer.setTrainingId(trainingId);
		answer.setTrainingNo("T-" + trainingId);
		answer.setTrainingName("會計入門");
		answer.setOrgId(300L);
		answer.setOrgCode("Q300");
		answer.setOrgName("問卷中心");
		answer.setValidTime(CalendarHelper.increaseDays(CalendarHelper.today(), 30));
		return answer;
	}

	@AfterClass
	public static void shutdown() {
		tester.shutdown();
	}

	/**
	 * Goes through PageTests.open, which clears the bypass-activation attribute a refused form
	 * leaves on the shared request.
	 */
	private static TestableResponse open(String uri) {
		return PageTests.open(tester, uri);
	}

	/**
	 * The form is found by its element id; values maps field names to what is typed in them.
	 */
	private static Document submit(Document page, String formId, Map<String, String> values) {
		return tester.submitForm(page.getElementById(formId), values);
	}

	/**
	 * pairs alternate name and value, so an even count is needed; no arguments give an empty map,
	 * which submits a blank form.
	 */
	private static Map<String, String> values(String... pairs) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	/**
	 * Looks up by exact name, so a renamed questionnaire is found only under its new name.
	 */
	private static Long questionnaireId(String name) {
		return dao.findOne(Questionnaire.class, Arrays.asList(Restrictions.eq("name", name))).getId();
	}

	@Test
	public void createsEditsPreviewsAndDeletesAQuestionnaire() {
		Document page = open("/questionnairedetails").getRenderedDocument();
		// Creates the questionnaire; its id is then read back by name, because the page response
		// does not show it.
		page = submit(page, "detailsForm", values("name", "家長問卷", "porName", "Inquérito", "type", "COURSE", "status", "VALID"));
		Long id = questionnaireId("家長問卷");
		assertNotNull(id);
		// Reopening by id edits rather than creates, so the rename and the INVALID status apply to
		// the same row.
		page = submit(open("/questionnairedetails/" + id).getRenderedDocument(), "detailsForm",
				values("name", "家長問卷(一)", "porName", "Inquérito", "type", "COURSE", "status", "INVALID"));
		assertEquals(QuestionnaireStatus.INVALID, tester.getService(QuestionnaireService.class).findQuestionnaire(id).getStatus());

		// Follows the add-question link from the page returned after the save; href matches the
		// address with an optional query string.
		page = open(href(page, "questiondetails/" + id)).getRenderedDocument();
		page = submit(page, "detailsForm", values("questionType", "RADIO", "description", "子女是否喜歡這個課程?", "optionNum", "2",
				"option0", "喜歡", "option1", "不喜歡"));
		page = open(href(page, "questionnairepreview/" + id)).getRenderedDocument();
		assertTrue(page.toString().contains("子女是否喜歡這個課程?"));
		assertTrue(page.toString().contains("不喜歡"));

		// The /[0-9]+ suffix matches the edit link of an existing question, here the only one,
		// which was added above.
		page = open(href(page, "questiondetails/" + id + "/[0-9]+")).getRenderedDocument();
		submit(page, "detailsForm", values("questionType", "RADIO", "description", "子女喜歡這個課程嗎?", "optionNum", "3",
				"option0", "喜歡", "option1", "一般", "option2", "不喜歡"));
		page = open("/questionnairepreview/" + id).getRenderedDocument();
		assertTrue(page.toString().contains("子女喜歡這個課程嗎?"));
		assertTrue(page.toString().contains("一般"));

		page = open(href(page, "questiondetails/" + id + "/[0-9]+")).getRenderedDocument();
		// The delete link is on the question's details page; the response is not checked, only the
		// preview afterwards.
		open(href(page, "delete/[0-9]+"));
		assertFalse(open("/questionnairepreview/" + id).getRenderedDocument().toString().contains("子女喜歡這個課程嗎?"));

		page = open("/questionnairemanagement").getRenderedDocument();
		page = tester.clickSubmit(page.getElementById("search"), values("name", "家長"));
		assertTrue(page.toString().contains("家長問卷(一)"));
		// The trailing quote keeps this from matching links such as questionnairedetails/10, so
		// only the course questionnaire (id 1) must be filtered out by the 家長 search.
		assertFalse(page.toString().contains("questionnairedetails/1\""));
		page = open(href(page, "questionnairedetails/" + id)).getRenderedDocument();
		// Deletes the questionnaire through its own details page, found through the search result.
		open(href(page, "delete/" + id));
		assertEquals(null, questionnaireId("家長問卷(一)"));
	}

	@Test
	public void refusesARepeatedName() {
		// 課程問卷 already exists from start, so the same name must be refused on the re-rendered
		// form.
		Document page = submit(open("/questionnairedetails").getRenderedDocument(), "detailsForm",
				values("name", "課程問卷", "type", "COURSE", "status", "VALID"));
		assertTrue(page.toString().contains("名稱已存在"));
	}

	@Test
	public void makesAnswerInvitationsForTheStudentsOfATraining() {
		// from the screen: one answer for a training, of its questionnaire (the licence exam's for a certified one)
		Document page = open("/questionnairemanagement").getRenderedDocument();
		// Switches the management page to its create-answer tab through the switchcategory event
		// link.
		page = open(href(page, "switchcategory/createQuestionnaireAnswer")).getRenderedDocument();
		submit(page, "createForm", values("trainingNo", "T-3002"));
		// The isNull on answerTime picks the answer the form just made, not one created by another
		// test.
		Answer created = dao.findOne(Answer.class, Arrays.asList(Restrictions.eq("trainingNo", "T-3002"), Restrictions.isNull("answerTime")));
		assertEquals(QuestionnaireType.LICENSE_EXAM, created.getQuestionnaireType());
		assertEquals(Questionnaire.LICENSE_EXAM_ID, created.getQuestionnaireId());

		// the daily job: the students of a course with half its lessons given, each with a notice
		Date today = CalendarHelper.today();
		// Training 3001 gets two time rules, one a week ago and one today.
		timeRule(30011L, CalendarHelper.increaseDays(today, -7));
		timeRule(30012L, today);
		// Two students have vmount 1 and one has 0. The job should make two answers and two
		// notices among these three, not three.
		student(90011L, 3001L, BigDecimal.ONE, "s1@localhost");
		student(90012L, 3001L, BigDecimal.ONE, "s2@localhost");
		student(90013L, 3001L, BigDecimal.ZERO, "s3@localhost");
		// Commits the students and time rules before the service reads them.
		tester.getService(HibernateSessionManager.class).commit();
		tester.getService(QuestionnaireService.class).createQuestionnaireAnswer(3001L, today);

		assertEquals(2, dao.count(Answer.class, Arrays.asList(Restrictions.in("tsid", new Long[] { 90011L, 90012L, 90013L }))));
		QaMessage notice = dao.findOne(QaMessage.class, Arrays.asList(Restrictions.eq("email", "s1@localhost")));
		Answer answer = dao.findOne(Answer.class, Arrays.asList(Restrictions.eq("tsid", 90011L)));
		assertTrue(notice.getBody(), notice.getBody().contains("課程 T-3001 會計入門"));
		// The notice carries the public answer link, whose last segment is the generated answer
		// code.
		assertTrue(notice.getBody(), notice.getBody().contains("/pub/qa/" + answer.getCode()));
		assertEquals(2, dao.count(QaMessage.class, Arrays.asList(Restrictions.in("email", new String[] { "s1@localhost", "s2@localhost", "s3@localhost" }))));
	}

	private static void timeRule(Long id, Date date) {
		TimeRule timeRule = new TimeRule(id);
		timeRule.setTraining(dao.findById(Training.class, 3001L));
		timeRule.setDate(date);
		dao.saveOrUpdate(timeRule);
	}

	/**
	 * studentId is always 77 here, so these students stay apart from student 78 of the answering
	 * test.
	 */
	private static void student(Long tsid, Long trainingId, BigDecimal vmount, String email) {
		TrainingStudent student = new TrainingStudent();
		student.setTsid(tsid);
		student.setTrainingId(trainingId);
		student.setStudentId(77L);
		student.setVmount(vmount);
		student.setEmail(email);
		dao.saveOrUpdate(student);
	}

	@Test
	public void aStudentAnswersTheQuestionnaireOnce() {
		// The answer has a fixed code so the public URL /pub/qa/STUDENT-CODE is known in advance.
		dao.saveOrUpdate(answer(Questionnaire.COURSE_ID, "STUDENT-CODE", 90021L, 3001L));
		TrainingStudent student = new TrainingStudent();
		student.setTsid(90021L);
		student.setTrainingId(3001L);
		student.setStudentId(78L);
		dao.saveOrUpdate(student);
		tester.getService(HibernateSessionManager.class).commit();
		// getSession(true) returns the session the tester's requests share, the one signIn filled.
		Session session = tester.getService(TestableRequest.class).getSession(true);
		// Kept so the finally block can restore the admin sign-in for tests that run after this
		// one.
		Object level = session.getAttribute("app.user.level");
		session.setAttribute("app.user.level", null); // a visitor, not signed in
		try {
			Document page = open("/pub/qalisting/78").getRenderedDocument();
			assertTrue(page.toString().contains("/pub/qa/STUDENT-CODE\""));
			page = open("/pub/qa/STUDENT-CODE").getRenderedDocument();
			assertTrue(page.toString().contains("問題12"));
			// A blank submit is refused at the first question, leaving the answer unsaved.
			assertTrue(submit(page, "qaForm", values()).toString().contains("請回答第1題。"));

			Map<String, String> values = values();
			radios(page.getRootElement(), values);
			// Each radio question renders two inputs with the same name, and the map keeps one
			// entry per name; the 12 radio questions of the course questionnaire give 12 entries.
			assertEquals(12, values.size());
			page = submit(page, "qaForm", values);
			assertTrue(page.toString().contains("問卷已成功提交"));
			Answer answer = dao.findOne(Answer.class, Arrays.asList(Restrictions.eq("code", "STUDENT-CODE")));
			assertNotNull(answer.getAnswerTime());
			// Every radio was set to "2", so question 12 stores option 2.
			assertEquals(Integer.valueOf(2), answer.getAnswerOpt12());

			// A second visit to an answered code is expected to redirect instead of rendering the
			// form.
			String again = open("/pub/qa/STUDENT-CODE").getRedirectURL();
			assertEquals("/pub/submittedquestionnaire", again);
			assertTrue(open(again).getRenderedDocument().toString().contains("此問卷已經提交"));
		} finally {
			session.setAttribute("app.user.level", level);
		}
	}

	/** Every radio question answered with its second option */
	private static void radios(Element element, Map<String, String> values) {
		if ("input".equals(element.getName()) && "radio".equals(element.getAttribute("type"))) {
			values.put(element.getAttribute("name"), "2");
		}
		for (Node node : element.getChildren()) {
			if (node instanceof Element) {
				radios((Element) node, values);
			}
		}
	}

	@Test
	public void anAdminSeesAndDownloadsTheAnswers() throws Exception {
		Answer course = answer(Questionnaire.COURSE_ID, "COURSE-ANSWERED", 90031L, 3001L);
		course.setAnswerTime(new Date());
		// Option 1 of question 1 is expected to show as 是 (option0) in the sheet, and option 2 of
		// question 2 as 否 (option1).
		course.setAnswerOpt1(1);
		course.setAnswer1("老師經常遲到");
		course.setAnswerOpt2(2);
		course.setAnswer13("內容很好");
		dao.saveOrUpdate(course);
		// The exam answer belongs to T-3002 and LICENSE_EXAM_ID, so only the licence exam listing
		// should show it.
		Answer exam = answer(Questionnaire.LICENSE_EXAM_ID, "EXAM-ANSWERED", 90032L, 3002L);
		exam.setAnswerTime(new Date());
		exam.setAnswerOpt1(2);
		exam.setAnswer11("考場太冷");
		dao.saveOrUpdate(exam);
		tester.getService(HibernateSessionManager.class).commit();

		Document page = open("/questionnairemanagement").getRenderedDocument();
		page = open(href(page, "switchcategory/courseAnswerListing")).getRenderedDocument();
		// Filtering by the exact code leaves one answer, so the sheet has 2 rows: a header and
		// that answer.
		page = tester.clickSubmit(page.getElementById("search"), values("code", "COURSE-ANSWERED"));
		Sheet sheet = sheet(href(page, "download"));
		assertEquals(2, sheet.getRows());
		assertEquals("是", sheet.getCell(6, 1).getContents());
		assertEquals("老師經常遲到", sheet.getCell(7, 1).getContents());
		assertEquals("否", sheet.getCell(8, 1).getContents());
		assertEquals("內容很好", sheet.getCell(24, 1).getContents());
		// The details link carries the answer's database id, set when saveOrUpdate stored it
		// above.
		Document details = open(href(page, "answerdetails/" + course.getId())).getRenderedDocument();
		assertTrue(details.toString().contains("問題1"));
		assertTrue(details.toString().contains("老師經常遲到"));

		page = open(href(page, "switchcategory/licenseExamAnswerListing")).getRenderedDocument();
		page = tester.clickSubmit(page.getElementById("search"), values("code", "EXAM-ANSWERED"));
		assertTrue(page.toString().contains("answerdetails/" + exam.getId()));
		sheet = sheet(href(page, "download"));
		assertEquals(2, sheet.getRows());
		assertEquals("否", sheet.getCell(6, 1).getContents());
		assertEquals("考場太冷", sheet.getCell(21, 1).getContents());
	}

	/**
	 * Reads the first sheet of the Excel workbook (jxl) that the download link answers.
	 */
	private static Sheet sheet(String uri) throws Exception {
		return Workbook.getWorkbook(new ByteArrayInputStream(PageTests.download(tester, uri))).getSheet(0);
	}
}
