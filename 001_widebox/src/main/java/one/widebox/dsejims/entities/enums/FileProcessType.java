package one.widebox.dsejims.entities.enums;

/**
 * The trailing comments give each constant's two-letter code, and those codes do not follow the
 * declaration order.
 */
public enum FileProcessType {

	PUNISHMEN, // KK 行政處罰

	ARCHIVE, // KL 建議檔案備查

	INVESTIGATION, // KM 轉介其他偵查部門

	CRIMINAL, // KN 轉介刑事偵查廳

	EXCLUSION // KJ 排除披露命令

}
