/*
 * Hashes input with MD5 or SHA-1 and formats the digest as hex or Base32. String overloads turn
 * text into bytes with the platform default charset, and overloads without a case flag pass false.
 * Every call ends in one of the three byte-array formatters; the SHA-1 ones share the private sha1
 * helper and the MD5 one builds its digest directly. Checked failures are rethrown as
 * RuntimeException, so callers need no try blocks.
 */
package one.widebox.foggyland.tapestry5.services;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

public class BinarySupportImpl implements BinarySupport {
    /**
     * Shared by every Base32 call. A 20-byte SHA-1 digest is 160 bits, which fills exactly 32
     * Base32 characters, so no '=' padding appears.
     */
    private final Base32 base32 = new Base32();

    @Override
    public String toMd5HexString(String text) {
        return toMd5HexString(text.getBytes());
    }

    @Override
    public String toMd5HexString(String text, boolean toLowerCase) {
        return toMd5HexString(text.getBytes(), toLowerCase);
    }

    @Override
    public String toMd5HexString(byte[] binary) {
        return toMd5HexString(binary, false);
    }

    @Override
    public String toMd5HexString(byte[] binary, boolean toLowerCase) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(binary);
            String hex = Hex.encodeHexString(md.digest());
            // Hex.encodeHexString yields lowercase digits, so true keeps them and false, the
            // default, uppercases them; a 16-byte MD5 digest becomes 32 characters either way.
            return toLowerCase ? hex : hex.toUpperCase();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toSha1HexString(String text) {
        return toSha1HexString(text.getBytes());
    }

    @Override
    public String toSha1HexString(String text, boolean toLowerCase) {
        return toSha1HexString(text.getBytes(), toLowerCase);
    }

    @Override
    public String toSha1HexString(byte[] binary) {
        return toSha1HexString(binary, false);
    }

    @Override
    public String toSha1HexString(byte[] binary, boolean toLowerCase) {
        String result = Hex.encodeHexString(sha1(binary));
        return toLowerCase ? result : result.toUpperCase();
    }

    @Override
    public String toSha1Base32String(String text) {
        return toSha1Base32String(text.getBytes());
    }

    @Override
    public String toSha1Base32String(String text, boolean toLowerCase) {
        return toSha1Base32String(text.getBytes(), toLowerCase);
    }

    @Override
    public String toSha1Base32String(byte[] binary) {
        return toSha1Base32String(binary, false);
    }

    @Override
    public String toSha1Base32String(byte[] binary, boolean toLowerCase) {
        String result = base32.encodeToString(sha1(binary));
        // This is the reverse of the hex methods: Base32 output is already uppercase, so only true
        // changes it.
        return toLowerCase ? result.toLowerCase() : result;
    }

    private byte[] sha1(byte[] binary) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(binary);
            return md.digest();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] readBinary(InputStream in) {
        try {
            // Reads until end of stream. The stream is not closed here, so closing it stays with
            // the caller.
            return IOUtils.toByteArray(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
