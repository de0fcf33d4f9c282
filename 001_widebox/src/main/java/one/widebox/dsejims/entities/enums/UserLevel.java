package one.widebox.dsejims.entities.enums;

/**
 * Declared from INSPECTOR up to ADMIN, so ordinal grows in that order.
 */
public enum UserLevel {
	
	/**
	 * 督导人员
	 */
	INSPECTOR, 
	/**
	 * 协调主任
	 */
	COORDINATOR,
	/**
	 * 首席督导员
	 */
	SUPERVISOR, 
	/**
	 * 管理员
	 */
	ADMIN;

}
