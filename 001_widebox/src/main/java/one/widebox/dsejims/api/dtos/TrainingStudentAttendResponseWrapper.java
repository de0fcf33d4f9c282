/*
 * Wraps an array of student attendance rows as one answer object; the array is held as given,
 * without a copy, and may be null.
 */
package one.widebox.dsejims.api.dtos;

public class TrainingStudentAttendResponseWrapper {
	private TrainingStudentAttendResponseDto[] trainingStudentAttendResponseDtos;

	public TrainingStudentAttendResponseDto[] getTrainingStudentAttendResponseDtos() {
		return trainingStudentAttendResponseDtos;
	}

	public void setTrainingStudentAttendResponseDtos(TrainingStudentAttendResponseDto[] trainingStudentAttendResponseDtos) {
		this.trainingStudentAttendResponseDtos = trainingStudentAttendResponseDtos;
	}
}
