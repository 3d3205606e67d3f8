/*
 * Runnable that loads the HTML string fixed at construction into the WebView of an
 * AdExpandActivity, with no base or history URL.
 */
package app.ads;

import com.galvidex.adlib.activities.AdExpandActivity;

public class LoadHtmlTask implements Runnable {
    final AdExpandActivity activity;
    final String html;

    public LoadHtmlTask(AdExpandActivity activity, String html) {
        this.activity = activity;
        this.html = html;
    }

    @Override
    public void run() {
        AdExpandActivity.getWebView(activity).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
