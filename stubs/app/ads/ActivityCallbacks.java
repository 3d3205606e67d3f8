// Stand-in for the crash-reporting SDK's activity lifecycle hook, under the name the code uses: it
// records nothing.
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    ActivityCallbacks(LifecycleBinder binder) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
