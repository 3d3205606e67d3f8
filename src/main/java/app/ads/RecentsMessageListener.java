/*
 * Message handler that, for any message, runs a DelayedRefreshRunnable built from this listener on
 * the recents screen's UI thread, whatever thread delivers the message.
 */
package app.ads;

import android.os.Message;

import com.galvidex.sideline.activities.Recents;

public class RecentsMessageListener implements MessageHandler {
    final Recents recents;

    public RecentsMessageListener(Recents recents) {
        this.recents = recents;
    }

    @Override
    public void handleMessage2(Request2 request, Message message) {
        recents.runOnUiThread(new DelayedRefreshRunnable(this));
    }
}
