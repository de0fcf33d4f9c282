/*
 * Holds a training id and a date, the two keys of a query for students' attendance of that
 * training on that day.
 */
package one.widebox.dsejims.api.dtos;

import java.util.Date;

public class TrainingStudentAttendQueryWrapper {
	private Long trainingId;
	private Date date;

	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
