/*
 * Sends one SMS through an HTTP gateway that takes an XML request and answers in XML. send opens a
 * POST connection with createConnection, writes the document built by createSendXmlDoc in compact
 * form, then parses the reply with readJobIdResponseXml to find the job id for the given
 * recipient. The account fields set in the constructor go into every request. The request, with
 * the password replaced, and the raw response are both printed to standard output.
 */
package one.widebox.foggyland.notification;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class ThreeSmsClient implements SmsClient {

    /**
     * 1000 * 10 = 10 000 ms, used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 1000 * 10;

    /**
     * The only constructor assigns this field, so requests go to the gateway URL passed in.
     */
    private String gatewayUrl = "http://smsmgr01.three.com.mo/servlet/corpsms.jdsXMLClient2"; // for three client

    private String company;
    private String username;
    private String password;

    public ThreeSmsClient(String gatewayUrl, String company, String username, String password) {
        this.gatewayUrl = gatewayUrl;
        this.company = company;
        this.username = username;
        this.password = password;
    }

    @Override
    public String send(String recipient, String content) {
        try {
            // create connection
            HttpURLConnection connection = createConnection();

            // send the request
            OutputStream out = connection.getOutputStream();
            // The compact format writes the XML without added indentation. The output stream is
            // flushed and closed before the input stream is read, so the full request body is
            // written before the response is awaited.
            OutputFormat format = OutputFormat.createCompactFormat();
            XMLWriter writer = new XMLWriter(out, format);
            writer.write(createSendXmlDoc(recipient, content));
            out.flush();
            out.close();
            writer.close();

            // read response message
            InputStream in = connection.getInputStream();
            // A null job id means the response held no entry for this recipient.
            String jobId = readJobIdResponseXml(in, recipient);
            connection.disconnect();
            return jobId;
        } catch (Exception e) {
            System.out.println("send message error from the gateway.");
            throw new RuntimeException(e);
        }
    }

    private HttpURLConnection createConnection() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(gatewayUrl).openConnection();

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT); // timeout in Millis
        // Output is enabled and the method is POST so that send can write the XML document as the
        // request body.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);

        return connection;
    }

    private String getLanguage(String content) {
        // Content made only of printable ASCII and whitespace gives "E", e.g. "Hello 123"; any
        // other character, such as a Chinese one, gives "C". An empty string fails the + and also
        // gives "C".
        return content.matches("[\\p{Graph}\\s]+") ? "E" : "C";
    }

    private Document createSendXmlDoc(String recipient, String content) {
        Document doc = DocumentFactory.getInstance().createDocument();
        // Builds jds > account (acid, loginid, passwd attributes) > msg_send > recipient, content,
        // language, with a DOCTYPE naming the DTD path shown.
        doc.addDocType("jds", null, "/home/httpd/html/dtd/jds2.dtd");
        Element root = doc.addElement("jds");
        Element account = root.addElement("account");

        account.addAttribute("acid", company);
        account.addAttribute("loginid", username);
        account.addAttribute("passwd", password);

        Element msg = account.addElement("msg_send");

        msg.addElement("recipient").addText(recipient);
        msg.addElement("content").addText(content);
        msg.addElement("language").addText(getLanguage(content));

        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter(System.out, format);
            // print a copy with the password masked
            Document logDoc = (Document) doc.clone();
            logDoc.getRootElement().element("account").addAttribute("passwd", "******");
            writer.write(logDoc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    private String readJobIdResponseXml(InputStream in, String mobile) throws DocumentException {
        String jobid = null;
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new IgnoreDTDEntityResolver());
        Document doc = reader.read(in);
        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter(System.out, format);
            writer.write(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Element root = doc.getRootElement();
        Element element = root.element("msg_send_ret");
        // Walks each msg under msg_send_ret and returns on the first one whose recipient text
        // exactly equals the requested number; entries for other numbers are passed over.
        for (Iterator iter = element.elementIterator("msg"); iter.hasNext(); ) {
            Element msg = (Element) iter.next();
            String recipient = msg.elementText("recipient");
            jobid = msg.elementText("jobid");
            if (recipient.equals(mobile)) {
                // Only the first five characters of the job id are returned, e.g. a jobid of
                // "1234567" gives "12345".
                return jobid.substring(0, 5);
            }
        }
        System.out.println("jobid not returned from the gateway.");
        return null;
    }
}
