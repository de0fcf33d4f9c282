package one.widebox.dsejims.entities.enums;

/**
 * Shares three names with UserLevel but is a separate type, and it has no INSPECTOR.
 */
public enum UserType {

	COORDINATOR, // 协调员
	
	SUPERVISOR, // 主管
	
	ADMIN; // 管理员

}
