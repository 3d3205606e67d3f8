/*
 * WebChromeClient for the AdColonyBrowser activity. It forwards page-load progress to the
 * activity's progress bar and answers geolocation requests by asking the user in a dialog.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jirbo.adcolony.AdColonyBrowser;

public class BrowserChromeClient extends WebChromeClient {
    
    final AdColonyBrowser browser;

    public BrowserChromeClient(AdColonyBrowser browser) {
        this.browser = browser;
    }

    /**
     * WebView reports progress as 0 to 100, while Activity.setProgress expects 0 to 10000, so 50
     * percent becomes 5000.
     */
    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The WebView's progress value is scaled by 100 before it reaches the browser activity.
        browser.setProgress(progress * 100);
    }
    
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The dialog is built on the browser activity. Every way out of it answers the callback
        // with retain set to false, so the choice is not stored and the same origin is asked again
        // next time.
        new AlertDialog.Builder(browser)
                .setMessage(origin + " wants to use your location.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Grants location access for this request only.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Denies location access for this request only.
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside touch counts as a denial, so the pending request
                        // still gets an answer.
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }
}
