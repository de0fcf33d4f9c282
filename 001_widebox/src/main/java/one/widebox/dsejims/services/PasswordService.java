/*
 * Contract for turning a plain-text password into a digest string.
 */
package one.widebox.dsejims.services;

public interface PasswordService {
    String digest(String password);
}
