package app.ads;

import com.galvidex.adlib.ui.AdView;

/**
 * Reports an ad failure with code 0 for the given tag and then destroys the video ad, in that
 * order.
 */
public class FinishAdTask implements Runnable {
    final AdView.InneractiveVideoAd videoAd;
    final AdView.AdTag adTag;
    
    public FinishAdTask(AdView.InneractiveVideoAd videoAd, AdView.AdTag adTag) {
        super();
        this.videoAd = videoAd;
        this.adTag = adTag;
    }
    
    public void run() {
        AdView.handleAdFailureOf(this.videoAd.owner, this.adTag, 0);
        this.videoAd.destroy();
    }
}
