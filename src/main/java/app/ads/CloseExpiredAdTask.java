/*
 * Asks the Amazon listener's owner to request a new ad with the CLOSE_EXP_AD event.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

public class CloseExpiredAdTask implements Runnable {
    final AdView.AmazonAdListener listener;
    
    public CloseExpiredAdTask(AdView.AmazonAdListener listener) {
        super();
        this.listener = listener;
    }
    
    public void run() {
    	this.listener.owner.requestAd(AdView.AdEvent.CLOSE_EXP_AD);
    }
}
