package app.ads;

/**
 * Base class for requests targeting a path on the configured host
 */
public abstract class PathRequest extends AuthRequest {

    protected String path;

    protected PathRequest(int requestType, String path) {
        super(requestType);
        this.path = path;
    }

    /** Returns the request path */
    protected String getPath() {
        return path;
    }

    @Override
    protected String getUrl() {
        // Gives scheme + "://" + version + "/" + userAgent + path, so the path needs its own
        // leading separator if one is wanted.
        return getScheme() + "://" + host.getVersion() + "/" + host.getUserAgent() + getPath();
    }

    /** Returns the scheme used for this request (eg. http, https, etc ) */
    protected abstract String getScheme();
}
