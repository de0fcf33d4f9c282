/*
 * Sends image bytes for inline display, with a filename in the Content-Disposition header. The
 * stream either comes from the caller or wraps a byte array, and prepareResponse adds the headers
 * before the stream is written.
 */
package one.widebox.foggyland.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class ImageStreamResponse implements StreamResponse {
    private InputStream inputStream;
    private String filename;

    public ImageStreamResponse(InputStream inputStream, String filename) {
        this.inputStream = inputStream;
        this.filename = filename;
    }

    public ImageStreamResponse(byte[] binary, String filename) {
        this.inputStream = new ByteArrayInputStream(binary);
        this.filename = filename;
    }

    public String getContentType() {
        return "image";
    }

    public InputStream getStream() throws IOException {
        return inputStream;
    }

    public void prepareResponse(Response response) {
        try {
            // The filename's GBK bytes are read back as ISO8859-1, so each byte becomes one header
            // character unchanged.
            String fn = new String(filename.getBytes("GBK"), "ISO8859-1");
            if (inputStream instanceof ByteArrayInputStream) {
                // Content length is set only for in-memory streams, where available() gives the
                // exact remaining byte count.
                response.setContentLength(inputStream.available());
            }
            response.setHeader("Content-Disposition", "inline; filename=\"" + fn + "\"");
        } catch (IOException e) {
            // Encoding and available() failures are rethrown unchecked because prepareResponse
            // declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
