/*
 * Base for API requests. It holds a resource path and builds the request URL from the subclass's
 * scheme, the authorizer's client key and secret, and buildParametersJson, which by default
 * returns the path. It also records an owning batch and a batchable flag.
 */
package app.ads;

public abstract class ApiRequest extends AuthorizedRequest {
    protected String path;
    private BatchRequest batch;
    private boolean batchable;

    protected ApiRequest(int requestType, String path) {
        super(requestType);
        this.path = path;
    }

    protected String buildParametersJson() {
        return this.path;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    protected String getUrl() {
        return this.getScheme() + "://" + this.authorizer.getClientKey() + "/" + this.authorizer.getClientSecret() + this.buildParametersJson();
    }

    protected abstract String getScheme();

    public void setBatch(BatchRequest batch) {
        this.batch = batch;
    }

    /**
     * Marks a request that may be sent inside a batch.
     */
    public void setBatch(boolean batchable) {
        this.batchable = batchable;
    }
}
