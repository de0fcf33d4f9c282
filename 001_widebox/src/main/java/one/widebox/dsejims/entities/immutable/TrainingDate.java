/*
 * Read-only Hibernate view that gives a training's end date. It is keyed directly by TRAINING_ID,
 * so Hibernate treats each training id as one row, and a lookup by training id returns that row or
 * nothing.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_TRAINING_DATE")
public class TrainingDate implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long trainingId;
	private Date endDate;

	@Id
	@Column(name = "TRAINING_ID")
	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	@Column(name = "D_END")
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
