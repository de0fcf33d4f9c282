/*
 * Loads files stored under the services.resources subpackage of the Tapestry application package.
 * getResourceFolder turns that package name into a slash path. loadResourceAsStream resolves a
 * name against that path through the class loader. The byte and text loaders copy that stream
 * fully into memory and rethrow I/O errors unchecked.
 */
package one.widebox.foggyland.tapestry5.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.ApplicationGlobals;

public class ResourceSupportImpl implements ResourceSupport {
    private static final String RESOURCE_SUB_PACKAGE = ".services.resources";
    @Inject
    private ApplicationGlobals applicationGlobals;

    @Override
    public String getResourceFolder() {
        String pkg = applicationGlobals.getServletContext().getInitParameter("tapestry.app-package")
                + RESOURCE_SUB_PACKAGE;
        // The regex must escape the dot, or every character would be replaced. With the init
        // parameter a.b the result is a/b/services/resources, which has no leading slash, as
        // ClassLoader lookups expect.
        return pkg.replaceAll("\\.", "/");
    }

    @Override
    public InputStream loadResourceAsStream(String name) {
        return getClass().getClassLoader().getResourceAsStream(getResourceFolder() + "/" + name);
    }

    @Override
    public byte[] loadResourceAsByteArray(String name) {
        InputStream in = loadResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOUtils.copy(in, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    @Override
    public String loadResourceAsText(String name) {
        InputStream inputStream = loadResourceAsStream(name);
        StringWriter writer = new StringWriter();
        try {
            // The text is decoded with the platform default charset.
            IOUtils.copy(inputStream, writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }
}
