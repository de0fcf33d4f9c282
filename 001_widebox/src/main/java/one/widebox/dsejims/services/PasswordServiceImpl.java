/*
 * Digests a password into a hex-encoded SHA-256 string by delegating to PasswordHelper.
 */
package one.widebox.dsejims.services;

import one.widebox.foggyland.utils.PasswordHelper;

public class PasswordServiceImpl implements PasswordService {

    @Override
    public String digest(String password) {
        return PasswordHelper.sha256Hex(password);
    }
}
