package app.ads;

/**
 * The ids one waterfall entry is fetched with. AdNetworkFactory2 picks the subclass by network
 * type; the site id is the entry's track id.
 */
public class AdSource {
    protected final AdRequest2 request;
    protected String siteId;
    protected boolean testMode;

    public AdSource(AdRequest2 request) {
        this.request = request;
    }

    public void setSiteId(String siteId, boolean testMode) {
        this.siteId = siteId;
        this.testMode = testMode;
    }

    public String getSiteId() {
        return siteId;
    }
}
