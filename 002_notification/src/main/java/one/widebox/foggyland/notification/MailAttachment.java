/*
 * Holds one mail attachment: file name, MIME content type and raw bytes, all set once in the
 * constructor and kept without copying the array.
 */
package one.widebox.foggyland.notification;

public class MailAttachment {
    private String filename;
    private String contentType;
    private byte[] data;

    public MailAttachment(String filename, String contentType, byte[] data) {
        this.filename = filename;
        this.contentType = contentType;
        this.data = data;
    }

    public String getFilename() {
        return filename;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }
}
