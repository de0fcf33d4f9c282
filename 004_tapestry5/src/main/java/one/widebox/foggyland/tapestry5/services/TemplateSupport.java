/*
 * Merges a Velocity template string with a context into output text.
 */
package one.widebox.foggyland.tapestry5.services;

import org.apache.velocity.VelocityContext;

public interface TemplateSupport {
    String merge(String template, VelocityContext context);
}
