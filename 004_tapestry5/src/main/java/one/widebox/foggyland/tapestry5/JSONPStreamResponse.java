/*
 * Wraps JSON text in a call to a named JavaScript function and serves the result as JavaScript.
 * The callback name is checked before the body is built.
 */
package one.widebox.foggyland.tapestry5;

import java.util.regex.Pattern;

import org.apache.tapestry5.json.JSONObject;

public class JSONPStreamResponse extends JavascriptStreamResponse {
    /**
     * Matches only dot-separated identifiers such as a.b_c$. Spaces, parentheses or any other
     * characters fail the check.
     */
    private static final Pattern CALLBACK_PATTERN =
            Pattern.compile("[a-zA-Z_$][a-zA-Z0-9_$]*(\\.[a-zA-Z_$][a-zA-Z0-9_$]*)*");

    public JSONPStreamResponse(String json, String callback) {
        // For example, callback cb and JSON {"a":1} give the body cb({"a":1}).
        super(checkCallback(callback) + "(" + json + ")");
    }

    private static String checkCallback(String callback) {
        if (callback == null || !CALLBACK_PATTERN.matcher(callback).matches()) {
            throw new IllegalArgumentException("Invalid JSONP callback name");
        }
        return callback;
    }

    public JSONPStreamResponse(JSONObject jsonObject, String callback) {
        this(jsonObject.toString(), callback);
    }
}
