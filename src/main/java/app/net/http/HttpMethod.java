package app.net.http;

/**
 * Request methods of a MultipartRequest.
 */
public enum HttpMethod {
    /**
     * The name goes unchanged to setRequestMethod, so constants must be valid HTTP method names.
     */
    POST,
    PUT
}
