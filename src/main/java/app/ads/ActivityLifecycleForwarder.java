/*
 * Passes each Application activity-lifecycle callback straight to the matching ActivityTracker
 * method and adds no logic of its own.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityLifecycleForwarder implements Application.ActivityLifecycleCallbacks {
    private ActivityTracker listener;

    ActivityLifecycleForwarder(ActivityTracker activityTracker) {
        this.listener = activityTracker;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // The saved-state Bundle is not forwarded here or in onActivitySaveInstanceState, so the
        // tracker only ever sees the Activity.
        this.listener.activityCreated(activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        this.listener.activityDestroyed(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.listener.activityPaused(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.listener.activityResumed(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        this.listener.activitySaveInstanceState(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        this.listener.activityStarted(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        this.listener.activityStopped(activity);
    }
}
