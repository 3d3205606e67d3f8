/*
 * Click handler that reloads the current page in the browser activity's WebView, whichever control
 * it is attached to.
 */
package app.ads;

import android.view.View;

import com.ellevan.library.InneractiveInternalBrowserActivity;

public class RefreshClickListener implements View.OnClickListener {

	final InneractiveInternalBrowserActivity activity;
	
	public RefreshClickListener(InneractiveInternalBrowserActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View arg0) {
		InneractiveInternalBrowserActivity.getWebView(activity).reload();
	}

}
