/*
 * Each POST to /sms is parsed on the server's thread, and the message is added to a synchronized
 * list that getMessages returns live. The job id is the new list size, zero-padded to five digits,
 * followed by the current millisecond count mod 100000, so the third message at a time ending
 * 12345 gets 0000312345. A missing element or unparsable body produces a 400 with the exception
 * text.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the SMS gateway of the mobile operator (the "jds" XML interface that ThreeSmsClient posts to).
 * It takes a &lt;jds&gt;&lt;account&gt;&lt;msg_send&gt; request, keeps the message, and answers a
 * &lt;msg_send_ret&gt; with a job id of its own for the recipient. No message is sent anywhere.
 * Run: java -cp stubs/target/classes stubs.SmsGatewayStub [port]  (gateway URL http://localhost:port/sms)
 */
public class SmsGatewayStub {

	public static class Message {
		public final String account;
		public final String recipient;
		public final String content;
		public final String language;
		public final String jobId;

		Message(String account, String recipient, String content, String language, String jobId) {
			this.account = account;
			this.recipient = recipient;
			this.content = content;
			this.language = language;
			this.jobId = jobId;
		}
	}

	private final HttpServer server;
	private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

	public SmsGatewayStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/sms", exchange -> {
			byte[] answer;
			int status = 200;
			try (InputStream in = exchange.getRequestBody()) {
				answer = receive(in).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				status = 400;
				answer = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	private String receive(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(in);
		Element account = (Element) doc.getDocumentElement().getElementsByTagName("account").item(0);
		Element send = (Element) account.getElementsByTagName("msg_send").item(0);
		String recipient = text(send, "recipient");
		String jobId = String.format("%05d%s", messages.size() + 1, Long.toString(System.currentTimeMillis() % 100000));
		Message message = new Message(account.getAttribute("acid"), recipient, text(send, "content"),
				text(send, "language"), jobId);
		messages.add(message);
		System.out.println("SMS to " + recipient + " (" + message.language + "): " + message.content);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jds><msg_send_ret><msg><recipient>" + recipient
				+ "</recipient><jobid>" + jobId + "</jobid></msg></msg_send_ret></jds>";
	}

	private static String text(Element parent, String name) {
		return parent.getElementsByTagName(name).item(0).getTextContent();
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/sms";
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SmsGatewayStub stub = new SmsGatewayStub(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("SMS gateway stand-in at " + stub.getUrl());
	}
}
