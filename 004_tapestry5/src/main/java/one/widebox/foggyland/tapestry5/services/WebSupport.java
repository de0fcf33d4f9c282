/*
 * Offers page-link building, session access and details of the current HTTP request, such as its
 * URL, the client address, its parameters and its body, through one service.
 */
package one.widebox.foggyland.tapestry5.services;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.tapestry5.Link;

public interface WebSupport {
    <T> Link createPageRenderLink(Class<T> pageClass, Object... context);

    <T> String createPageRenderLinkUrl(Class<T> pageClass, Object... context);

    <T> String createPageRenderLinkUri(Class<T> pageClass, Object... context);

    boolean isHttps();

    boolean hasHttpRequest();

    void invalidateSession();

    String getSessionId();

    Object getSessionAttribute(String name);

    String getRequestURI();

    String getRequestURL();

    String getIpAddress();

    Map<String, String> getRequestParamters();

    /**
     * Throws IOException when the request body cannot be read.
     */
    String getRequestPostBody() throws IOException;

    /**
     * Builds an absolute URL from a path, using the host of the current request.
     */
    URL convertURIToURL(String uri) throws MalformedURLException;
}
