/*
 * Returns the SHA-256 digest of the password's UTF-8 bytes as 64 lowercase hex digits.
 */
package one.widebox.foggyland.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class PasswordHelper {

	public static String sha256Hex(String password) {
		return DigestUtils.sha256Hex(password);
	}
}
