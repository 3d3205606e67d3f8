package ads;

import android.app.Activity;
import android.os.AsyncTask;

import app.ads.AppLogger;

/**
 * Writes out the ad log in the background, then closes the support screen's progress dialog.
 */
public class LoadingTask extends AsyncTask<Void, Void, Void> {
    private final Activity screen;

    public LoadingTask(Activity screen) {
        this.screen = screen;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AppLogger.getInstance().flush();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        screen.removeDialog(1);
    }
}
