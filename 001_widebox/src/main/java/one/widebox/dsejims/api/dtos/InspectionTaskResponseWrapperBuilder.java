/*
 * Fluent builder for InspectionTaskResponseWrapper: setInspectionTaskResponseDtos returns the
 * builder for chaining, and create makes a wrapper holding the same array reference.
 */
package one.widebox.dsejims.api.dtos;

public class InspectionTaskResponseWrapperBuilder {
	private InspectionTaskResponseDto[] inspectionTaskResponseDtos;

	/**
	 * Each call returns a fresh wrapper, but all of them share whatever array was set last.
	 */
	public InspectionTaskResponseWrapper create() {
		InspectionTaskResponseWrapper inspectionTaskResponseWrapper = new InspectionTaskResponseWrapper();
		inspectionTaskResponseWrapper.setInspectionTaskResponseDtos(inspectionTaskResponseDtos);
		return inspectionTaskResponseWrapper;
	}

	public InspectionTaskResponseWrapperBuilder setInspectionTaskResponseDtos(InspectionTaskResponseDto[] inspectionTaskResponseDtos) {
		this.inspectionTaskResponseDtos = inspectionTaskResponseDtos;
		return this;
	}
}
