/*
 * Background task that flips the import-native-communications setting and starts or stops the sync
 * service to match. The new setting is stored before the service call; the result is always null.
 */
package app.ads;

import android.os.AsyncTask;

import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.messages.NativeCommunicationsSyncService;

public class ToggleSyncTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return toggleSync((Void[]) params);
    }

    protected Void toggleSync(Void... params) {
        // The new value is the opposite of the stored one, e.g. false becomes true and sync
        // starts.
        boolean isImportingNatives = !AccountManagerHolder.getInstance4().isImportNativeCommunications();
        AccountManagerHolder.getInstance4().setImportNativeCommunications(isImportingNatives);
        if (isImportingNatives) {
            NativeCommunicationsSyncService.startSync(TFApplication.getInstance().getApplicationContext(), false);
        } else {
            NativeCommunicationsSyncService.stopSync(TFApplication.getInstance().getApplicationContext());
        }
        return null;
    }
}
