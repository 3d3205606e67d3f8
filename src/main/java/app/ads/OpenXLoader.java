/*
 * Builds an OpenX native request for the source's site id and network type. It sets demo mode, the
 * advertising id, the tracking flag, an app name built as the user agent, the package name,
 * country, IP, age, gender, location and connection type. createRequest returns the request made
 * in prepare.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OpenXLoader extends AdRequestHandler<NativeAd> {

    private OpenXNativeAdRequest request;

    @Override
    public void prepare(AdConfig context, AdPreferences config, AdRequest2 adRequest, AdSource source) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A WIFI network maps to wifi and any other active network to carrier; with no active
        // network the value is also wifi.
        String connectionType = (activeNetwork != null)
                ? (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                ? "wifi"
                : "carrier")
                : "wifi";

        request = new OpenXNativeAdRequest(source.getSiteId(), adRequest.getNetworkType());
        request.setDemoMode(AdPreferences.getInstance().isAdTestMode());
        request.setAdvertisingId(AdPreferences.getInstance().getGoogleAdvertisingId());
        request.setAdTrackingDisabled(AdPreferences.getInstance().isLimitAdTrackingEnabled());
        // The app name field receives the user agent string built from the context.
        request.setAppName(AdUtils.buildUserAgent(context.getContext()));
        request.setAppBundle(context.getContext().getPackageName());
        request.setCountry(AdManager.getInstance().getCountryIso2());
        request.setIp(AdManager.getInstance().getIp());
        request.setAge(context.getAccount().getAge());
        request.setGender(context.getAccount().getGender());
        request.setLocation(AdManager.getInstance().getLocation());
        request.setNetwork(connectionType);
    }

    @Override
    protected AdRequest4 createRequest() {
        return request;
    }
}
