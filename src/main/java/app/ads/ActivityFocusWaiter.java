/*
 * Blocks a background thread until the activity gains window focus, then hands a NativeAdRefresher
 * to the activity's UI thread.
 */
package app.ads;

import android.app.Activity;

final class ActivityFocusWaiter implements Runnable {

    final Activity activity;

    ActivityFocusWaiter(Activity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        // sleep until the current activity has window focus...
        while (!activity.hasWindowFocus()) {
            // A finishing activity may never regain focus, so the wait ends here without
            // refreshing anything.
            if (activity.isFinishing()) return;
            try { Thread.sleep(50); } catch (InterruptedException e) { return; };
        }
        activity.runOnUiThread(new NativeAdRefresher(this));
    }
}
