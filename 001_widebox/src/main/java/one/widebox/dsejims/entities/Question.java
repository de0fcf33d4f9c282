/*
 * Maps one question of a Questionnaire: its item number, type, description, an option count, and
 * six fixed option slots, each with a parallel por-prefixed column. Two transient properties,
 * answer and answerOpt, carry a form's input on the same object without any column behind them.
 * JPA uses property access through the getters, so every getter not marked transient is a column.
 * The questionnaire can be set as an object or by id.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.QuestionType;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "T_QUESTION")
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Loaded eagerly with the question; unlike the organization links elsewhere, there is no
	 * NotFound IGNORE here.
	 */
	private Questionnaire questionnaire;
	/**
	 * item is a plain number column; nothing here keeps it unique or consecutive within a
	 * questionnaire.
	 */
	private Integer item;
	private QuestionType questionType;
	private String description;
	private String porDescription;
	/**
	 * This count sits beside the six fixed slots option0 to option5. This class doesn't tie the
	 * count to how many slots are filled, and a seventh option would need new columns.
	 */
	private Integer optionNum;
	private String option0;
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private String option5;
	private String porOption0;
	private String porOption1;
	private String porOption2;
	private String porOption3;
	private String porOption4;
	private String porOption5;
	// the visitor's answer on the questionnaire form, not stored here (QA copies it into Answer)
	private String answer;
	private Integer answerOpt;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "question_generator")
	@SequenceGenerator(name = "question_generator", sequenceName = "question_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "QUESTIONNAIRE_ID")
	public Questionnaire getQuestionnaire() {
		return questionnaire;
	}

	public void setQuestionnaire(Questionnaire questionnaire) {
		this.questionnaire = questionnaire;
	}

	@Transient
	public Long getQuestionnaireId() {
		return questionnaire == null ? null : questionnaire.getId();
	}

	/**
	 * Builds a reference through Questionnaire's id constructor, which is enough to write
	 * QUESTIONNAIRE_ID; a null id clears the link.
	 */
	public void setQuestionnaireId(Long id) {
		setQuestionnaire(id == null ? null : new Questionnaire(id));
	}

	@Column(name = "ITEM")
	public Integer getItem() {
		return item;
	}

	public void setItem(Integer item) {
		this.item = item;
	}

	/**
	 * Stored by enum constant name, so renaming a QuestionType constant leaves existing rows
	 * unreadable.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "QUESTION_TYPE")
	public QuestionType getQuestionType() {
		return questionType;
	}

	public void setQuestionType(QuestionType questionType) {
		this.questionType = questionType;
	}

	/**
	 * length 1000 sizes the column when the schema is generated from the mapping; required is a
	 * Tapestry form rule, not a column constraint.
	 */
	@Validate("required")
	@Column(name = "DESCRIPTION", length = 1000)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Has the same 1000 length as description, but is not required in forms.
	 */
	@Column(name = "POR_DESCRIPTION", length = 1000)
	public String getPorDescription() {
		return porDescription;
	}

	public void setPorDescription(String porDescription) {
		this.porDescription = porDescription;
	}

	@Column(name = "OPTION_NUM")
	public Integer getOptionNum() {
		return optionNum;
	}

	public void setOptionNum(Integer optionNum) {
		this.optionNum = optionNum;
	}

	@Column(name = "OPTION0")
	public String getOption0() {
		return option0;
	}

	public void setOption0(String option0) {
		this.option0 = option0;
	}

	@Column(name = "OPTION1")
	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	@Column(name = "OPTION2")
	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	@Column(name = "OPTION3")
	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	@Column(name = "OPTION4")
	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	@Column(name = "OPTION5")
	public String getOption5() {
		return option5;
	}

	public void setOption5(String option5) {
		this.option5 = option5;
	}

	@Column(name = "POR_OPTION0")
	public String getPorOption0() {
		return porOption0;
	}

	public void setPorOption0(String porOption0) {
		this.porOption0 = porOption0;
	}

	@Column(name = "POR_OPTION1")
	public String getPorOption1() {
		return porOption1;
	}

	public void setPorOption1(String porOption1) {
		this.porOption1 = porOption1;
	}

	@Column(name = "POR_OPTION2")
	public String getPorOption2() {
		return porOption2;
	}

	public void setPorOption2(String porOption2) {
		this.porOption2 = porOption2;
	}

	@Column(name = "POR_OPTION3")
	public String getPorOption3() {
		return porOption3;
	}

	public void setPorOption3(String porOption3) {
		this.porOption3 = porOption3;
	}

	@Column(name = "POR_OPTION4")
	public String getPorOption4() {
		return porOption4;
	}

	public void setPorOption4(String porOption4) {
		this.porOption4 = porOption4;
	}

	@Column(name = "POR_OPTION5")
	public String getPorOption5() {
		return porOption5;
	}

	public void setPorOption5(String porOption5) {
		this.porOption5 = porOption5;
	}

	/**
	 * A freshly loaded question always has this null, because no column fills it; it holds a value
	 * only after a caller sets it on that object.
	 */
	@Transient
	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * Also transient, and an Integer, so it stays null until set.
	 */
	@Transient
	public Integer getAnswerOpt() {
		return answerOpt;
	}

	public void setAnswerOpt(Integer answerOpt) {
		this.answerOpt = answerOpt;
	}
}
