package one.widebox.foggyland.tapestry5.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.tapestry5.Link;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.PageRenderLinkSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;

public class WebSupportImpl implements WebSupport {
    /**
     * Injected by Tapestry IoC: Request is Tapestry's request wrapper, and RequestGlobals exposes
     * the underlying servlet request.
     */
    @Inject
    private PageRenderLinkSource linkSource;
    @Inject
    private Request request;
    @Inject
    private RequestGlobals requestGlobals;

    private HttpSession getHttpSession() {
        // Passing true creates a session when none exists, so reading the session id or an
        // attribute can start a new session.
        return requestGlobals.getHTTPServletRequest().getSession(true);
    }

    @Override
    public <T> Link createPageRenderLink(Class<T> pageClass, Object... context) {
        return linkSource.createPageRenderLinkWithContext(pageClass, context);
    }


    @Override
    public <T> String createPageRenderLinkUrl(Class<T> pageClass, Object... context) {
        String url = createPageRenderLink(pageClass, context).toAbsoluteURI();
        return isHttps() ? url.replaceAll("http://", "https://").replaceAll(":80", "") : url;
    }

    @Override
    public <T> String createPageRenderLinkUri(Class<T> pageClass, Object... context) {
        return createPageRenderLink(pageClass, context).toURI();
    }

    @Override
    public boolean isHttps() {
        String proto = requestGlobals.getHTTPServletRequest().getHeader("x-forwarded-proto");
        return "https".equalsIgnoreCase(proto);
    }

    @Override
    public boolean hasHttpRequest() {
        if (requestGlobals.getHTTPServletRequest() != null)
            return true;
        return false;
    }

    @Override
    public void invalidateSession() {
        // Asking with true creates a session first if none exists, so there is a session to
        // invalidate.
        request.getSession(true).invalidate();
    }

    @Override
    public String getSessionId() {
        return getHttpSession().getId();
    }

    @Override
    public Object getSessionAttribute(String name) {
        return getHttpSession().getAttribute(name);
    }

    @Override
    public String getRequestURI() {
        HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        // Returns the path plus the query: /app/list with the query page=2 gives /app/list?page=2,
        // and without a query only the path comes back.
        return req.getRequestURI() + getQueryString();
    }

    @Override
    public String getRequestURL() {
        HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        String url = req.getRequestURL().append(getQueryString()).toString();
        // Unlike page links, the port is left in place here.
        return isHttps() ? url.replaceAll("http://", "https://") : url;
    }

    private String getQueryString() {
        HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        String queryString = req.getQueryString();
        return queryString == null ? "" : "?" + queryString;
    }

    @Override
    public String getIpAddress() {
        HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        String ip = req.getHeader("X-Forwarded-For");
        // The forwarded header is returned as sent and may list several addresses separated by
        // commas. Without the header, the socket's remote address is used.
        return ip == null ? req.getRemoteAddr() : ip;
    }

    @Override
    public Map<String, String> getRequestParamters() {
        Map<String, String> map = new HashMap<>();
        List<String> names = request.getParameterNames();
        // Each name maps to the single value getParameter returns, so a repeated parameter keeps
        // only one value.
        for (String name : names) {
            String value = request.getParameter(name);
            map.put(name, value);
        }
        return map;
    }

    @Override
    public String getRequestPostBody() throws IOException {
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = requestGlobals.getHTTPServletRequest().getReader();
        String s;
        // readLine strips line endings, so a body with the two lines a and b comes back as ab.
        while ((s = reader.readLine()) != null) {
            buffer.append(s);
        }
        return buffer.toString();
    }

    @Override
    public URL convertURIToURL(String uri) throws MalformedURLException {
        StringBuffer url = new StringBuffer();
        HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        String scheme = req.getScheme();
        int port = req.getServerPort();
        if (port < 0) port = 80;
        url.append(scheme);
        url.append("://");
        url.append(req.getServerName());
        if (scheme.equals("http") && port != 80)
            url.append(':').append(port);
        else if (scheme.equals("https") && port != 443)
            url.append(':').append(port);

        // The uri is appended unchanged, so it should begin with a slash.
        url.append(uri);
        return new URL(url.toString());
    }
}
