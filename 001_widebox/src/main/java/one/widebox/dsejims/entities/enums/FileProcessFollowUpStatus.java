package one.widebox.dsejims.entities.enums;

/**
 * O comes right after D, so O has ordinal 4 even though its letter is not E.
 */
public enum FileProcessFollowUpStatus {

	A, // 銜接本科室跟進档案

	B, // 批准銷档，留檔備查

	C, // 交由檢察院處理

	D, // 交由刑事偵查廳處理

	O // 注明其他

}
