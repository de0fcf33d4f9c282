/*
 * Implements the Base64 conversions by handing both directions to one shared Apache Commons Codec
 * encoder.
 */
package one.widebox.foggyland.tapestry5.services;

import org.apache.commons.codec.binary.Base64;

public class Base64SupportImpl implements Base64Support {
    /**
     * Built with the default constructor, so encoded output comes out as one line with no line
     * breaks.
     */
    private final Base64 base64 = new Base64();

    @Override
    public String encode(byte[] binary) {
        return base64.encodeToString(binary);
    }

    @Override
    public byte[] decode(String base64String) {
        return base64.decode(base64String);
    }
}
