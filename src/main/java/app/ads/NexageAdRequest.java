/*
 * Builds one network's native ad request in prepare and hands it back through createRequest.
 * AdRequestHandler then submits it.
 */
package app.ads;

public class NexageAdRequest extends AdRequestHandler<NativeAd>
{
    private NexageAdRequest2 request;
    
    @Override
    protected AdRequest4 createRequest() {
        return this.request;
    }
    
    @Override
    public void prepare(final AdConfig adConfig, final AdPreferences adPreferences, final AdRequest2 adRequest2, final AdSource adSource) {
        // adSource must be a VastAdSource or the cast throws; the last argument is true when the
        // network type is the one NativeAdRequestFactory maps to this class.
        this.request = new NexageAdRequest2(adSource.getSiteId(), adPreferences.getUserAgent(), AdManager.getInstance().getIp(), ((VastAdSource)adSource).getVastSlotId(), adRequest2.getNetworkType() == AdNetworkType.VASTNexage);
        // These lines read the AdPreferences singleton, not the adPreferences argument used for
        // the user agent above.
        this.request.setDeviceId(AdPreferences.getInstance().getGoogleAdvertisingId());
        this.request.setClickTrackers(AdManager.getInstance().getClickTrackers());
        this.request.setTrackingEnabled(AdPreferences.getInstance().isLimitAdTrackingEnabled());
        this.request.setTestMode(AdPreferences.getInstance().isAdTestMode());
        this.request.setCountry(AdManager.getInstance().getCountryIso3());
        this.request.setVersion("13.5");
    }
}
