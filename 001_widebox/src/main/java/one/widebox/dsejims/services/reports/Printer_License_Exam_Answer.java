/*
 * Builds a one-sheet Excel report of license-exam questionnaire answers, with one row per Answer.
 * listRows reads the answer list from the report condition and loads that questionnaire's
 * non-description questions in id order. createRow turns each answer into a 24-cell row, and
 * handleText maps a stored option number to the text of the matching question option. writeRow
 * then writes each row cell by cell, using START_ROW as the template row. The sheet name comes
 * from a message lookup and the file name from the current time.
 */
package one.widebox.dsejims.services.reports;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import one.widebox.dsejims.entities.Answer;
import one.widebox.dsejims.entities.Question;
import one.widebox.dsejims.entities.Questionnaire;
import one.widebox.dsejims.entities.enums.QuestionType;
import one.widebox.dsejims.entities.enums.QuestionnaireType;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class Printer_License_Exam_Answer extends SimpleExcelPrinter {
    /**
     * Row 1 is both where detail rows begin and the template row that writeRow passes for every
     * cell, so the two uses change together.
     */
    private static final Integer START_ROW = 1;


    @Inject
    private Dao dao;
    @Inject
    private Messages messages;

    @Override
    protected int getDetailMaxRows() {
        return 0;
    }

    @Override
    protected int getDetailStartRow() {
        return START_ROW;
    }

    @Override
    protected int getTotalSheets(ReportCondition condition) {
        return 1;
    }

    @Override
    protected Object[][] listRows(WritableWorkbook book, int sheetIndex, ReportCondition condition) {
        // The condition must carry the answers under "answers"; a missing entry throws at size().
        @SuppressWarnings("unchecked")
        List<Answer> answers = (List<Answer>) condition.get("answers");
        // Positions in this list must line up with the answer's numbered options, with entry 0
        // serving option 1. Ordering by id and dropping DESCRIPTION questions keeps that
        // alignment. The query runs once per sheet, not once per answer.
        List<Question> questions = dao.list(Question.class, Arrays.asList((SimpleExpression) Restrictions.eq("questionnaire.id", Questionnaire.LICENSE_EXAM_ID), Restrictions.ne("questionType", QuestionType.DESCRIPTION)), Order.asc("id"));
        int size = answers.size();
        Object[][] rs = new Object[size][];
        for (int i = 0; i < size; i++) {
            Answer answer = answers.get(i);
            rs[i] = createRow(answer, questions);
        }
        return rs;
    }

    private Object[] createRow(Answer answer, List<Question> questions) {
        // Layout: id, answer time, org code and name, and training number and name come first.
        // Options 1 to 5 each sit in column 2k+4 and are followed by their free-text answer, so
        // option 3 lands in column 10 and answer 3 in column 11. Options 6 to 10 follow alone in
        // columns 16 to 20, and answers 11 to 13 fill the last three columns.
        Object[] r = new Object[24];
        r[0] = StringHelper.toString(answer.getId());
        r[1] = answer.getAnswerTimeText();
        r[2] = answer.getOrgCode();
        r[3] = answer.getOrgName();
        r[4] = answer.getTrainingNo();
        r[5] = answer.getTrainingName();
        r[6] = handleText(answer.getAnswerOpt1(), 1, questions);
        r[7] = answer.getAnswer1();
        r[8] = handleText(answer.getAnswerOpt2(), 2, questions);
        r[9] = answer.getAnswer2();
        r[10] = handleText(answer.getAnswerOpt3(), 3, questions);
        r[11] = answer.getAnswer3();
        r[12] = handleText(answer.getAnswerOpt4(), 4, questions);
        r[13] = answer.getAnswer4();
        r[14] = handleText(answer.getAnswerOpt5(), 5, questions);
        r[15] = answer.getAnswer5();
        r[16] = handleText(answer.getAnswerOpt6(), 6, questions);
        r[17] = handleText(answer.getAnswerOpt7(), 7, questions);
        r[18] = handleText(answer.getAnswerOpt8(), 8, questions);
        r[19] = handleText(answer.getAnswerOpt9(), 9, questions);
        r[20] = handleText(answer.getAnswerOpt10(), 10, questions);
        r[21] = answer.getAnswer11();
        r[22] = answer.getAnswer12();
        r[23] = answer.getAnswer13();
        return r;
    }

    // answerOpt is 1-based, the question's option properties are 0-based
    private String handleText(Integer answerOpt, int order, List<Question> questions) {
        // A missing choice gives an empty cell and skips the lookup entirely.
        if (answerOpt == null)
            return "";
        // questions.get sits outside the try, so only failures in the property read below fall
        // back to an empty string.
        Question q = questions.get(order - 1);
        try {
            // Example: answerOpt 2 for order 3 reads property "option1" of questions.get(2). The
            // value must be a String; otherwise the cast throws, and that is caught below too.
            return (String) PropertyUtils.getProperty(q, "option" + (answerOpt - 1));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void writeRow(WritableSheet sheet, int row, Object[] o) {
        // Each column passes START_ROW and its own index as the template position, so column i is
        // written against cell (START_ROW, i).
        for (int i = 0; i < o.length; i++) {
            writeCellByTemplate(sheet, row, i, o[i], START_ROW, i);
        }
    }

    @Override
    protected void writeParpameters(WritableWorkbook book, int sheetOfBook, ReportCondition condition) {

    }

    @Override
    protected String getSheetName(int sheetOfBook, ReportCondition condition) {
        // The key is "QuestionnaireType." joined with the LICENSE_EXAM constant's string form.
        return messages.get("QuestionnaireType." + QuestionnaireType.LICENSE_EXAM);
    }

    @Override
    protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
        // A new formatter is built on each call, so the SimpleDateFormat, which is not
        // thread-safe, is never shared.
        String printTime = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date());
        // The name is a fixed prefix, an underscore, the 14-digit timestamp, a dot and the suffix
        // for the output format. The leading char joins the following String by string
        // concatenation, not by arithmetic.
        return '證' + "照考試問卷回答" + '_' + printTime + "." + getFilenameSurfix(outputFormat);
    }
}
