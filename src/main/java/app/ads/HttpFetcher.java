package app.ads;

import android.util.Pair;

import java.net.URL;
import java.util.List;

/**
 * The host of the ad-server requests and their auth headers, taken from the app's connection
 * manager: getVersion is the host, getUserAgent the API version path.
 */
public class HttpFetcher {
    private final ConnectionManager manager;

    public HttpFetcher(ConnectionManager manager) {
        this.manager = manager;
    }

    public String getVersion() {
        return manager.getClientKey();
    }

    public String getUserAgent() {
        return manager.getClientSecret();
    }

    public List<Pair<String, String>> fetchHeaders(URL url, String method, int authLevel, boolean usesSession) throws Throwable {
        return manager.buildAuthHeaders(url, method, authLevel, 72, usesSession, false);
    }
}
