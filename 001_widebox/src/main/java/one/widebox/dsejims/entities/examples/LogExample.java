/*
 * Subclass of Log that adds no members beyond a serialization version.
 */
package one.widebox.dsejims.entities.examples;

import one.widebox.dsejims.entities.Log;

public class LogExample extends Log{
	private static final long serialVersionUID = 1L;
	
}
