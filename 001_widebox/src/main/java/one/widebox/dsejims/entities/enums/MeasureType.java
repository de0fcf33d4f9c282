package one.widebox.dsejims.entities.enums;

/**
 * Letters run A to E and then O, so O has ordinal 5.
 */
public enum MeasureType {
	/**
	 * A书面提醒
	 */
	A,
	/**
	 * B语面警告
	 */
	B,
	/**
	 *C 调查程序
	 */
	C,
	/**
	 *D 表示被处罚或由其他执法实体处理情况
	 */
	D,
	/**
	 *E 市民事报课程不连续，但连续的时间不足12个月
	 */
	E,
	/**
	 *O 其他
	 */
	O
}
