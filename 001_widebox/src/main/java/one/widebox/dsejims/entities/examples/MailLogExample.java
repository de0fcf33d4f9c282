/*
 * Subclass of MailLog that adds no members beyond a serialization version.
 */
package one.widebox.dsejims.entities.examples;

import one.widebox.dsejims.entities.MailLog;

public class MailLogExample extends MailLog{
	private static final long serialVersionUID = 1L;

}
