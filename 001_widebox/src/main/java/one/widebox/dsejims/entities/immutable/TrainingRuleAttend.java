/*
 * Read-only entity holding attendance counts for one training under one rule, read from
 * PV_IMS_TRAINING_RULE_ATTEND. A row is identified by the pair TRAINING_ID and RULE_ID. The
 * getters for the male, female, card and backup counts turn a null column into 0, so callers can
 * add them without null checks. numAttend is returned exactly as stored and may be null.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_TRAINING_RULE_ATTEND")
public class TrainingRuleAttend implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long trainingId;
	private Long ruleId;
	private Integer numAttend;
	private Integer numM;
	private Integer numF;
	private Integer numCard;
	private Integer numBackup;

	/**
	 * Together with ruleId this forms the composite key; neither id alone identifies a row.
	 */
	@Id
	@Column(name = "TRAINING_ID")
	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	@Id
	@Column(name = "RULE_ID")
	public Long getRuleId() {
		return ruleId;
	}

	public void setRuleId(Long ruleId) {
		this.ruleId = ruleId;
	}

	/**
	 * Unlike the counts below, this getter has no null-to-0 fallback.
	 */
	@Column(name = "NUM_ATTEND")
	public Integer getNumAttend() {
		return numAttend;
	}

	public void setNumAttend(Integer numAttend) {
		this.numAttend = numAttend;
	}

	@Column(name = "NUM_M")
	public Integer getNumM() {
		// A null column reads as 0; for example NUM_M null and NUM_F 5 add up to 5 instead of
		// failing on unboxing.
		return numM == null ? 0 : numM;
	}

	public void setNumM(Integer numM) {
		this.numM = numM;
	}

	@Column(name = "NUM_F")
	public Integer getNumF() {
		return numF == null ? 0 : numF;
	}

	public void setNumF(Integer numF) {
		this.numF = numF;
	}

	@Column(name = "NUM_CARD")
	public Integer getNumCard() {
		return numCard == null ? 0 : numCard;
	}

	public void setNumCard(Integer numCard) {
		this.numCard = numCard;
	}

	@Column(name = "NUM_BACKUP")
	public Integer getNumBackup() {
		return numBackup == null ? 0 : numBackup;
	}

	public void setNumBackup(Integer numBackup) {
		this.numBackup = numBackup;
	}
}
