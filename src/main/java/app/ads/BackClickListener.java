/*
 * Click handler that moves the browser activity's WebView one page back in its history, and does
 * nothing when there is no earlier page.
 */
package app.ads;

import android.view.View;

import com.ellevan.library.InneractiveInternalBrowserActivity;

public class BackClickListener implements View.OnClickListener {

	final InneractiveInternalBrowserActivity activity;
	
	public BackClickListener(InneractiveInternalBrowserActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View arg0) {
		   if(InneractiveInternalBrowserActivity.getWebView(activity).canGoBack()) {
			   InneractiveInternalBrowserActivity.getWebView(activity).goBack();
		   }
	}

}
