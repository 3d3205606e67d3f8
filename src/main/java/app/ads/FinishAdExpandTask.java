/*
 * Runnable that closes the ad of an AdExpandActivity through closeAdOf, then finishes that same
 * activity, in that order.
 */
package app.ads;

import com.galvidex.adlib.activities.AdExpandActivity;

public class FinishAdExpandTask implements Runnable {
    final AdExpandActivity activity;

    public FinishAdExpandTask(AdExpandActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdExpandActivity.closeAdOf(activity);
        activity.finish();
    }
}
