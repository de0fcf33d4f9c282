package one.widebox.dsejims.entities.enums;

/**
 * Declared as B, C, A, F, D, E, so values() follows that order and A has ordinal 2.
 */
public enum OrganizationSpecialCaseType {

	/**
	 * B:经营情况怀疑
	 */
	B,
	/**
	 * C:
	 *舉報、投訴
	 */
	C,
	/**
	 * A:
	 *資料分析
	 */
	A,
	/**
	 * F:
	 *new inspection
	 */
	F,
	/**
	 * D:
	 *負面消息
	 */
	D,
	/**
	 * E:
	 *申請續期
	 */
	E
}
