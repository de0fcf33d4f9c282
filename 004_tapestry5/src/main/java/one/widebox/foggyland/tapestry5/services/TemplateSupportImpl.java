package one.widebox.foggyland.tapestry5.services;

import java.io.StringWriter;

import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.JdkLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class TemplateSupportImpl implements TemplateSupport {
    private static final String ENCODING = "UTF-8";
    private final VelocityEngine engine = new VelocityEngine();
    private final String folder;

    // templates live in the classpath folder of the application's resources, as ResourceSupport reads them
    // (<app package>/services/resources/); the symbol is set by TapestryFilter and by PageTester alike
    public TemplateSupportImpl(@Symbol("tapestry.app-package") String appPackage) {
        folder = appPackage.replace('.', '/') + "/services/resources/";
        engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        engine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        // log through java.util.logging, not into a velocity.log file in the working folder
        engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, JdkLogChute.class.getName());
        engine.init();
    }

    @Override
    public String merge(String template, VelocityContext context) {
        StringWriter writer = new StringWriter();
        engine.getTemplate(folder + template, ENCODING).merge(context, writer);
        return writer.toString();
    }
}
