/*
 * Declares helpers that hash text or bytes with MD5 or SHA-1 and render the digest as hex or
 * Base32, each with an optional lowercase flag, plus one that reads a whole stream into a byte
 * array.
 */
package one.widebox.foggyland.tapestry5.services;

import java.io.InputStream;

public interface BinarySupport {
    String toMd5HexString(String text);

    String toMd5HexString(String text, boolean toLowerCase);

    String toMd5HexString(byte[] binary);

    String toMd5HexString(byte[] binary, boolean toLowerCase);

    String toSha1HexString(String text);

    String toSha1HexString(String text, boolean toLowerCase);

    String toSha1HexString(byte[] binary);

    String toSha1HexString(byte[] binary, boolean toLowerCase);

    String toSha1Base32String(String text);

    String toSha1Base32String(String text, boolean toLowerCase);

    String toSha1Base32String(byte[] binary);

    String toSha1Base32String(byte[] binary, boolean toLowerCase);

    byte[] readBinary(InputStream in);
}
