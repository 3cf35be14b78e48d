// Stand-in for the X5 web view's cookie store (com.tencent.smtt.sdk.CookieManager): cookies are
// kept in memory for the life of the process. setCookie takes one Set-Cookie value: its first
// name=value pair is the cookie, a domain attribute names the host it belongs to.
package com.tencent.smtt.sdk;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class CookieManager {
    private static CookieManager instance;
    private final Map<String, Map<String, String>> cookies = new LinkedHashMap<>();
    private boolean acceptCookie = true;

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public synchronized void setAcceptCookie(boolean accept) {
        acceptCookie = accept;
    }

    public synchronized void setCookie(String url, String value) {
        if (!acceptCookie || value == null) {
            return;
        }
        String[] parts = value.split(";");
        String domain = host(url);
        // Only domain is read; path, expires and max-age are ignored, unlike a real web view's
        // cookie store.
        for (int i = 1; i < parts.length; i++) {
            String attr = parts[i].trim();
            if (attr.toLowerCase().startsWith("domain=")) {
                domain = attr.substring(7).trim();
            }
        }
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        String pair = parts[0].trim();
        int eq = pair.indexOf('=');
        Map<String, String> forDomain = cookies.get(domain);
        if (forDomain == null) {
            forDomain = new LinkedHashMap<>();
            cookies.put(domain, forDomain);
        }
        // a pair without '=' is a cookie with an empty name
        forDomain.put(eq < 0 ? "" : pair.substring(0, eq).trim(), eq < 0 ? pair : pair.substring(eq + 1).trim());
    }

    /** The cookies of the url's host and of the domains above it, as a Cookie header; null if none. */
    public synchronized String getCookie(String url) {
        String host = host(url);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> e : cookies.entrySet()) {
            if (host.equals(e.getKey()) || host.endsWith("." + e.getKey())) {
                for (Map.Entry<String, String> c : e.getValue().entrySet()) {
                    if (sb.length() > 0) {
                        sb.append("; ");
                    }
                    sb.append(c.getKey().isEmpty() ? c.getValue() : c.getKey() + "=" + c.getValue());
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static String host(String url) {
        String host = url.contains("://") ? Uri.parse(url).getHost() : url;
        return host == null ? "" : host.toLowerCase();
    }
}
