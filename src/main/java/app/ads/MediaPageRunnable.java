/*
 * Marks the native ad media page as playing by calling setPlaying(true) each time it runs.
 */
package app.ads;

import com.galvidex.sideline.adlib.activities.NativeAdMediaPage;

public class MediaPageRunnable implements Runnable {
    final NativeAdMediaPage page;

    public MediaPageRunnable(NativeAdMediaPage mediaPage) {
        page = mediaPage;
    }

    @Override
    public void run() {
        page.setPlaying(true);
    }
}
