/*
 * Inspector subclass whose constructor clears the status, so a new instance starts with no status;
 * getStatus only defers to the parent.
 */
package one.widebox.dsejims.entities.examples;

import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.enums.UserStatus;

public class InspectorExample extends Inspector {
	private static final long serialVersionUID = 1L;

	public InspectorExample() {
		setStatus(null);
	}

	public UserStatus getStatus() {
		return super.getStatus();
	}
}
