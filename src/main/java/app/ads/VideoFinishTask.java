/*
 * Runnable that asks the listener's ad view for a new ad, tagged with the VIDEO_FINISHED event.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.vast.VASTView;

public class VideoFinishTask implements Runnable {
	final AdView.VastListener adViewHelper;
	final VASTView vastView;

	public VideoFinishTask(AdView.VastListener adViewHelper, VASTView vastView) {
		this.adViewHelper = adViewHelper;
		this.vastView = vastView;
	}

	@Override
	public void run() {
		// Skips the refresh when the view is hidden, already loading, or the VAST view is
		// expanded.
		if (adViewHelper.adView.isShown() && !adViewHelper.adView.isLoading() && !vastView.isExpanded()) {
			adViewHelper.adView.setRefreshing(true);
			adViewHelper.adView.requestAd(AdView.AdEvent.VIDEO_FINISHED);
		}
	}
}
