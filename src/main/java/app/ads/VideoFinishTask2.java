package app.ads;

import com.galvidex.adlib.ui.AdView;

/**
 * Requests a new ad with the VIDEO_FINISHED event, but only when the owner is shown and no video
 * is currently playing.
 */
public class VideoFinishTask2 implements Runnable {
    final AdView.InneractiveVideoAd videoAd;
    
    public VideoFinishTask2(AdView.InneractiveVideoAd videoAd) {
        super();
        this.videoAd = videoAd;
    }
    
    public void run() {
        if (this.videoAd.owner.isShown() && !this.videoAd.owner.isVideoPlaying()) {
            this.videoAd.owner.requestAd(AdView.AdEvent.VIDEO_FINISHED);
        }
    }
}
