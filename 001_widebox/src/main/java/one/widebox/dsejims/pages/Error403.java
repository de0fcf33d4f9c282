/*
 * Empty error page class; its only behaviour is importing app.css.
 */
package one.widebox.dsejims.pages;

import org.apache.tapestry5.annotations.Import;

@Import(stylesheet = "app.css")
public class Error403 {
}
