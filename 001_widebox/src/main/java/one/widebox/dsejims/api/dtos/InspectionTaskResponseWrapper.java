/*
 * Groups InspectionTaskResponseDto objects into one array for a single reply; the array is held by
 * reference and may be null.
 */
package one.widebox.dsejims.api.dtos;

public class InspectionTaskResponseWrapper {
	private InspectionTaskResponseDto[] inspectionTaskResponseDtos;

	public InspectionTaskResponseDto[] getInspectionTaskResponseDtos() {
		return inspectionTaskResponseDtos;
	}

	public void setInspectionTaskResponseDtos(InspectionTaskResponseDto[] inspectionTaskResponseDtos) {
		this.inspectionTaskResponseDtos = inspectionTaskResponseDtos;
	}
}
