package app.ads;

import com.galvidex.adlib.ui.AdView;

/**
 * Stops the video player and turns off refreshing, but only while the owning view is shown. A
 * hidden owner is left untouched.
 */
public class CloseShownAdTask implements Runnable {
    final AdView.InneractiveVideoAd videoAd;
    
    public CloseShownAdTask(AdView.InneractiveVideoAd videoAd) {
        super();
        this.videoAd = videoAd;
    }
    
    public void run() {
        if (this.videoAd.owner.isShown()) {
            this.videoAd.owner.setRefreshing(false);
            this.videoAd.getPlayer().stop();
        }
    }
}
