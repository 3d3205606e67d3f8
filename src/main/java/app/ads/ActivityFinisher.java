/*
 * Runnable that finishes the given full-screen ad activity when run, so the call can be posted to
 * a handler.
 */
package app.ads;

import com.galvidex.adlib.activities.FullScreenAdActivity;

public class ActivityFinisher implements Runnable {
	final FullScreenAdActivity activity;
	public ActivityFinisher(FullScreenAdActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.finish();
	}
}
