/*
 * Wraps the Recents activity's resume call in a Runnable so it can be scheduled.
 */
package app.ads;

import com.galvidex.sideline.activities.Recents;

public class RecentsResumeRunnable implements Runnable {
    final Recents activity;

    public RecentsResumeRunnable(Recents recents) {
        activity = recents;
    }

    @Override
    public void run() {
        activity.resume();
    }
}
