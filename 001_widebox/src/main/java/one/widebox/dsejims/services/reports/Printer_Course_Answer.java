/*
 * Exports answers to the course questionnaire as a one-sheet Excel file. listRows takes the
 * answers from the report condition and loads that questionnaire's questions in id order, leaving
 * out description-only entries. createRow turns each answer into 27 cells, and handleText turns a
 * chosen option number into that question's option text. writeRow then formats every cell after
 * the template row. The position of a question in the loaded list is taken as its number, so the
 * query's filter and order decide which question each answer field is matched against.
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

public class Printer_Course_Answer extends SimpleExcelPrinter {
    /**
     * Detail rows begin at this row and also take their cell format from it.
     */
    private final static Integer START_ROW = 1;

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
        // The caller must supply the answers under "answers"; their order becomes the row order of
        // the sheet.
        List<Answer> answerList = (List<Answer>) condition.get("answers");
        // Sorting by id and dropping DESCRIPTION questions makes list position k-1 correspond to
        // answer field k; changing either changes which options are read.
        List<Question> questionList = dao.list(Question.class, Arrays.asList(Restrictions.eq("questionnaire.id", Questionnaire.COURSE_ID),
                Restrictions.ne("questionType", QuestionType.DESCRIPTION)), Order.asc("id"));
        int size = answerList.size();
        Object[][] records = new Object[size][];
        for (int i = 0; i < size; i++) {
            Answer answer = answerList.get(i);
            records[i] = createRow(answer, questionList);
        }
        return records;
    }

    private Object[] createRow(Answer answer, List<Question> questionList) {
        // Layout: id, time, organization and training columns, then for questions 1 to 6 an
        // option-text cell followed by a free-text cell, options only for 7 to 12, and free text
        // only for 13 to 15.
        Object[] record = new Object[27];
        record[0] = StringHelper.toString(answer.getId());
        record[1] = answer.getAnswerTimeText();
        record[2] = answer.getOrgCode();
        record[3] = answer.getOrgName();
        record[4] = answer.getTrainingNo();
        record[5] = answer.getTrainingName();
        record[6] = handleText(answer.getAnswerOpt1(), 1, questionList);
        record[7] = answer.getAnswer1();
        record[8] = handleText(answer.getAnswerOpt2(), 2, questionList);
        record[9] = answer.getAnswer2();
        record[10] = handleText(answer.getAnswerOpt3(), 3, questionList);
        record[11] = answer.getAnswer3();
        record[12] = handleText(answer.getAnswerOpt4(), 4, questionList);
        record[13] = answer.getAnswer4();
        record[14] = handleText(answer.getAnswerOpt5(), 5, questionList);
        record[15] = answer.getAnswer5();
        record[16] = handleText(answer.getAnswerOpt6(), 6, questionList);
        record[17] = answer.getAnswer6();
        record[18] = handleText(answer.getAnswerOpt7(), 7, questionList);
        record[19] = handleText(answer.getAnswerOpt8(), 8, questionList);
        record[20] = handleText(answer.getAnswerOpt9(), 9, questionList);
        record[21] = handleText(answer.getAnswerOpt10(), 10, questionList);
        record[22] = handleText(answer.getAnswerOpt11(), 11, questionList);
        record[23] = handleText(answer.getAnswerOpt12(), 12, questionList);
        record[24] = answer.getAnswer13();
        record[25] = answer.getAnswer14();
        record[26] = answer.getAnswer15();
        return record;
    }

    // answer options are 1-based, question properties option0, option1, ... are 0-based
    private String handleText(Integer answerOpt, int index, List<Question> questionList) {
        if (answerOpt == null) {
            return "";
        }
        Question question = questionList.get(index - 1);
        try {
            // Example: answerOpt 3 for question 2 reads property option2 of the second question in
            // the list.
            return (String) PropertyUtils.getProperty(question, "option" + (answerOpt - 1));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void writeRow(WritableSheet sheet, int index, Object[] record) {
        for (int i = 0; i < record.length; i++) {
            // Each column copies the format of the same column in row START_ROW.
            writeCellByTemplate(sheet, index, i, record[i], START_ROW, i);
        }
    }

    @Override
    protected void writeParpameters(WritableWorkbook book, int sheetIndex, ReportCondition condition) {
    }

    @Override
    protected String getSheetName(int index, ReportCondition condition) {
        // Sheet title comes from the message for the COURSE questionnaire type.
        return messages.get("QuestionnaireType." + QuestionnaireType.COURSE);
    }

    @Override
    protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Timestamp to the second makes repeated exports produce different file names.
        return "課程問卷回答_" + now + "." + getFilenameSurfix(outputFormat);
    }

}
