package app.ads;

/**
 * Holds an ad body and the request that produced it. The tracking and landing URLs stay null until
 * their setters run.
 */
public class AdResponse {
    private String body;
    private BaseRequest request;
    private String trackingUrl;
    private boolean mraid;
    private String landingUrl;


    /**
     * The caller decides mraid. The two-argument constructor passes false.
     */
    public AdResponse(BaseRequest request, String body, boolean mraid) {
        this.request = request;
        this.body = body;
        this.mraid = mraid;
    }

    public AdResponse(BaseRequest request, String body) {
        this(request, body, false);
    }

    public String getBody() {
        return body;
    }

    public BaseRequest getRequest() {
        return request;
    }

    /**
     * Set the tracking url.
     */
    public void setTrackingUrl(String url) {
        trackingUrl = url;

    }

    /**
     * Checks if this ad is mraid ad or not.
     */
    public boolean isMraid() {
        return mraid;
    }

    /**
     * Get the landing url for the ad.
     */
    public String getLandingUrl() {
        return landingUrl;
    }

    /**
     * Set the landing url for the ad.
     */
    public void setLandingUrl(String url) {
        landingUrl = url;
    }

    /**
     * Returns the tracking url.
     */
    public String getTrackingUrl() {
        return trackingUrl;
    }



}
