/*
 * Clears the first_session user flag in the contact database off the UI thread, then starts the
 * options screen's session dialog task with true. Because onPostExecute follows doInBackground,
 * the dialog task starts only after the flag is saved.
 */
package app.ads;

import android.os.AsyncTask;

import com.galvidex.sideline.activities.Options;

public class OptionsFirstSessionTask extends AsyncTask<Void, Void, Void> {
    final Options options;

    public OptionsFirstSessionTask(Options options) {
        this.options = options;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContactDatabase.saveUserInfo("first_session", false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        showSessionDialog(result);
    }

    protected void showSessionDialog(Void result) {
        options.new SessionDialogTask(true).execute(new Void[0]);
    }
}
