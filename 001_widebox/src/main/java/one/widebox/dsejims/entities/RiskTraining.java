/*
 * Maps two risk flags for one training, which is referred to by a plain id column.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

// A training with a risk: half or more of its students are seniors (age), or half registered within 30 minutes (reg)
@Entity(name = "T_RISK_TRAINING")
public class RiskTraining implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * A plain id, not a mapped relation, so no training is joined or loaded with the row.
	 */
	private Long trainingId;
	/**
	 * Boolean wrappers mean each flag can be null as well as true or false, so callers must handle
	 * null before unboxing.
	 */
	private Boolean age;
	private Boolean reg;

	/**
	 * allocationSize 1: each insert fetches one sequence value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "risk_training_generator")
	@SequenceGenerator(name = "risk_training_generator", sequenceName = "risk_training_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "TRAINING_ID")
	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	@Column(name = "AGE_RISK")
	public Boolean getAge() {
		return age;
	}

	public void setAge(Boolean age) {
		this.age = age;
	}

	@Column(name = "REG_RISK")
	public Boolean getReg() {
		return reg;
	}

	public void setReg(Boolean reg) {
		this.reg = reg;
	}
}
