/*
 * Adds authentication headers to JSON requests. During configure, prepareBody asks the app
 * config's HttpFetcher for headers, using the connection URL, its x-rest-method header, the
 * subclass's auth level and usesSession, and adds each returned pair. The host fetcher also
 * decides whether the connection is secure.
 */
package app.ads;

import android.util.Pair;

import java.util.List;

/**
 * Adds authentication to a request
 */
public abstract class AuthRequest extends JsonRequest {

    public AuthRequest(int requestType, HttpFetcher host) {
        super(requestType);
        this.host = host;
    }

    public AuthRequest(int requestType) {
        // Defaults the host to the HttpFetcher held by the AdManager app config.
        this(requestType, AdManager.getInstance().getAppConfig().getHttpFetcher());
    }

    protected HttpFetcher host;

    @Override
    protected boolean isSecure() {
        // Secure only when the host's version string equals this exact literal; any other value
        // opens a non-secure connection.
        return host.getVersion().equals("gateway.example");
    }

    protected abstract int getAuthLevel();

    @Override
    protected void prepareBody(HttpConnection2 connection) throws Throwable {
        if (logsAuthLevel()) {
            String authLevel;
            switch (getAuthLevel()) {
                case 2:
                    authLevel = "application";
                    break;
                case 4:
                    authLevel = "user";
                    break;
                case 1:
                    authLevel = "none";
                    break;
                default:
                    // Unknown values are logged as a number, e.g. level 6 logs "combined
                    // authorisation level: 6".
                    authLevel = "combined authorisation level: " + getAuthLevel();
            }
            AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " Authorisation Level: " + authLevel);
        }
        // Reads the x-rest-method header that JsonRequest.configure adds before it calls
        // prepareBody, so that order must stay. A null header list adds nothing.
        List<Pair<String, String>> headers = AdManager.getInstance().getAppConfig().getHttpFetcher().fetchHeaders(connection.getUrl(), connection.getHeaderValues("x-rest-method")[0], getAuthLevel(), usesSession());
        if (headers != null) {
            for (Pair<String, String> entry : headers) {
                connection.addHeader(entry.first, entry.second);
            }
        }
    }

    @Override
    public void start() {
        // Unlike Request2.start, this submits without first setting STATE_PENDING.
        RequestService.getInstance().submit(this);
    }

    public boolean logsAuthLevel() {
        return true;
    }
}
