/*
 * Removes the native contact linked to the ConfirmNumber activity on a background thread, then
 * writes a log line. There is no result and no UI follow-up.
 */
package app.ads;

import android.os.AsyncTask;

import com.galvidex.sideline.activities.ConfirmNumber;

public class DeleteNabContactTask extends AsyncTask<Void, Void, Void> {

    final ConfirmNumber activity;

    public DeleteNabContactTask(ConfirmNumber activity){

        super();
        this.activity = activity;

    }

    @Override
    protected Void doInBackground(final Void... unused){

        // Remove the native contact
        ConfirmNumber.removeNabContact(activity);

        // Log the result
        FileLogger.getInstance().info("Acme Contact was deleted from NAB.");

        return null;

    }

}
