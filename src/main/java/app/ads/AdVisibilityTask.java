/*
 * Lays out the Inneractive ad view when loaded is true, and otherwise reports an ad failure with
 * code 2 for the view's tag.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

public class AdVisibilityTask implements Runnable {
    final AdView.InneractiveJsBridge bridge;
    final boolean loaded;
    
    public AdVisibilityTask(AdView.InneractiveJsBridge bridge, boolean loaded) {
        super();
        this.bridge = bridge;
        this.loaded = loaded;
    }
    
    public void run() {
        if (this.loaded) {
            this.bridge.owner.layoutAdView(this.bridge.adView);
            return;
        }
        AdView.handleAdFailureOf(this.bridge.owner,
        		(AdView.AdTag)this.bridge.adView.getTag(), 2);
    }
}
