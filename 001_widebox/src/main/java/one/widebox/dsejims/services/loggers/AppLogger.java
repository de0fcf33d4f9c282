/*
 * Declares logging calls that record a category and description, optionally with string or object
 * data, plus system variants.
 */
package one.widebox.dsejims.services.loggers;

public interface AppLogger
{
	void log(String category, String description);
	void log(String category, String description, String dataString);
	void log(String category, String description, Object dataObj);
	
	void logSystem(String category, String description);
	void logSystem(String category, String description, String dataString);
}
