/*
 * Runs on the loader's handler after VastParseThread finishes. If the full-screen queue is still
 * active and parsing succeeded, it starts VASTActivity with the XML, media location, network name,
 * placement and waterfall latency. A failed parse reports load failure; with no active queue,
 * nothing is reported.
 */
package app.ads;

import android.content.Intent;

import app.ads.AppLogger.LogArea;

import com.galvidex.adlib.activities.VASTActivity;

class VastStarter implements Runnable {
	final BaseAdLoader.VastParseThread thread;
	final VastAd vastAd;
	final VastError result;
	final BaseAdLoader adLoader;
	VastStarter(BaseAdLoader adLoader, BaseAdLoader.VastParseThread thread, VastError result, VastAd vastAd) {
		this.adLoader = adLoader;
		this.thread = thread;
		this.result = result;
		this.vastAd = vastAd;
	}
	@Override
	public void run() {
		if (FullScreenAdManager.getInstance().hasActiveQueue()) {
			AppLogger.getInstance().logDebug(
					LogArea.FULLSCREEN, "VAST content is valid = " + (result == VastError.ERROR_NONE)
			);
			if (result == VastError.ERROR_NONE) {
				// Latency is the time since the waterfall list started, or 0 when no start time is
				// recorded. Example: a start 1500 ms ago gives 1500.
				long latencyTime = FullScreenAdManager.getInstance().getListStartTime() > 0
						? (System.currentTimeMillis() - FullScreenAdManager.getInstance().getListStartTime()) : 0;
				adLoader.listener.logAdLoaded(adLoader, "load finish");
				Intent vastIntent = new Intent(adLoader.context, VASTActivity.class);
				vastIntent.setFlags(0);
				// For a cached ad this is the stored XML, which was not parsed.
				vastIntent.putExtra("vast_content", thread.content);
				// A cached ad passes its local file path; a parsed ad passes the media URL picked
				// by BestMediaFileChooser.
				vastIntent.putExtra("vast_file", thread.file == null ? vastAd.getPickedMediaFileURL() : thread.file.getAbsolutePath());
				vastIntent.putExtra("ad_src", thread.config.getNetworkName());
				vastIntent.putExtra("ad_id", thread.config.getPlacement());
				vastIntent.putExtra("waterfall_latency", latencyTime);
				adLoader.context.startActivity(vastIntent);
				adLoader.listener.onAdPresented(adLoader, "presented");
			} else {
				adLoader.listener.onAdLoadFailed(adLoader, "load failed");
			}
		}
	}
}
