package auth;

import app.config.AppConfig;
import app.config.CommonUtils;

/**
 * Signs the app's calls to its server (URLs with auth=true): the URL gets the time "ts" and "mac",
 * CommonUtils.computeHmacSignature of the app key, that time and "METHOD url?...&amp;ts=..."
 * (APPSECRET keyed). The server repeats the computation.
 */
public class AuthUrlBuilder {

    public static String buildUrl(String url, String method) {
        String ts = String.valueOf(CommonUtils.unixTimeSeconds());
        // Uses "&" when the URL already has a query, else "?". For example "/x?a=1" gives
        // "/x?a=1&ts=100".
        String signed = url + (url.contains("?") ? "&" : "?") + "ts=" + ts;
        return signed + "&mac=" + sign(method, signed, ts);
    }

    /**
     * True when hash is the mac buildUrl gives a GET of url (url holding its ts, without the mac).
     */
    public static boolean verify(String hash, String url) {
        String ts = CommonUtils.extractQueryParams(url).get("ts");
        // Always signs as GET. A missing ts or an empty hash gives false before any signing is
        // done.
        return ts != null && hash.length() > 0 && hash.equals(sign("GET", url, ts));
    }

    private static String sign(String method, String url, String ts) {
        // The method is upper-cased, so "get" and "GET" produce the same mac.
        return CommonUtils.computeHmacSignature(AppConfig.getInstance().getConfig("APPKEY"), ts,
                method.toUpperCase() + " " + url);
    }
}
