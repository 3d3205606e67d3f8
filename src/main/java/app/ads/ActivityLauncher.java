/*
 * Hands the intents and launch options straight to the context so they start together.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ActivityLauncher {
    public static void startActivities(Context context, Intent[] intents, Bundle options) {
        context.startActivities(intents, options);
    }
}
