/*
 * Immutable result of a network request holding the status code, body bytes, headers, an optional
 * URL and a cache flag. Its shorter constructors fill in defaults.
 */
package app.ads;

import java.util.Collections;
import java.util.Map;

public class NetworkResponse {
    public final byte[] data;
    public final boolean fromCache;
    public final Map<String, String> headers;
    public final int statusCode;
    public final String url;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean fromCache) {
        // The URL is left null when only status, body, headers and the cache flag are known.
        this(statusCode, null, data, headers, fromCache);
    }

    public NetworkResponse(int statusCode, String url, byte[] data, Map<String, String> headers, boolean fromCache) {
        this.statusCode = statusCode;
        this.data = data;
        this.url = url;
        this.headers = headers;
        this.fromCache = fromCache;
    }

    public NetworkResponse(byte[] data) {
        // A body-only response is treated as status 200, with empty headers and not from cache.
        this(200, null, data, Collections.<String, String>emptyMap(), false);
    }

    public NetworkResponse(byte[] data, String url, Map<String, String> headers) {
        this(200, url, data, headers, false);
    }
}
