/*
 * Carries the two inputs of a cancel request, the inspection task id and a free-text cancel
 * remark, as plain nullable properties with no checks.
 */
package one.widebox.dsejims.api.dtos;

public class CancelInspectionTaskRequestWrapper {
	private Long inspectionTaskId;
	private String cancelRemark;

	public Long getInspectionTaskId() {
		return inspectionTaskId;
	}

	public void setInspectionTaskId(Long inspectionTaskId) {
		this.inspectionTaskId = inspectionTaskId;
	}

	public String getCancelRemark() {
		return cancelRemark;
	}

	public void setCancelRemark(String cancelRemark) {
		this.cancelRemark = cancelRemark;
	}
}
