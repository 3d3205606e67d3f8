/*
 * Builds the main-activity launcher intent for the given component.
 */
package app.ads;

import android.content.ComponentName;
import android.content.Intent;

class LauncherIntents {

    public static Intent makeLauncherIntent(ComponentName componentName) {
        return Intent.makeMainActivity(componentName);
    }
}
