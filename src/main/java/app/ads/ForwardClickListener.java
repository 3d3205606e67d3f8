/*
 * Click handler that moves the browser activity's WebView one page forward, doing nothing when
 * there is no later page in its history.
 */
package app.ads;

import android.view.View;

import com.ellevan.library.InneractiveInternalBrowserActivity;

public class ForwardClickListener implements View.OnClickListener {

	final InneractiveInternalBrowserActivity activity;
	
	public ForwardClickListener(InneractiveInternalBrowserActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View arg0) {
		   if(InneractiveInternalBrowserActivity.getWebView(activity).canGoForward()) {
			   InneractiveInternalBrowserActivity.getWebView(activity).goForward();
		   }
	}

}
