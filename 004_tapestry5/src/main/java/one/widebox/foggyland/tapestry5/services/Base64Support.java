/*
 * Converts raw bytes to Base64 text and back.
 */
package one.widebox.foggyland.tapestry5.services;

public interface Base64Support {
    String encode(byte[] binary);

    byte[] decode(String base64String);
}
