/*
 * Keeps a URL together with an ordered map of its decoded query parameters, so single fields can
 * be read, set or removed. The map is filled once from the URL's query at construction. Every
 * later change rewrites the whole query from the map, encoding each key and value, so the stored
 * URL follows the map after each successful edit.
 */
package app.url;

import files.LoggerHolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generic url parameter manager.
 *
 *
 */
public class ParamMap {

    private static final String logTag = "a";

    private URL url;
    /**
     * A LinkedHashMap keeps fields in the order they first appeared or were added; setting an
     * existing field replaces its value without moving it.
     */
    private Map<String,String> params;

    /**
     * Creates a new instance of ParamMap with the given url.
     *
     * @param url The url to build from.
     * @throws MalformedURLException
     */
    public ParamMap(String url)
            throws MalformedURLException {

        this(new URL(url));
    }

    /**
     * Creates a new instance of ParamMap with the given URL.
     *
     * @param url The URL to build from.
     */
    public ParamMap(URL url) {
        this.url = url;
        this.initialize();
    }


    /**
     * Set query value for the given field.
     *
     * @param fieldName The name of the field, ex: name.
     * @param fieldValue The value the field is to be set to, ex: John Doe.
     */
    public void setQueryField(String fieldName, String fieldValue) {
        params.put(fieldName, fieldValue);
        // rebuildUrl only logs failures, so if it fails the map holds the new value while getUrl
        // still returns the old URL.
        this.rebuildUrl();
    }

    /**
     * Delete query filed with given name
     *
     * @param fieldName - The name of Filed to be deleted
     */
    public boolean removeQueryField(String fieldName) {
        try {
            if(params.containsKey(fieldName)) {
                params.remove(fieldName);
                this.rebuildUrl();
                return true;
            }
        }catch(Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " deleteQueryField "+ex.getMessage());
        }

        return false;
    }

    /**
     * Get the value associated with the given query field.
     *
     * @param fieldName The name of the field.
     * @return The value associated with the field,
     *          or null if the field does not exist.
     */
    public String getQueryField(String fieldName) {
        // A field present with an empty value returns "", while an absent one returns null.
        if (!this.hasQueryField(fieldName)) {
            return null;
        }
        return params.get(fieldName);
    }

    /**
     * Get the managed url as string.
     *
     * @return The managed url, as string.
     */
    public String getUrl() {
        return this.url.toString();
    }

    /**
     * Check if the managed url has the given query field.
     *
     * @param fieldName The field name.
     * @return True if the field exists, false otherwise.
     */
    public boolean hasQueryField(String fieldName) {
        return ((params != null) && params.containsKey(fieldName));
    }

    /**
     * Rebuild url after modification of a query field.
     */
    private void rebuildUrl() {
        try {

            StringBuilder sb = new StringBuilder();
            Iterator<String> paramKeys = params.keySet().iterator();
            boolean hasElement = paramKeys.hasNext();
            while (hasElement) {
                String paramKey = paramKeys.next();
                // Keys and values are form-encoded as UTF-8, so a space becomes + and & becomes
                // %26.
                sb.append(URLEncoder.encode(paramKey, "UTF-8")).append("=").append(URLEncoder.encode(params.get(paramKey), "UTF-8"));
                hasElement = paramKeys.hasNext();
                if (hasElement) {
                    sb.append("&");
                }
            }

            String protocol = url.getProtocol();
            String host = url.getHost();
            // getPort gives -1 when no port was written, and passing -1 back keeps the URL without
            // an explicit port.
            int port = url.getPort();
            String path = url.getFile();
            // getFile holds the path plus any old query but no fragment; splitting at the first ?
            // keeps only the path. With an empty map the URL ends in a bare "?".
            String newpath = path.split("\\?")[0];
            String file = newpath+"?"+sb.toString();
            url = new URL(protocol, host, port, file);
        }catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " buildUrl "+ex.getMessage());
        }
    }

    /**
     * Initialize the managed instance.
     */
    private void initialize() {
        this.parseParameters();
    }

    /**
     * Extract query parameters from the managed URL.
     */
    private void parseParameters() {
        params = new LinkedHashMap<>();
        String query;
        try {
            query = this.url.getQuery();
            // A URL with no query makes getQuery return null, so split throws; the catch logs it
            // and params stays empty. Otherwise "a=1&&b&k=x=y" yields a→"1", b→"", k→"x=y", since
            // empty segments are skipped and only the first = separates.
            String[] pairs = query.split("&");
            for(String pair : pairs){
                if (pair.isEmpty()) {
                    continue;
                }
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    params.put(URLDecoder.decode(pair, "UTF-8"), "");
                    continue;
                }
                params.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " parseParameters "+ex.getMessage());
        }
    }
}
