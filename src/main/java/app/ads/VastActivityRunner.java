/*
 * Runnable that closes the given VAST activity through VASTActivity.closeFromCallback, for posting
 * to a handler.
 */
package app.ads;

import com.galvidex.adlib.activities.VASTActivity;

public class VastActivityRunner implements Runnable {
	final VASTActivity activity;
	public VastActivityRunner(VASTActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		VASTActivity.closeFromCallback(activity);
	}
}
