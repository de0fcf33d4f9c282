package one.widebox.dsejims.entities.enums;

/**
 * A trailing comma with no semicolon is legal Java here because the enum has no body.
 */
public enum Gender {
	M, F, // 男, 女
}
