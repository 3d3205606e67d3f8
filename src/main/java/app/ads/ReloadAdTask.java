package app.ads;

import com.galvidex.adlib.ui.AdView;

/**
 * Reports an ad failure with code 0 for the Google ad view's tag, then calls getAdType on the
 * owner and discards the result.
 */
public class ReloadAdTask implements Runnable {
    final AdView.GoogleAdListener listener;
    
    public ReloadAdTask(AdView.GoogleAdListener listener) {
        super();
        this.listener = listener;
    }
    
    public void run() {
        AdView.handleAdFailureOf(this.listener.owner,
        		(AdView.AdTag)this.listener.adView.getTag(), 0);
        this.listener.owner.getAdType();
    }
}
