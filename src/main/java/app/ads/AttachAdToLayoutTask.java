/*
 * Resets the Amazon ad's state for the given tag with code 4, then lays out the supplied AdLayout
 * through the listener's owner.
 */
package app.ads;

import com.amazon.device.ads.AdLayout;
import com.galvidex.adlib.ui.AdView;

public class AttachAdToLayoutTask implements Runnable {
    final AdView.AmazonAdListener listener;
    final AdView.AdTag adTag;
    final AdLayout layout;
    
    public AttachAdToLayoutTask(AdView.AmazonAdListener listener, AdView.AdTag adTag, AdLayout adLayout) {
        super();
        this.listener = listener;
        this.adTag = adTag;
        this.layout = adLayout;
    }
    
    public void run() {
        // The state reset runs before layout, so the owner holds the updated state when the layout
        // is shown.
        AdView.resetAdStateOf(this.listener.owner, this.adTag, 4);
        this.listener.owner.layoutAdView(this.layout);
    }
}
