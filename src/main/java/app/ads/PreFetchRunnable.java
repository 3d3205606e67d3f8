/*
 * When run, asks the given AdView for an ad with the PRE_FETCH event.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

public class PreFetchRunnable implements Runnable {
    final AdView adView;

    public PreFetchRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.requestAd(AdView.AdEvent.PRE_FETCH);
    }
}
