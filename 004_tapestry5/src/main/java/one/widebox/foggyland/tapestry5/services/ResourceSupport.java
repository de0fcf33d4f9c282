/*
 * Loads named classpath files from the application's resource folder as a stream, as bytes or as
 * text.
 */
package one.widebox.foggyland.tapestry5.services;

import java.io.InputStream;

public interface ResourceSupport {

    String getResourceFolder();

    InputStream loadResourceAsStream(String name);

    byte[] loadResourceAsByteArray(String name);

    String loadResourceAsText(String name);
}
