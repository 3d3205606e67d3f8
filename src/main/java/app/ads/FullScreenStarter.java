/*
 * Runs on the loader's handler after the page body arrives from the ContentChecker bridge, and
 * decides whether to show the HTML ad. With no active queue, or with an empty body or one
 * containing the unfilled marker, it destroys the WebView and reports failure. Otherwise, on the
 * first call only, it hands the WebView to FullScreenAdManager, starts FullScreenAdActivity and
 * reports presentation.
 */
package app.ads;

import android.content.Intent;

import com.galvidex.adlib.activities.FullScreenAdActivity;

class FullScreenStarter implements Runnable {
	final BaseAdLoader.ContentCheckerBridge bridge;
	final boolean hasContent;
	final String bodyHtml;
	final BaseAdLoader adLoader;
	FullScreenStarter(BaseAdLoader adLoader, BaseAdLoader.ContentCheckerBridge bridge, boolean hasContent, String bodyHtml) {
		this.adLoader = adLoader;
		this.bridge = bridge;
		this.hasContent = hasContent;
		this.bodyHtml = bodyHtml;
	}
	@Override
	public void run() {
		if (FullScreenAdManager.getInstance().hasActiveQueue()) {
			if (!hasContent || bodyHtml.contains("pinger_unfilled_ad")) {
				AdUtils.destroyWebView(bridge.view);
				adLoader.listener.onAdLoadFailed(adLoader, "load failed");
			} else if (!bridge.presented) {
				// Set before launching, so a later onPageFinished cannot start a second activity.
				bridge.presented = true;
				FullScreenAdManager.getInstance().setWebView(bridge.view);
				Intent intent = new Intent(bridge.context, FullScreenAdActivity.class);
				intent.putExtra("is_mraid", bridge.isMraid);
				bridge.context.startActivity(intent);
				adLoader.listener.onAdPresented(adLoader, "presented");
				// Clearing the client stops further onPageFinished callbacks from running the body
				// check again.
				bridge.view.setWebViewClient(null);
			}
		} else {
			AdUtils.destroyWebView(bridge.view);
			adLoader.listener.onAdLoadFailed(adLoader, "load failed");
		}
	}
}
