/*
 * Sends binary content as a download, with the filename in an attachment Content-Disposition
 * header. The stream either comes from the caller or wraps a byte array. The steps match the image
 * response, except for the filename encoding and the disposition type.
 */
package one.widebox.foggyland.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class OctetStreamResponse implements StreamResponse {
    private InputStream inputStream;
    private String filename;

    public OctetStreamResponse(InputStream inputStream, String filename) {
        this.inputStream = inputStream;
        this.filename = filename;
    }

    public OctetStreamResponse(byte[] binary, String filename) {
        this.inputStream = new ByteArrayInputStream(binary);
        this.filename = filename;
    }

    public String getContentType() {
        return "application/octet-stream;charset=utf8";
    }

    public InputStream getStream() throws IOException {
        return inputStream;
    }

    public void prepareResponse(Response response) {
        try {
            // Each UTF-8 byte of the name becomes one Latin-1 character. For example, a character
            // that takes two bytes in UTF-8 reaches the header as two characters.
            String fn = new String(filename.getBytes("UTF-8"), "ISO8859-1");
            if (inputStream instanceof ByteArrayInputStream) {
                // Only a byte-array stream reliably reports its full remaining size through
                // available(), so Content-Length is set only in that case.
                response.setContentLength(inputStream.available());
            }
            response.setHeader("Content-Disposition", "attachment; filename=\"" + fn + "\"");
        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
