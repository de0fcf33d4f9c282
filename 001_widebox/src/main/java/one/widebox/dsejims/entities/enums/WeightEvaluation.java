package one.widebox.dsejims.entities.enums;

/**
 * The numbers are part of the names only, since the constants carry no numeric field.
 */
public enum WeightEvaluation {
	/**
	 * 空
	 */
	NONE,
	/**
	 * 损坏名誉比率高
	 */
	W_90,
	/**
	 * 损坏名誉比率低
	 */
	W_190
}
