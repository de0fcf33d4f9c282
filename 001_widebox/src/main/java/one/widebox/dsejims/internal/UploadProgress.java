/*
 * Serializable holder of one upload's state: a running flag, a text value and an alert key, set
 * through plain setters and read back unchanged.
 */
package one.widebox.dsejims.internal;

import java.io.Serializable;

public class UploadProgress implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, which is what getUploadProgress reports for an unknown session.
     */
    private boolean uploading;

    private String text;

    private String alertKey;

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAlertKey() {
        return alertKey;
    }

    public void setAlertKey(String alertKey) {
        this.alertKey = alertKey;
    }
}
