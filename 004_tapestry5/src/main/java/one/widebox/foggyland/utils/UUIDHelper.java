package one.widebox.foggyland.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.apache.commons.codec.binary.Base32;

public class UUIDHelper {

	/** 32 hex digits, no dashes. */
	public static String randomUUIDHexString() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The UUID's 16 bytes in base32 without padding: 26 characters, safe in URLs. */
	public static String randomUUIDBase32String() {
		UUID uuid = UUID.randomUUID();
		byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits()).array();
		return new Base32().encodeAsString(bytes).replace("=", "");
	}
}
