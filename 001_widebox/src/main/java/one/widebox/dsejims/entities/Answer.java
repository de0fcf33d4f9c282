/*
 * Persists one answer sheet as a single row of T_ANSWER, with twenty fixed pairs of answer columns
 * instead of a row per answer. Hibernate reads the mapping from the getters, where the annotations
 * sit, so each stored value needs a getter and setter and each derived getter is marked
 * @Transient. Training and organization details are copied into plain columns beside their ids,
 * and only the questionnaire is a real association.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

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

import one.widebox.dsejims.entities.enums.QuestionnaireType;
import one.widebox.dsejims.internal.StringHelper;

// The answer sheet of a questionnaire for one student (tsid) of a training, opened by its code;
// answerOptN is the option chosen for the N-th question (not counting descriptions), answerN the text typed
@Entity(name = "T_ANSWER")
public class Answer implements Serializable {

	/**
	 * Fixed version for Java serialization, so a changed class still reads earlier serialized
	 * sheets unless this number changes.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private Questionnaire questionnaire;
	private QuestionnaireType questionnaireType;
	/**
	 * tsid is a bare number with no association, so nothing here checks that it names an existing
	 * record.
	 */
	private Long tsid;
	private Long trainingId;
	private String trainingNo;
	private String trainingName;
	private Long orgId;
	private String orgCode;
	private String orgName;
	private String orgPorName;
	/**
	 * code and validTime are plain columns: no uniqueness of code or expiry of validTime is
	 * enforced in this class.
	 */
	private String code;
	private Date validTime;
	private Date answerTime;
	/**
	 * Twenty option and text pairs follow, each with its own column; a questionnaire with more
	 * than twenty counted questions has nowhere here to keep the rest.
	 */
	private Integer answerOpt1;
	private String answer1;
	private Integer answerOpt2;
	private String answer2;
	private Integer answerOpt3;
	private String answer3;
	private Integer answerOpt4;
	private String answer4;
	private Integer answerOpt5;
	private String answer5;
	private Integer answerOpt6;
	private String answer6;
	private Integer answerOpt7;
	private String answer7;
	private Integer answerOpt8;
	private String answer8;
	private Integer answerOpt9;
	private String answer9;
	private Integer answerOpt10;
	private String answer10;
	private Integer answerOpt11;
	private String answer11;
	private Integer answerOpt12;
	private String answer12;
	private Integer answerOpt13;
	private String answer13;
	private Integer answerOpt14;
	private String answer14;
	private Integer answerOpt15;
	private String answer15;
	private Integer answerOpt16;
	private String answer16;
	private Integer answerOpt17;
	private String answer17;
	private Integer answerOpt18;
	private String answer18;
	private Integer answerOpt19;
	private String answer19;
	private Integer answerOpt20;
	private String answer20;

	/**
	 * Ids come from the database sequence answer_sequence one at a time: allocationSize 1 makes
	 * each insert fetch the next value, and it must equal the sequence's increment, or ids can
	 * clash or skip.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "answer_generator")
	@SequenceGenerator(name = "answer_generator", sequenceName = "answer_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Lazy: the questionnaire is loaded only when its fields are read, which needs an open
	 * Hibernate session; its id alone can be read from the proxy without loading.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "QUESTIONNAIRE_ID")
	public Questionnaire getQuestionnaire() {
		return questionnaire;
	}

	public void setQuestionnaire(Questionnaire questionnaire) {
		this.questionnaire = questionnaire;
	}

	@Transient
	public Long getQuestionnaireId() {
		// Derived from the association, so it has no column; null when no questionnaire is linked.
		return questionnaire == null ? null : questionnaire.getId();
	}

	public void setQuestionnaireId(Long id) {
		// Links by id alone: a new Questionnaire is built from the id instead of loaded, so saving
		// writes QUESTIONNAIRE_ID while the other fields of that object stay unset. A null id
		// removes the link.
		setQuestionnaire(id == null ? null : new Questionnaire(id));
	}

	/**
	 * Stored as the constant's name, so reordering QuestionnaireType is harmless but renaming a
	 * constant leaves stored rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "QUESTIONNAIRE_TYPE")
	public QuestionnaireType getQuestionnaireType() {
		return questionnaireType;
	}

	public void setQuestionnaireType(QuestionnaireType questionnaireType) {
		this.questionnaireType = questionnaireType;
	}

	/**
	 * TSID holds tsid with no foreign key declared in this mapping.
	 */
	@Column(name = "TSID")
	public Long getTsid() {
		return tsid;
	}

	public void setTsid(Long tsid) {
		this.tsid = tsid;
	}

	/**
	 * Training id, number and name are stored side by side as plain values; nothing here keeps the
	 * number and name in step with the training they came from.
	 */
	@Column(name = "TRAINING_ID")
	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	@Column(name = "TRAINING_NO")
	public String getTrainingNo() {
		return trainingNo;
	}

	public void setTrainingNo(String trainingNo) {
		this.trainingNo = trainingNo;
	}

	@Column(name = "TRAINING_NAME")
	public String getTrainingName() {
		return trainingName;
	}

	public void setTrainingName(String trainingName) {
		this.trainingName = trainingName;
	}

	/**
	 * The organization is likewise copied: id, code and two names in separate columns.
	 */
	@Column(name = "ORG_ID")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "ORG_CODE")
	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	@Column(name = "ORG_NAME")
	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * ORG_POR_NAME is a second name column beside ORG_NAME, filled independently.
	 */
	@Column(name = "ORG_POR_NAME")
	public String getOrgPorName() {
		return orgPorName;
	}

	public void setOrgPorName(String orgPorName) {
		this.orgPorName = orgPorName;
	}

	/**
	 * No length, uniqueness or nullability is declared for CODE, so those follow the schema.
	 */
	@Column(name = "CODE")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * validTime is a plain Date column; any comparison with the current time is not made here.
	 */
	@Column(name = "VALID_TIME")
	public Date getValidTime() {
		return validTime;
	}

	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}

	/**
	 * answerTime is only stored, not computed, in this class.
	 */
	@Column(name = "ANSWER_TIME")
	public Date getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(Date answerTime) {
		this.answerTime = answerTime;
	}

	@Transient
	public String getAnswerTimeText() {
		return StringHelper.formatTime(answerTime);
	}

	/**
	 * Each option is a boxed Integer, so null tells an unanswered option apart from any number
	 * chosen.
	 */
	@Column(name = "ANSWER_OPT1")
	public Integer getAnswerOpt1() {
		return answerOpt1;
	}

	public void setAnswerOpt1(Integer answerOpt1) {
		this.answerOpt1 = answerOpt1;
	}

	/**
	 * length = 1000 fixes the column size when Hibernate generates the schema; no check here stops
	 * a longer text, which is left to the database.
	 */
	@Column(name = "ANSWER1", length = 1000)
	public String getAnswer1() {
		return answer1;
	}

	public void setAnswer1(String answer1) {
		this.answer1 = answer1;
	}

	@Column(name = "ANSWER_OPT2")
	public Integer getAnswerOpt2() {
		return answerOpt2;
	}

	public void setAnswerOpt2(Integer answerOpt2) {
		this.answerOpt2 = answerOpt2;
	}

	@Column(name = "ANSWER2", length = 1000)
	public String getAnswer2() {
		return answer2;
	}

	public void setAnswer2(String answer2) {
		this.answer2 = answer2;
	}

	@Column(name = "ANSWER_OPT3")
	public Integer getAnswerOpt3() {
		return answerOpt3;
	}

	public void setAnswerOpt3(Integer answerOpt3) {
		this.answerOpt3 = answerOpt3;
	}

	@Column(name = "ANSWER3", length = 1000)
	public String getAnswer3() {
		return answer3;
	}

	public void setAnswer3(String answer3) {
		this.answer3 = answer3;
	}

	/**
	 * Each later pair repeats the mapping of the first: ANSWER_OPTn as an Integer column, ANSWERn
	 * as text up to 1000 characters.
	 */
	@Column(name = "ANSWER_OPT4")
	public Integer getAnswerOpt4() {
		return answerOpt4;
	}

	public void setAnswerOpt4(Integer answerOpt4) {
		this.answerOpt4 = answerOpt4;
	}

	@Column(name = "ANSWER4", length = 1000)
	public String getAnswer4() {
		return answer4;
	}

	public void setAnswer4(String answer4) {
		this.answer4 = answer4;
	}

	@Column(name = "ANSWER_OPT5")
	public Integer getAnswerOpt5() {
		return answerOpt5;
	}

	public void setAnswerOpt5(Integer answerOpt5) {
		this.answerOpt5 = answerOpt5;
	}

	@Column(name = "ANSWER5", length = 1000)
	public String getAnswer5() {
		return answer5;
	}

	public void setAnswer5(String answer5) {
		this.answer5 = answer5;
	}

	@Column(name = "ANSWER_OPT6")
	public Integer getAnswerOpt6() {
		return answerOpt6;
	}

	public void setAnswerOpt6(Integer answerOpt6) {
		this.answerOpt6 = answerOpt6;
	}

	@Column(name = "ANSWER6", length = 1000)
	public String getAnswer6() {
		return answer6;
	}

	public void setAnswer6(String answer6) {
		this.answer6 = answer6;
	}

	@Column(name = "ANSWER_OPT7")
	public Integer getAnswerOpt7() {
		return answerOpt7;
	}

	public void setAnswerOpt7(Integer answerOpt7) {
		this.answerOpt7 = answerOpt7;
	}

	@Column(name = "ANSWER7", length = 1000)
	public String getAnswer7() {
		return answer7;
	}

	public void setAnswer7(String answer7) {
		this.answer7 = answer7;
	}

	@Column(name = "ANSWER_OPT8")
	public Integer getAnswerOpt8() {
		return answerOpt8;
	}

	public void setAnswerOpt8(Integer answerOpt8) {
		this.answerOpt8 = answerOpt8;
	}

	@Column(name = "ANSWER8", length = 1000)
	public String getAnswer8() {
		return answer8;
	}

	public void setAnswer8(String answer8) {
		this.answer8 = answer8;
	}

	@Column(name = "ANSWER_OPT9")
	public Integer getAnswerOpt9() {
		return answerOpt9;
	}

	public void setAnswerOpt9(Integer answerOpt9) {
		this.answerOpt9 = answerOpt9;
	}

	@Column(name = "ANSWER9", length = 1000)
	public String getAnswer9() {
		return answer9;
	}

	public void setAnswer9(String answer9) {
		this.answer9 = answer9;
	}

	/**
	 * Column names follow the field numbers exactly, e.g. answerOpt10 maps to ANSWER_OPT10 and
	 * answer10 to ANSWER10.
	 */
	@Column(name = "ANSWER_OPT10")
	public Integer getAnswerOpt10() {
		return answerOpt10;
	}

	public void setAnswerOpt10(Integer answerOpt10) {
		this.answerOpt10 = answerOpt10;
	}

	@Column(name = "ANSWER10", length = 1000)
	public String getAnswer10() {
		return answer10;
	}

	public void setAnswer10(String answer10) {
		this.answer10 = answer10;
	}

	@Column(name = "ANSWER_OPT11")
	public Integer getAnswerOpt11() {
		return answerOpt11;
	}

	public void setAnswerOpt11(Integer answerOpt11) {
		this.answerOpt11 = answerOpt11;
	}

	@Column(name = "ANSWER11", length = 1000)
	public String getAnswer11() {
		return answer11;
	}

	public void setAnswer11(String answer11) {
		this.answer11 = answer11;
	}

	@Column(name = "ANSWER_OPT12")
	public Integer getAnswerOpt12() {
		return answerOpt12;
	}

	public void setAnswerOpt12(Integer answerOpt12) {
		this.answerOpt12 = answerOpt12;
	}

	@Column(name = "ANSWER12", length = 1000)
	public String getAnswer12() {
		return answer12;
	}

	public void setAnswer12(String answer12) {
		this.answer12 = answer12;
	}

	@Column(name = "ANSWER_OPT13")
	public Integer getAnswerOpt13() {
		return answerOpt13;
	}

	public void setAnswerOpt13(Integer answerOpt13) {
		this.answerOpt13 = answerOpt13;
	}

	@Column(name = "ANSWER13", length = 1000)
	public String getAnswer13() {
		return answer13;
	}

	public void setAnswer13(String answer13) {
		this.answer13 = answer13;
	}

	/**
	 * As with every pair, the option and the text may both be set, one or neither, since nothing
	 * here ties them together.
	 */
	@Column(name = "ANSWER_OPT14")
	public Integer getAnswerOpt14() {
		return answerOpt14;
	}

	public void setAnswerOpt14(Integer answerOpt14) {
		this.answerOpt14 = answerOpt14;
	}

	@Column(name = "ANSWER14", length = 1000)
	public String getAnswer14() {
		return answer14;
	}

	public void setAnswer14(String answer14) {
		this.answer14 = answer14;
	}

	@Column(name = "ANSWER_OPT15")
	public Integer getAnswerOpt15() {
		return answerOpt15;
	}

	public void setAnswerOpt15(Integer answerOpt15) {
		this.answerOpt15 = answerOpt15;
	}

	@Column(name = "ANSWER15", length = 1000)
	public String getAnswer15() {
		return answer15;
	}

	public void setAnswer15(String answer15) {
		this.answer15 = answer15;
	}

	@Column(name = "ANSWER_OPT16")
	public Integer getAnswerOpt16() {
		return answerOpt16;
	}

	public void setAnswerOpt16(Integer answerOpt16) {
		this.answerOpt16 = answerOpt16;
	}

	@Column(name = "ANSWER16", length = 1000)
	public String getAnswer16() {
		return answer16;
	}

	public void setAnswer16(String answer16) {
		this.answer16 = answer16;
	}

	@Column(name = "ANSWER_OPT17")
	public Integer getAnswerOpt17() {
		return answerOpt17;
	}

	public void setAnswerOpt17(Integer answerOpt17) {
		this.answerOpt17 = answerOpt17;
	}

	@Column(name = "ANSWER17", length = 1000)
	public String getAnswer17() {
		return answer17;
	}

	public void setAnswer17(String answer17) {
		this.answer17 = answer17;
	}

	@Column(name = "ANSWER_OPT18")
	public Integer getAnswerOpt18() {
		return answerOpt18;
	}

	public void setAnswerOpt18(Integer answerOpt18) {
		this.answerOpt18 = answerOpt18;
	}

	@Column(name = "ANSWER18", length = 1000)
	public String getAnswer18() {
		return answer18;
	}

	public void setAnswer18(String answer18) {
		this.answer18 = answer18;
	}

	@Column(name = "ANSWER_OPT19")
	public Integer getAnswerOpt19() {
		return answerOpt19;
	}

	public void setAnswerOpt19(Integer answerOpt19) {
		this.answerOpt19 = answerOpt19;
	}

	@Column(name = "ANSWER19", length = 1000)
	public String getAnswer19() {
		return answer19;
	}

	public void setAnswer19(String answer19) {
		this.answer19 = answer19;
	}

	@Column(name = "ANSWER_OPT20")
	public Integer getAnswerOpt20() {
		return answerOpt20;
	}

	public void setAnswerOpt20(Integer answerOpt20) {
		this.answerOpt20 = answerOpt20;
	}

	/**
	 * The last text column, limited to 1000 characters like all the others.
	 */
	@Column(name = "ANSWER20", length = 1000)
	public String getAnswer20() {
		return answer20;
	}

	public void setAnswer20(String answer20) {
		this.answer20 = answer20;
	}
}
