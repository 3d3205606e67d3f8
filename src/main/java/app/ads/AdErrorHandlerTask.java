/*
 * Runs on the ad view's behalf after its content check and picks one outcome. A timed-out tag
 * closes the ad. Ready content that is not marked unfilled either triggers an Inneractive
 * JavaScript call or lays the view out once. Anything else is reported as an ad failure with code
 * 0.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

public class AdErrorHandlerTask implements Runnable {
    final AdView.ContentCheckBridge contentCheck;
    final boolean ready;
    final String html;
    final boolean inneractive;
    
    public AdErrorHandlerTask(AdView.ContentCheckBridge contentCheckBridge, boolean ready, String html, boolean inneractive) {
        super();
        this.contentCheck = contentCheckBridge;
        this.ready = ready;
        this.html = html;
        this.inneractive = inneractive;
    }
    
    public void run() {
    	final AdView.AdTag tag = (AdView.AdTag)contentCheck.adView.getTag();
        // The timeout check comes first, so a late result never shows an ad whose tag has already
        // expired.
        if (tag != null && tag.getTimedOut())  {
            AdUtils.closeAd(contentCheck.adView);
        }
        else if (ready && !html.contains("pinger_unfilled_ad")) {
            if (inneractive) {
            	contentCheck.adView.loadUrl("javascript:window.Inneractive.setPingerInneractiveErrorString(getInneractiveErrorString());");
            }
            else if (contentCheck.adView.getParent() == null && !contentCheck.adWasShown) {
            	contentCheck.owner.layoutAdView(contentCheck.adView);
            	contentCheck.adWasShown = true;
            }
        }
        else {
            AdView.handleAdFailureOf(
            		contentCheck.owner, (AdView.AdTag)contentCheck.adView.getTag(), 0);
        }
    }
}
