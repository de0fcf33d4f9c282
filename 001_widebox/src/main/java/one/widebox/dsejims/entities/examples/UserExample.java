/*
 * Subclass of User that re-declares the status, type and loginId getters, each returning the
 * parent's value unchanged. No fields or other behavior are added.
 */
package one.widebox.dsejims.entities.examples;

import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.enums.UserStatus;
import one.widebox.dsejims.entities.enums.UserType;

public class UserExample extends User {
	private static final long serialVersionUID = 1L;

	public UserStatus getStatus() {
		return super.getStatus();
	}

	public UserType getType() {
		return super.getType();
	}

	public String getLoginId() {
		return super.getLoginId();
	}
}
