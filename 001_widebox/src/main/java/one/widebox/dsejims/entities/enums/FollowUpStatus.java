package one.widebox.dsejims.entities.enums;

/**
 * values() returns OVERDUE first, so ordinal order is not the order in which a follow-up
 * progresses.
 */
public enum FollowUpStatus {

	/**
	 * 拖欠 overdue
	 */
	OVERDUE,
	
	/**
	 * 待审批 pending approval
	 */
	PENDING,
	
	/**
	 * 跟进中 following up
	 */
	FOLLOWING,
	
	/**
	 * 符合 no preliminary findings
	 */
	NONE,
	
	/**
	 * 不成功 failed
	 */
	FAILED;

}
