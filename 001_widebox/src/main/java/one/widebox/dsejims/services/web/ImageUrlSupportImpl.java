/*
 * Builds a render-link URL for the Images page, carrying an image file path as its page context; a
 * blank path gives an empty string instead of a link.
 */
package one.widebox.dsejims.services.web;

import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.pages.Images;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.ioc.annotations.Inject;

public class ImageUrlSupportImpl implements ImageUrlSupport
{

    @Inject
    private WebSupport webSupport;

    @Override
    public String createUrl(String filepath)
    {
        if (StringHelper.isBlank(filepath)) return "";
        // Each path segment becomes one context value, so "a/b.jpg" gives ["a", "b.jpg"].
        Object[] context = filepath.split("/");
        return webSupport.createPageRenderLinkUrl(Images.class, context);
    }
}
