/*
 * Waits for a web view to be ready, then calls the page's AFMA_buildAdURL function with adUrl
 * inserted verbatim as its argument.
 */
package app.ads;

import com.google.android.gms.internal.gu;

final class AdUrlLoader implements WebViewListener {

	final String adUrl;

	AdUrlLoader(String adUrl) {
		this.adUrl = adUrl;
	}

	@Override
	public void onWebViewReady(gu webView) {
		String executeString = String.format("javascript:%s(%s);", "AFMA_buildAdURL", adUrl);
		AdLog.debug("About to execute: " + executeString);
		webView.loadUrl(executeString);
	}
}
