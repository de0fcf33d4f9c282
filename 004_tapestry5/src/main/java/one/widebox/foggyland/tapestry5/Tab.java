/*
 * Groups page names under one tab. The first name is the tab's name, and contains checks for an
 * exact match.
 */
package one.widebox.foggyland.tapestry5;

import java.util.Arrays;
import java.util.List;

public class Tab {
	private List<String> pages;

	public Tab(String... pageNames) {
		this.pages = Arrays.asList(pageNames);
	}

	public String getName() {
		return pages.get(0);
	}

	public String getSimpleName() {
		String first = pages.get(0);
		// With no dot, lastIndexOf returns -1 and the whole name is kept. For example,
		// admin.UserList gives UserList.
		int position = first.lastIndexOf(".");
		return first.substring(position + 1);
	}

	public boolean contains(String pageName) {
		return pages.contains(pageName);
	}
}
