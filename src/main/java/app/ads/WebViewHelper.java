/*
 * Static helpers that set up WebView settings for caching, storage and zoom, switch view layer
 * types, set a window flag, and pause or resume a WebView.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

@Keep public final class WebViewHelper {
	public static void configureWebSettings(Context ctx, WebSettings ws) {
		File cache = ctx.getCacheDir();
		// Without a cache directory the app cache path, size and enable flag are all left unset.
		if(cache != null) {
			ws.setAppCachePath(cache.getAbsolutePath());
			ws.setAppCacheMaxSize(0);
			ws.setAppCacheEnabled(true);
		}
		
		ws.setDatabasePath(
				ctx.getDatabasePath("com.google.android.gms.ads.db")
					.getAbsolutePath());
		ws.setDatabaseEnabled(true);
		ws.setDomStorageEnabled(true);
		// Built-in zoom is on with its on-screen controls hidden, so zooming relies on gestures.
		ws.setDisplayZoomControls(false);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
	}

	public static void enableHardwareAcceleration(Window window) {
		// The same value is passed as flags and mask, so only that bit is set and other flags stay
		// unchanged.
		window.setFlags(0x1000000, 0x1000000);
	}

	public static void pauseWebView(WebView webView) {
		webView.onPause();
	}

	public static void resetLayerType(View view) {
		view.setLayerType(View.LAYER_TYPE_NONE, null);
	}

	public static void resumeWebView(WebView webView) {
		webView.onResume();
	}

	public static void setSoftwareLayer(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
