/*
 * Gates the image-downloading native task on URL checks: every URI built from the ad, plus the
 * ad-choices URL when it is non-empty, must pass config.isAllowed before super.load starts any
 * download.
 */
package app.ads;

import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.Semaphore;

/**
 * Downloads native ad data checking for blocked urls first
 */
public class ActionLinkTask extends NativeImageTask {
    public ActionLinkTask(AdConfig config, AdRequest2 adNetwork, NativeAd adData, Semaphore semaphore) {
        super(config, adNetwork, adData, semaphore);
    }

    @Override
    public AdLoader2 load() {
        for (Uri uri : imageUris) {
            if (!config.isAllowed(uri)) {
                // A null result makes the waterfall skip its wait and try the next response.
                return null;
            }
        }

        if (!TextUtils.isEmpty(adData.getAdChoicesUrl()) && !config.isAllowed(Uri.parse(adData.getAdChoicesUrl()))) {
            return null;
        }

        return super.load();
    }
}
