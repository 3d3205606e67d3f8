package app.ads;

import com.galvidex.adlib.ui.AdView;

/**
 * Loads the prepared ad HTML into the thread's web view, with no base URL, as UTF-8 text/html. If
 * the tag has already timed out, it closes the ad instead.
 */
public class LoadAdHtmlTask implements Runnable {
    final AdView.HtmlProcessingThread thread;
    final String html;
    
    public LoadAdHtmlTask(AdView.HtmlProcessingThread htmlProcessingThread, String html) {
        this.thread = htmlProcessingThread;
        this.html = html;
    }
    
    public void run() {
        if (!this.thread.tag.getTimedOut()) {
            this.thread.webView.loadDataWithBaseURL((String)null, this.html, "text/html", "UTF-8",
            		(String)null);
            return;
        }
        AdUtils.closeAd(this.thread.webView);
    }
}
