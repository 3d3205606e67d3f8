/*
 * Builds a request in prepare from ad type, carrier, site and slot ids, user agent, IP,
 * advertising ID, size, device, language, country, categories and keywords, then builds its URL.
 * AdRequestHandler submits it from createRequest.
 */
package app.ads;

import android.os.Build;
import android.util.Pair;

import com.galvidex.adlib.ui.AdView;

import java.util.Locale;

public class VastNativeAdRequest extends AdRequestHandler<NativeAd>
{
    private AiMatchAdRequest request;
    
    @Override
    protected AdRequest4 createRequest() {
        return this.request;
    }
    
    @Override
    public void prepare(final AdConfig adConfig, final AdPreferences adPreferences, final AdRequest2 adRequest2, final AdSource adSource) {
        final Pair location = AdUtils.getCarrierInfo(adConfig.getLocation());
        // True when the network type is the one NativeAdRequestFactory maps to this class.
        final boolean b = adRequest2.getNetworkType() == AdNetworkType.VASTAiMatch;
        final AdView.AdType adType = adRequest2.getTargeting().getAdType();
        this.request = new AiMatchAdRequest(adType, b);
        if (location != null) {
            this.request.setCarrier(location.first + "_" + location.second);
        }
        this.request.setSite(adSource.getSiteId());
        // adSource must be a SlotAdSource, or the cast throws.
        this.request.setArea(((SlotAdSource)adSource).getSlotId());
        this.request.setUserAgent(adPreferences.getUserAgent());
        this.request.setIp(AdManager.getInstance().getIp());
        this.request.setUdid(AdPreferences.getInstance().getGoogleAdvertisingId());
        this.request.setAdLibVersion("13.5");
        String size;
        // FULL_SCREEN gets the 320x480 full-screen size string; RECT and every other type get the
        // 300x250 one.
        if (adType == AdView.AdType.FULL_SCREEN) {
            size = "320x480_fullscreen_VAST";
        }
        else {
            size = "300x250_LREC_VAST";
        }
        this.request.setSize(size);
        this.request.setClientOs(Build.VERSION.RELEASE);
        this.request.setDevice(Build.DEVICE);
        // Upper-cased with the default locale, so "en" is sent as "EN".
        this.request.setLanguage(Locale.getDefault().getLanguage().toUpperCase(Locale.getDefault()));
        // Country comes from AdManager here, not from the preferences as in ServerAdRequest.
        this.request.setGeoCountry(AdManager.getInstance().getCountryIso3());
        this.request.setIab(AdManager.getInstance().getServerCategoriesJoined());
        this.request.setKeywords(KeywordManager.getInstance().getKeywordString());
        this.request.buildUrl();
    }
}
