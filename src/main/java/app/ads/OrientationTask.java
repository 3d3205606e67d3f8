/*
 * Runnable that applies WindowFlags to an AdExpandActivity, showing or hiding the close button and
 * choosing the requested screen orientation.
 */
package app.ads;

import com.galvidex.adlib.activities.AdExpandActivity;

public class OrientationTask implements Runnable {
    final AdExpandActivity activity;
    final WindowFlags settings;

    public OrientationTask(AdExpandActivity activity, WindowFlags settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void run() {
        // 8 is View.GONE and 0 is View.VISIBLE, so fullscreen hides the close button.
        AdExpandActivity.getCloseButton(activity).setVisibility(settings.isFullscreen() ? 8 : 0);
        // -1 means no explicit value; any other getDuration result is passed straight through as
        // the orientation constant.
        if (settings.getDuration() != -1) {
            activity.setRequestedOrientation(settings.getDuration());
        } else if (!settings.isLocked()) {
            // 2 is Configuration.ORIENTATION_LANDSCAPE, so the current orientation is pinned. A
            // device held in landscape requests 0 (landscape); otherwise 1 (portrait).
            if (activity.getResources().getConfiguration().orientation == 2) {
                activity.setRequestedOrientation(0);
            } else {
                activity.setRequestedOrientation(1);
            }
        } else {
            // 4 is ActivityInfo.SCREEN_ORIENTATION_SENSOR.
            activity.setRequestedOrientation(4);
        }
    }
}
