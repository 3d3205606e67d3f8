package app.ads;

import com.galvidex.adlib.ui.AdView;

/**
 * Resets the Google ad's state for the tag with code 4, then lays out the listener's ad view.
 */
public class ReplaceAdTask implements Runnable {
    final AdView.GoogleAdListener listener;
    final AdView.AdTag adTag;
    
    public ReplaceAdTask(AdView.GoogleAdListener listener, AdView.AdTag adTag) {
        super();
        this.listener = listener;
        this.adTag = adTag;
    }
    
    public void run() {
        AdView.resetAdStateOf(this.listener.owner, this.adTag, 4);
        this.listener.owner.layoutAdView(this.listener.adView);
    }
}
