package app.ads;

public abstract class ApiRequest extends AuthorizedRequest {
    protected String path;
    private BatchRequest batch;

    protected ApiRequest(int requestType, String path) {
        super(requestType);
        this.path = path;
    }

    protected String buildParametersJson() {
        return this.path;
    }

    @Override
    protected String buildUrl() {
        return this.getScheme() + "://" + this.authorizer.getClientKey() + "/" + this.authorizer.getClientSecret() + this.buildParametersJson();
    }

    protected abstract String getScheme();

    public void setBatch(BatchRequest batch) {
        this.batch = batch;
    }
}
