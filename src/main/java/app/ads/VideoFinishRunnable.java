/*
 * When run, requests a VIDEO_FINISHED ad on the listener's AdView and marks it refreshing first,
 * but only if the view is shown and no video is playing.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

public class VideoFinishRunnable implements Runnable {
    final AdView.AdColonyListener owner;

    public VideoFinishRunnable(AdView.AdColonyListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.adView.isShown() && !owner.adView.isVideoPlaying()) {
            owner.adView.setRefreshing(true);
            owner.adView.requestAd(AdView.AdEvent.VIDEO_FINISHED);
        }
    }
}
