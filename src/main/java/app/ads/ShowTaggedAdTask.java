package app.ads;

import com.amazon.device.ads.AdLayout;
import com.galvidex.adlib.ui.AdView;

/**
 * Reports an ad failure with code 0 for the tag read from the Amazon AdLayout.
 */
public class ShowTaggedAdTask implements Runnable {
    final AdView.AmazonAdListener listener;
    final AdLayout layout;
    
    public ShowTaggedAdTask(AdView.AmazonAdListener listener, AdLayout adLayout) {
        super();
        this.listener = listener;
        this.layout = adLayout;
    }
    
    public void run() {
    	AdView.handleAdFailureOf(
                this.listener.owner, (AdView.AdTag)this.layout.getTag(), 0);
    }
}
