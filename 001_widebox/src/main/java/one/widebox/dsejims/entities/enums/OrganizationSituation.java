/*
 * Organization state: operating normally, or closed after liquidation.
 */
package one.widebox.dsejims.entities.enums;

public enum OrganizationSituation {
	/**
	 * 正常营业
	 */
	USUAL_OFFICE,
	/**
	 * 已清盘
	 */
	CLOSED
}
