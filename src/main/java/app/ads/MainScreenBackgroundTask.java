/*
 * Background task that passes the timestamp and state byte to ContactDatabase.updateAddressState
 * off the UI thread; with no post-execute step, the screen is not touched when it ends.
 */
package app.ads;

import android.os.AsyncTask;

import com.galvidex.sideline.activities.MainScreen;

public class MainScreenBackgroundTask extends AsyncTask<Void, Void, Void> {
    final MainScreen screen;
    final long timestamp;
    final byte state;

    public MainScreenBackgroundTask(MainScreen screen, long timestamp, byte state) {
        this.screen = screen;
        this.timestamp = timestamp;
        this.state = state;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContactDatabase.updateAddressState(timestamp, state);
        return null;
    }
}
