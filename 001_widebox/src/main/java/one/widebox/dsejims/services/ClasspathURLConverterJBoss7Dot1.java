package one.widebox.dsejims.services;

import java.io.File;
import java.net.URL;

import org.apache.tapestry5.ioc.services.ClasspathURLConverter;

// JBoss 7.1 hands out vfs: URLs whose content is an org.jboss.vfs.VirtualFile (reached by reflection);
// every other URL (Jetty's file: and jar:) is left as it is.
public class ClasspathURLConverterJBoss7Dot1 implements ClasspathURLConverter {

    @Override
    public URL convert(URL url) {
        if (!url.getProtocol().startsWith("vfs")) {
            return url;
        }
        try {
            Object virtualFile = url.openConnection().getContent();
            File physicalFile = (File) virtualFile.getClass().getMethod("getPhysicalFile").invoke(virtualFile);
            return physicalFile.toURI().toURL();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
