/*
 * Record state stored in STATUS: NORMAL, or DELETED for removed records.
 */
package one.widebox.dsejims.entities.enums;

public enum OrganizationViolationStatus {
	/**
	 * 正常
	 */
	NORMAL,
	/**
	 * 删除
	 */
	DELETED;
}
