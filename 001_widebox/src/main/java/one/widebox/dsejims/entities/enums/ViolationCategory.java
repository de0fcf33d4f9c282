/*
 * Three violation categories, stored by name in VIOLATION_CATEGORY.
 */
package one.widebox.dsejims.entities.enums;

public enum ViolationCategory {
	/**
	 * 第一类：《模范》第207章法规中列明的违规行为
	 */
	CATEGORY1,
	/**
	 * 第二类：受到发牌当局停牌处罚或因其他执法实体的处罚或警告
	 */
	CATEGORY2,
	/**
	 * 第三类
	 */
	CATEGORY3;
}
