/*
 * Marks the Recents screen's attacher as finished refreshing by calling setRefreshComplete each
 * time it runs.
 */
package app.ads;

import com.galvidex.sideline.activities.Recents;

public class RecentsRefreshRunnable implements Runnable {
    final Recents activity;

    public RecentsRefreshRunnable(Recents recents) {
        activity = recents;
    }

    @Override
    public void run() {
        Recents.getAttacher(activity).setRefreshComplete();
    }
}
