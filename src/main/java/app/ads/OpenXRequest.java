/*
 * Loader that builds a full-screen OpenX request. It reads the network type from
 * ConnectivityManager and takes the device, app and location fields from AdPreferences and
 * AdManager.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class OpenXRequest extends BaseAdLoader {

    public OpenXRequest(Context context, AdNetwork config) {
        super(context, config);
    }

    @Override
    protected AdRequest4 createRequest() {

        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the default stays wifi, so an offline device is reported as wifi.
        // Every non-wifi type, mobile or ethernet alike, is reported as carrier.
        String type = "wifi";
        if (netInfo != null) {
            type = netInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "carrier";
        }

        OpenXRequest2 request = new OpenXRequest2(2053, config.getSlotId("fullscreen"));
        request.setDemoMode(AdPreferences.getInstance().isAdTestMode());
        request.setAdvertisingId(AdPreferences.getInstance().getGoogleAdvertisingId());
        request.setAdTrackingDisabled(AdPreferences.getInstance().isLimitAdTrackingEnabled());
        request.setAppName(AdUtils.getAppName(this.context));
        request.setAppBundle(this.context.getPackageName());
        request.setApiFramework("3,5");
        // This loader uses getCountryIso2, while the Nexage and Pinger loaders use getCountryIso3.
        request.setCountry(AdManager.getInstance().getCountryIso2());
        request.setIp(AdManager.getInstance().getIp());
        request.setNetwork(type);
        Log.e("OPENX FSA", "OPENX FSA: ad request created");

        return request;
    }
}
