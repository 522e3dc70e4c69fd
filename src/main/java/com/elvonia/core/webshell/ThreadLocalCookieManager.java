/*
 * Bridges java.net cookie handling to the WebView's cookie store, so java.net code that uses this
 * handler reads and writes the same cookies as the pages. Both directions lock on the shared
 * WebKit CookieManager instance and do nothing on a thread named "BACKGROUND_THREAD".
 */
package com.elvonia.core.webshell;

import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadLocalCookieManager extends CookieManager {

    private final android.webkit.CookieManager androidCookieManager;

    public ThreadLocalCookieManager() {
        super();

        androidCookieManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        synchronized (androidCookieManager)
        {
            // On a thread named "BACKGROUND_THREAD", an empty map is returned, so those requests
            // carry no cookies.
            if (!Thread.currentThread().getName().equals("BACKGROUND_THREAD")) {

                // Cookies are looked up by host alone, so the URI's scheme, port and path play no
                // part.
                String url = uri.getHost();
                Map<String, List<String>> odhHeader = new HashMap<String, List<String>>();
                String cookieString = androidCookieManager.getCookie(url);

                // When no cookie is stored, the map stays empty and no Cookie header is added.
                if (cookieString != null) {
                    odhHeader.put("Cookie", Collections.singletonList(cookieString));
                }

                return odhHeader;
            }
            else
            {
                return new HashMap<String, List<String>>();
            }
        }
    }

    /**
     * Sets cookies from responseHeaders for the URI.
     *
     * <p>For each "Set-Cookie" header in responseHeaders put the cookie into the WebKit cookie manager.
     */
    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        synchronized (androidCookieManager) {
            if (!Thread.currentThread().getName().equals("BACKGROUND_THREAD")) {
                String url = uri.getHost();

                for (String headerName : responseHeaders.keySet()) {
                    // Header names are matched case-insensitively. Each Set-Cookie value is stored
                    // on its own under the host, and every other header is ignored.
                    if ("Set-Cookie".equalsIgnoreCase(headerName)) {
                        for (String headerValue : responseHeaders.get(headerName)) {
                            androidCookieManager.setCookie(url, headerValue);
                        }
                    }
                }
            }
        }
    }

}
