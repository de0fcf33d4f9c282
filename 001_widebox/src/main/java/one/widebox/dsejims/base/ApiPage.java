/*
 * Base of API pages: each subclass must handle activation and return its own response.
 */
package one.widebox.dsejims.base;

import org.apache.tapestry5.EventContext;

public abstract class ApiPage {

	public abstract Object onActivate(EventContext eventContext);
}
