package one.widebox.dsejims.entities.enums;

/**
 * The single-letter names are the stored values, so the trailing comments carry their meaning.
 */
public enum StaffStatus {

	A, // 現職

	S, // 停職

	I // 離職

}
