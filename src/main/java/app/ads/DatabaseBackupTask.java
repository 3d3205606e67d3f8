/*
 * Copies the messaging database to the SD card on a background thread. It then shows a long toast
 * on the main thread reporting success or failure.
 */
package app.ads;

import android.os.AsyncTask;
import android.widget.Toast;

import com.galvidex.sideline.activities.DbHelperActivity;

public class DatabaseBackupTask extends AsyncTask<Void, Void, Boolean> {

    final DbHelperActivity activity;

    public DatabaseBackupTask(DbHelperActivity activity){

        super();
        this.activity = activity;

    }

    @Override
    protected Boolean doInBackground(final Void... unused){

        // Copy the database to the SDCard
        return DbUtils2.backupDatabase(activity, MessagingDbHelper.DATABASE_NAME);

    }

    @Override
    protected void onPostExecute(final Boolean result){

        onBackupFinished(result);

    }

    /**
     * Called from onPostExecute on the main thread, where showing a Toast is allowed. true picks
     * the success text and false the failure text.
     */
    protected void onBackupFinished(Boolean success){

        // Pick the result message
        String message = "";
        if (success.booleanValue()){
            message = "DB saved to SD card successfully";
        }
        else {
            message = "Problem with saving the DB to SD card!";
        }

        // Show the result
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

    }

}
