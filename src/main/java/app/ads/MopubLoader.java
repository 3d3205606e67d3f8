/*
 * Builds a MoPub native ad request from the source's site id and an IP, plus the account's age,
 * gender and postal code, the advertising id, the tracking preference, location, keywords, device
 * and carrier data. createRequest returns the request that prepare stored.
 */
package app.ads;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

public class MopubLoader extends AdRequestHandler<NativeAd> {
    public MoPubNativeAdRequest request;

    @Override
    public void prepare(AdConfig context, AdPreferences config, AdRequest2 adRequest, AdSource source) {
        String countryName = AdUtils.getCountryName(context.getContext());
        Pair<Integer, Integer> mncMcc = AdUtils.getCarrierInfo(context.getContext());

        request = new MoPubNativeAdRequest(
                source.getSiteId(),
                config.isUseIp() ? config.getIp() : config.getConnectParams().getClientIp());

        // -1 means unknown, and such age or gender values are not passed on.
        if (context.getAccount().getAge() != -1) {
            request.setAge(context.getAccount().getAge());
        }
        if (context.getAccount().getGender() != -1) {
            request.setGender(context.getAccount().getGender());
        }
        request.setIdfa(config.getGoogleAdvertisingId());
        request.setDoNotTrack(config.isLimitAdTrackingEnabled());
        request.setLocation(AdManager.getInstance().getLocation());
        request.setPostalCode(context.getAccount().getPostalCode());
        request.setCountryName(AdUtils.getCountryCode(context.getContext()));
        request.setQuery(KeywordManager.getInstance().getKeywordString());

        request.setDevice(Build.MANUFACTURER, Build.MODEL);
        // Runs after the country-code call, so when a name is found it is the last value given to
        // setCountryName.
        if (!TextUtils.isEmpty(countryName)) {
            request.setCountryName(countryName);
        }

        if (mncMcc != null) {
            request.setMncMcc(mncMcc);
        }
    }


    @Override
    protected AdRequest4 createRequest() {
        return request;
    }
}
