/*
 * Narrows the URL gate to URIs whose scheme is in the configured allowed-scheme list, and only
 * those must pass isAllowed here. It then defers to ActionLinkTask.load, which checks every URI
 * and the ad-choices URL again before downloading.
 */
package app.ads;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Downloads native ad data checking for allowed schemes first
 */
public class AiMatchActionTask extends ActionLinkTask {
    public AiMatchActionTask(AdConfig config, AdRequest2 adNetwork, NativeAd adData, Semaphore semaphore) {
        super(config, adNetwork, adData, semaphore);
    }

    @Override
    public AdLoader2 load() {
        List<String> scheme = config.getAllowedSchemes();

        Assertions.check(BuildFlags.debug && scheme != null && scheme.size() > 0, "Action link scheme list is empty");

        for (Uri uri : imageUris) {
            if (scheme.contains(uri.getScheme())) {
                if (!config.isAllowed(uri)) {
                    return null;
                }
            }
        }

        return super.load();
    }
}
