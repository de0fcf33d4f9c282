/*
 * Builds a TrainingStudentAttendResponseWrapper in a chain: the setter stores the array and
 * returns the builder, and create wraps it.
 */
package one.widebox.dsejims.api.dtos;

public class TrainingStudentAttendResponseWrapperBuilder {
	private TrainingStudentAttendResponseDto[] trainingStudentAttendResponseDtos;

	/**
	 * Every call makes a new wrapper that shares the one array held here, so later changes to it
	 * show in each.
	 */
	public TrainingStudentAttendResponseWrapper create() {
		TrainingStudentAttendResponseWrapper trainingStudentAttendResponseWrapper = new TrainingStudentAttendResponseWrapper();
		trainingStudentAttendResponseWrapper.setTrainingStudentAttendResponseDtos(trainingStudentAttendResponseDtos);
		return trainingStudentAttendResponseWrapper;
	}

	public TrainingStudentAttendResponseWrapperBuilder setTrainingStudentAttendResponseDtos(TrainingStudentAttendResponseDto[] trainingStudentAttendResponseDtos) {
		this.trainingStudentAttendResponseDtos = trainingStudentAttendResponseDtos;
		return this;
	}
}
