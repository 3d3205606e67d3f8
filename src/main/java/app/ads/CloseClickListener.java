/*
 * Click handler that tells the browser listener, if one is registered, that the browser closed,
 * then finishes the browser activity.
 */
package app.ads;

import android.view.View;

import com.ellevan.library.InneractiveInternalBrowserActivity;

public class CloseClickListener implements View.OnClickListener {

	final InneractiveInternalBrowserActivity activity;
	
	public CloseClickListener(InneractiveInternalBrowserActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View arg0) {
		if( InneractiveInternalBrowserActivity.getBrowserListener() != null)
			InneractiveInternalBrowserActivity.getBrowserListener().onBrowserClosed();
		activity.finish();
	}

}
