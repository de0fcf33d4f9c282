/*
 * Holds the date, as unparsed text, that a task list query asks for.
 */
package one.widebox.dsejims.api.dtos;

public class InspectionTaskQueryWrapper {
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
