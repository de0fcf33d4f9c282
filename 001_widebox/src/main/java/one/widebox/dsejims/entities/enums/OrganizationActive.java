package one.widebox.dsejims.entities.enums;

/**
 * This has three states, not a yes/no: E is a third value alongside Y and N.
 */
public enum OrganizationActive {

	Y,

	N, // 永久性停业

	E //暫時停業
}
