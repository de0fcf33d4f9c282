/*
 * Sends a script string as a text response with content type application/javascript.
 */
package one.widebox.foggyland.tapestry5;

import org.apache.tapestry5.util.TextStreamResponse;

public class JavascriptStreamResponse extends TextStreamResponse {
    public JavascriptStreamResponse(String js) {
        super("application/javascript", js);
    }
}
