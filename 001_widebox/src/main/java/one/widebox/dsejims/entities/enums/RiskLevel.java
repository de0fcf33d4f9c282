package one.widebox.dsejims.entities.enums;

/**
 * Declared from lowest to highest, so compareTo follows risk, with LOW at 0 and CRITICAL at 3.
 */
public enum RiskLevel {
	/**
	 * 低风险
	 */
	LOW,
	/**
	 * 中等风险
	 */
	MEDIUM,
	/**
	 * 高风险
	 */
	HIGH,
	/**
	 * 极高风险
	 */
	CRITICAL;
}
