/*
 * Streams PDF content from the caller's stream or a byte array with content type application/pdf.
 * prepareResponse is empty, so no filename or content length header is added.
 */
package one.widebox.foggyland.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class PdfStreamResponse implements StreamResponse {
	private InputStream inputStream;

	public PdfStreamResponse(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public PdfStreamResponse(byte[] binary) {
		this.inputStream = new ByteArrayInputStream(binary);
	}

	public String getContentType() {
		return "application/pdf";
	}

	public InputStream getStream() throws IOException {
		return inputStream;
	}

	public void prepareResponse(Response response) {
	}
}
