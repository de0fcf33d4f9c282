/*
 * Posts a user name, password and sid as a UTF-8 form to the given authentication URL and returns
 * the response body as text. Any URL or I/O failure is rethrown unchecked.
 */
package one.widebox.foggyland.dsej;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/** Request: POST authApiUrl, form (application/x-www-form-urlencoded, UTF-8) usr=<usr>&pwd=<pwd>&sid=<sid>; answer: JSON text. */
public class DsejUtils {

	public static String authenticateWithSid(String authApiUrl, String usr, String pwd, String sid) {
		try {
			String form = "usr=" + encode(usr) + "&pwd=" + encode(pwd) + "&sid=" + encode(sid);
			HttpURLConnection connection = (HttpURLConnection) new URL(authApiUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Needed before getOutputStream, or the connection refuses to send a request body.
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// an error answer is returned as it is: Sso passes it on to the browser
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			// For status 400 or higher getInputStream throws, which is why the error stream is
			// read in that case.
			String text = IOUtils.toString(in, "UTF-8");
			connection.disconnect();
			return text;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String encode(String value) throws Exception {
		// A null becomes an empty field; e.g. "a b&c" is sent as a+b%26c.
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
