/*
 * Shows page-load progress in the hosting activity's title bar, replacing the loading title with
 * the page URL when loading finishes.
 */
package app.ads;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ellevan.library.InneractiveInternalBrowserActivity;

public class BrowserChromeClient2  extends WebChromeClient {

	
	final InneractiveInternalBrowserActivity activity;
	
	
	public BrowserChromeClient2(InneractiveInternalBrowserActivity activity) {
		this.activity = activity;
	}
	
	  @Override
	  public void onProgressChanged(WebView view, int progress) {
		   // Activities and WebViews measure progress with different scales.
		   
	
		    Activity a = (Activity)view.getContext();
		    a.setTitle("Page is Loading...");
		    // WebView progress runs 0 to 100 and Activity progress 0 to 10000, so 50 becomes 5000.
		    a.setProgress(progress*100);
		    if(progress == 100) {
		     a.setTitle(view.getUrl());
		    }
	  }


}
