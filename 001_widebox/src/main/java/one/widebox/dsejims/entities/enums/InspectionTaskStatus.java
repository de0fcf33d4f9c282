/*
 * Task lifecycle: pending, inspected awaiting approval, finished or cancelled.
 */
package one.widebox.dsejims.entities.enums;

public enum InspectionTaskStatus {
	/**
	 * 待完成
	 */
	PENDING,
	/**
	 * 待审批
	 */
	INSPECTED,
	/**
	 * 已完成
	 */
	FINISHED,
	
	CANCELLED;
}
