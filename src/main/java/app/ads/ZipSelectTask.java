/*
 * Loads the current user's settings and routes on the saved zip. With selected_zip present, it
 * opens AssignNumber for that zip and finishes; otherwise it calls ignoreMOS and then
 * handleExpiredPhoneNumber on the activity.
 */
package app.ads;

import android.content.Intent;

import com.galvidex.sideline.activities.AssignNumber;
import com.galvidex.sideline.activities.base.TFActivity;

public class ZipSelectTask extends CurrentUserTask {
    final TFActivity activity;

    public ZipSelectTask(TFActivity tfActivity) {
        super();
        activity = tfActivity;
    }

    @Override
    protected void onPostExecute(Object result) {
        onSettingsLoaded((JsonSettings) result);
    }

    protected void onSettingsLoaded(JsonSettings settings) {
        // The null default sends a missing key to the else branch.
        if (settings.getString("selected_zip", null) != null) {
            Intent intent = new Intent(activity, AssignNumber.class);
            intent.putExtra("key_zip", settings.getString("selected_zip", null));
            activity.startActivity(intent);
            // Finishing drops this activity, so pressing back on AssignNumber does not land on it.
            activity.finish();
            return;
        } else {
            activity.ignoreMOS();
            activity.handleExpiredPhoneNumber();
            return;
        }
    }
}
