package app.ads;

import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.vast.VASTView;

/**
 * Although its name suggests playback, this task reports an ad failure with code 0 for the tag and
 * then releases the VAST view.
 */
public class PlayVastAdTask implements Runnable {
    final AdView.VastListener listener;
    final AdView.AdTag adTag;
    final VASTView vastView;
    
    public PlayVastAdTask(AdView.VastListener listener, AdView.AdTag adTag, VASTView vastView) {
        super();
        this.listener = listener;
        this.adTag = adTag;
        this.vastView = vastView;
    }
    
    public void run() {
        AdView.handleAdFailureOf(this.listener.owner, this.adTag, 0);
        this.vastView.release();
    }
}
