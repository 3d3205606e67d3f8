/*
 * Loader that overrides BaseAdLoader.createRequest to build a full-screen Nexage request. It draws
 * on the network config, the AdPreferences and AdManager singletons and a fixed library version
 * string.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import com.galvidex.adlib.ui.AdView;

public class NexageRequest extends BaseAdLoader {

    public NexageRequest(Context context, AdNetwork config) {
        super(context, config);
    }

    @Override
    protected AdRequest4 createRequest() {

        NexageAdRequest2 request = new NexageAdRequest2(
            config.getSlotId(),
            AdPreferences.getInstance().getUserAgent(),
            AdManager.getInstance().getIp(),
            ((NexageAdNetwork)config).getSlot(AdView.AdType.FULL_SCREEN.getValue()),
            config.isVast());

        // Device and tracking fields are set after construction, from the same preference
        // singleton that supplies the user agent.
        request.setDeviceId(AdPreferences.getInstance().getGoogleAdvertisingId());
        request.setClickTrackers(AdManager.getInstance().getClickTrackers());
        request.setTrackingEnabled(AdPreferences.getInstance().isLimitAdTrackingEnabled());
        request.setTestMode(AdPreferences.getInstance().isAdTestMode());
        request.setCountry(AdManager.getInstance().getCountryIso3());
        request.setVersion("13.5");
        Log.e("NEXAGE FSA", "NEXAGE FSA: ad request created");

        return request;
    }
}
