/*
 * Text response with content type application/json, built from raw JSON text or from a JSONObject
 * rendered with toString.
 */
package one.widebox.foggyland.tapestry5;

import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.util.TextStreamResponse;

public class JSONStreamResponse extends TextStreamResponse {
    public JSONStreamResponse(String text) {
        super("application/json", text);
    }

    public JSONStreamResponse(JSONObject jsonObject) {
        this(jsonObject.toString());
    }
}
