/*
 * Builds a request in prepare from location, site id, advertising ID, IP, country, gender, age,
 * location and zip code. AdRequestHandler submits it from createRequest. Unlike the other handlers
 * here, it calls no buildUrl.
 */
package app.ads;

public class VideoRewardAdRequest extends AdRequestHandler<NativeAd>
{
    private AppLiftNativeAdRequest request;
    
    @Override
    protected AdRequest4 createRequest() {
        return this.request;
    }
    
    @Override
    public void prepare(final AdConfig adConfig, final AdPreferences adPreferences, final AdRequest2 adRequest2, final AdSource adSource) {
        this.request = new AppLiftNativeAdRequest(adConfig.getLocation(), adSource.getSiteId());
        this.request.setAdvertiserId(AdPreferences.getInstance().getGoogleAdvertisingId());
        String ip;
        // Uses the fixed IP from the preferences when isUseIp is set, otherwise the client IP from
        // the connection parameters.
        if (adPreferences.isUseIp()) {
            ip = adPreferences.getIp();
        }
        else {
            ip = adPreferences.getConnectParams().getClientIp();
        }
        this.request.setIp(ip);
        String iso2;
        // Uses the chosen country's getCountryCode when isUseCountry is set, otherwise the ISO2
        // code, where ServerAdRequest sends ISO3 codes.
        if (adPreferences.isUseCountry()) {
            iso2 = adPreferences.getCountry().getCountryCode();
        }
        else {
            iso2 = adPreferences.getCountryCodeIso2();
        }
        this.request.setCountry(iso2);
        // -1 marks gender or age as unset, and then the field is not set on the request.
        if (adConfig.getDemographics().getGender() != -1) {
            this.request.setGender(adConfig.getDemographics().getGender());
        }
        if (adConfig.getDemographics().getAge() != -1) {
            this.request.setAge(adConfig.getDemographics().getAge());
        }
        this.request.setLocation(AdManager.getInstance().getLocation());
        this.request.setGeoZipCode(adConfig.getDemographics().getZipCode());
    }
}
