/*
 * Builds an ad-server request in prepare from slot, site, device, locale, demographics, country,
 * carrier, IP, categories and keywords, then builds its URL. When a reply is a non-error Pair,
 * handleMessage2 submits a follow-up request built from the pair's string and JSON and returns
 * without releasing the semaphore. Any other reply goes to AdRequestHandler, which stores it and
 * releases the semaphore.
 */
package app.ads;

import android.os.Build;
import android.os.Message;
import android.util.Pair;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class ServerAdRequest extends AdRequestHandler<NativeAd>
{
    private InaNativeAdRequest request;
    
    @Override
    protected AdRequest4 createRequest() {
        return this.request;
    }
    
    @Override
    public void handleMessage2(final Request2 request2, final Message message) {
        // Example: a first reply Pair(url, json) starts a second request, and that request's
        // non-Pair result then reaches the base class.
        if (!MessageLabels.isError(message) && message.obj instanceof Pair) {
            final Pair pair = (Pair)message.obj;
            new InaNativeAdRequest((String)pair.first, (JSONObject)pair.second).submitTo(this);
            return;
        }
        super.handleMessage2(request2, message);
    }
    
    @Override
    public void prepare(final AdConfig adConfig, final AdPreferences adPreferences, final AdRequest2 adRequest2, final AdSource adSource) {
        // A new Random is made on each prepare; its int, which may be negative, becomes the view
        // id's decimal string.
        final Random random = new Random();
        // The carrier is set only when this is non-null, as first + "_" + second.
        final Pair location = AdUtils.getCarrierInfo(adConfig.getLocation());
        this.request = new InaNativeAdRequest();
        // adSource must be a SlotAdSource, or the cast throws.
        this.request.setArea(((SlotAdSource)adSource).getSlotId());
        this.request.setSite(adSource.getSiteId());
        this.request.setClientOs(Build.VERSION.RELEASE);
        this.request.setLanguage(Locale.getDefault().getLanguage());
        this.request.setDevice(Build.DEVICE);
        // -1 means age or gender is unset, and then that field is not set on the request.
        if (adConfig.getDemographics().getAge() != -1) {
            this.request.setAge(adConfig.getDemographics().getAge());
        }
        if (adConfig.getDemographics().getGender() != -1) {
            this.request.setGender(adConfig.getDemographics().getGender());
        }
        this.request.setLocation(AdManager.getInstance().getLocation());
        this.request.setGeoZipCode(adConfig.getDemographics().getZipCode());
        String countryCodeIso3;
        // Uses the user-chosen country's three-letter code when isUseCountry is set, otherwise the
        // stored ISO3 code.
        if (adPreferences.isUseCountry()) {
            countryCodeIso3 = adPreferences.getCountry().getCountryCode3();
        }
        else {
            countryCodeIso3 = adPreferences.getCountryCodeIso3();
        }
        this.request.setGeoCountry(countryCodeIso3);
        this.request.setUserAgent(adPreferences.getUserAgent());
        if (location != null) {
            this.request.setCarrier(location.first + "_" + location.second);
        }
        this.request.setUdid(adPreferences.getGoogleAdvertisingId());
        this.request.setAdLibVersion("13.5");
        this.request.setViewId(String.valueOf(random.nextInt()));
        this.request.setIp(AdManager.getInstance().getIp());
        this.request.setIab(AdManager.getInstance().getServerCategoriesJoined());
        this.request.setKeywords(KeywordManager.getInstance().getKeywordString());
        this.request.buildUrl();
    }
}
