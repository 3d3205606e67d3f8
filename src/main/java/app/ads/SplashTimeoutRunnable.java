/*
 * Fallback for a slow splash fetch: it logs that default values will be used and moves the splash
 * screen on by calling next2.
 */
package app.ads;

import com.galvidex.sideline.activities.TFSplash;

public class SplashTimeoutRunnable implements Runnable {
    final TFSplash activity;

    public SplashTimeoutRunnable(TFSplash splash) {
        activity = splash;
    }

    @Override
    public void run() {
        FileLogger.getInstance().info("Taking too long to fetch the info. Proceed to next with default values.");
        activity.next2();
    }
}
