// Stand-in for the SDK's activity tracker that ActivityLifecycleForwarder calls: one method per
// lifecycle event.
package app.ads;

import android.app.Activity;

interface ActivityTracker {

    void activityCreated(Activity activity);

    void activityStarted(Activity activity);

    void activityResumed(Activity activity);

    void activityPaused(Activity activity);

    void activityStopped(Activity activity);

    void activitySaveInstanceState(Activity activity);

    void activityDestroyed(Activity activity);
}
