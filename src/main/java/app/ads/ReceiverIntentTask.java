/*
 * Moves a broadcast intent's handling off the main thread by calling PLBroadcastReceiver.dispatch
 * for the stored receiver and intent inside doInBackground.
 */
package app.ads;

import android.content.Intent;
import android.os.AsyncTask;

import com.galvidex.sideline.app.PLBroadcastReceiver;

public class ReceiverIntentTask extends AsyncTask<Void, Void, Void> {

    final PLBroadcastReceiver receiver;

    final Intent intent;

    public ReceiverIntentTask(PLBroadcastReceiver receiver, Intent intent){

        super();
        this.receiver = receiver;
        this.intent = intent;

    }

    @Override
    protected Void doInBackground(final Void... unused){

        // Dispatch the intent
        PLBroadcastReceiver.dispatch(receiver, intent);

        return null;

    }

}
