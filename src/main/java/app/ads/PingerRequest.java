/*
 * Loader that builds an AiMatch full-screen request. It fills site, area, size and targeting
 * fields from the ad config and from the preference, manager and keyword singletons. The screen
 * size is read once in the constructor and reused for every request.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.galvidex.adlib.ui.AdView;

import java.util.Locale;

public class PingerRequest extends BaseAdLoader {
    
    private Pair<Integer, Integer> screenSize;

    public PingerRequest(Context context, AdNetwork config) {
        super(context, config);
        
        // May be null, in which case createRequest leaves the carrier field unset.
        screenSize = AdUtils.getScreenSize(context);
    }

    @Override
    protected AdRequest4 createRequest() { 
        AiMatchAdRequest request = new AiMatchAdRequest(AdView.AdType.parseAdType(getAd().getAdFormat()), getAd().isVast());
        // Test mode replaces the configured slot id with a fixed test site name.
        request.setSite(AdPreferences.getInstance().isAdTestMode() ? "Pinger_House_Internal_Android_Test_Site" : config.getSlotId());
        // The cast assumes config is an AiMatchAdNetwork. Any other type throws
        // ClassCastException.
        request.setArea(((AiMatchAdNetwork)config).getSlot(AdView.AdType.FULL_SCREEN.getValue()));
        request.setUserAgent(AdPreferences.getInstance().getUserAgent());
        request.setIp(AdManager.getInstance().getIp());
        // VAST ads get the VAST variant of the 320x480 full-screen size string.
        request.setSize(getAd().isVast() ? "320x480_fullscreen_VAST" : "320x480_fullscreen");
        request.setUdid(AdPreferences.getInstance().getGoogleAdvertisingId());
        request.setAdLibVersion("13.5");
        request.setClientOs(Build.VERSION.RELEASE);
        request.setDevice(Build.DEVICE);
        request.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
        request.setGeoCountry(AdManager.getInstance().getCountryIso3());
        if (screenSize != null) {
            // The carrier field carries the screen size pair as first_second. For example, the
            // pair (1080, 1920) gives "1080_1920".
            request.setCarrier(String.valueOf(screenSize.first) + "_" + String.valueOf(screenSize.second));
        }
        request.setIab(AdManager.getInstance().getServerCategoriesJoined());
        request.setKeywords(KeywordManager.getInstance().getKeywordString());
        request.setAdType(config);
        
        return request;
    }
}
