/*
 * Maps a questionnaire header: a name with a por-prefixed counterpart, a QuestionnaireType and a
 * QuestionnaireStatus, with Question rows pointing back to it. Two constants name fixed row ids.
 * The id constructor lets Question refer to a questionnaire by id alone.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import one.widebox.dsejims.entities.enums.QuestionnaireStatus;
import one.widebox.dsejims.entities.enums.QuestionnaireType;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "T_QUESTIONNAIRE")
public class Questionnaire implements Serializable {

	private static final long serialVersionUID = 1L;

	// the two questionnaires, as ApplicationConstants.QUESTIONNAIRE_TYPE_MAP maps them
	public static final Long COURSE_ID = 1L;
	/**
	 * Both constants must equal the ids of those rows as stored; new rows take ids from
	 * questionnaire_sequence, and nothing here reserves 1 and 2.
	 */
	public static final Long LICENSE_EXAM_ID = 2L;

	private Long id;
	private String name;
	private String porName;
	private QuestionnaireType type;
	private QuestionnaireStatus status;

	/**
	 * JPA requires this no-argument constructor for loading rows.
	 */
	public Questionnaire() {
	}

	public Questionnaire(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "questionnaire_generator")
	@SequenceGenerator(name = "questionnaire_generator", sequenceName = "questionnaire_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Validate("required")
	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "POR_NAME")
	public String getPorName() {
		return porName;
	}

	public void setPorName(String porName) {
		this.porName = porName;
	}

	/**
	 * Both enums are stored by constant name, so renaming a constant breaks existing rows;
	 * required applies only in Tapestry forms.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "QUESTIONNAIRE_TYPE")
	public QuestionnaireType getType() {
		return type;
	}

	public void setType(QuestionnaireType type) {
		this.type = type;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	public QuestionnaireStatus getStatus() {
		return status;
	}

	public void setStatus(QuestionnaireStatus status) {
		this.status = status;
	}
}
