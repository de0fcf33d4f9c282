package one.widebox.foggyland.tapestry5;

import org.apache.tapestry5.Link;

/**
 * Thrown by a page to send the visitor to another page; the application's RequestExceptionHandler
 * turns it into a redirect.
 */
public class RedirectException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private Class<?> pageClass;

	public RedirectException(Class<?> pageClass) {
		super(pageClass.getName());
		this.pageClass = pageClass;
	}

	public Class<?> getPageClass() {
		return pageClass;
	}

	// no caller throws it with a ready Link: the handler builds one from the page class
	public Link getPageLink() {
		return null;
	}
}
