package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the department's single sign-on (not the real service: no password is asked).
 * GET /login shows a form where a tester types a login id; POST /login issues a sid for it and sends the browser to
 * the application's Sso page with ?sid=. POST /auth is the auth API that DsejUtils.authenticateWithSid calls
 * (form usr, pwd, sid): for a sid it issued it answers {"SUCCESS":{"userid":...}}, for any other an error.
 * Run: java -cp stubs/target/classes stubs.SsoStub [port] [application's Sso URL]
 */
public class SsoStub {

	private final HttpServer server;
	private final String ssoPageUrl;
	private final Map<String, String> loginIdBySid = new ConcurrentHashMap<String, String>();

	public SsoStub(int port, String ssoPageUrl) throws IOException {
		this.ssoPageUrl = ssoPageUrl;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/login", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				String loginId = form(exchange).get("loginId");
				if (loginId == null || loginId.trim().isEmpty()) {
					answer(exchange, 400, "text/plain", "login id required");
					return;
				}
				String sid = issueSid(loginId.trim());
				exchange.getResponseHeaders().set("Location", this.ssoPageUrl + "?sid=" + URLEncoder.encode(sid, "UTF-8"));
				answer(exchange, 302, "text/plain", "");
			} else {
				answer(exchange, 200, "text/html; charset=UTF-8", "<html><body><h3>SSO stand-in</h3>"
						+ "<form method='post' action='/login'>Login ID <input name='loginId' autofocus/> "
						+ "<button type='submit'>Sign in</button></form></body></html>");
			}
		});
		server.createContext("/auth", exchange -> {
			String loginId = loginIdBySid.get(String.valueOf(form(exchange).get("sid")));
			if (loginId == null) {
				answer(exchange, 200, "application/json", "{\"ERROR\":\"invalid sid\"}");
			} else {
				answer(exchange, 200, "application/json", "{\"SUCCESS\":{\"userid\":\"" + loginId.replace("\"", "") + "\"}}");
			}
		});
		server.start();
	}

	public String issueSid(String loginId) {
		String sid = UUID.randomUUID().toString();
		loginIdBySid.put(sid, loginId);
		return sid;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		try (InputStream in = exchange.getRequestBody()) {
			String body = new String(readAll(in), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					values.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SsoStub stub = new SsoStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				args.length > 1 ? args[1] : "http://localhost:8080/sso");
		System.out.println("SSO stand-in: sign-in page " + stub.getUrl() + "/login, auth API " + stub.getUrl() + "/auth");
	}
}
