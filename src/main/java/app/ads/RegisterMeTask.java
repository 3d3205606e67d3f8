/*
 * Performs number registration in the background. Then, on the main thread, it clears the
 * registering flag, cancels the scheduled state retrieval and replaces RegisterMe with
 * ConfirmNumber, passing the number and any registration error.
 */
package app.ads;

import android.content.Intent;
import android.os.AsyncTask;

import com.galvidex.sideline.activities.ConfirmNumber;
import com.galvidex.sideline.activities.RegisterMe;

public class RegisterMeTask extends AsyncTask {
    final RegisterMe activity;

    public RegisterMeTask(RegisterMe registerMe) {
        super();
        activity = registerMe;
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return doWork((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishRegistration((Void) result);
    }

    protected Void doWork(Void... params) {
        // This call runs off the main thread and returns nothing, so any outcome must be left on
        // the activity for finishRegistration to read.
        RegisterMe.performRegistration(activity);
        return null;
    }

    protected void finishRegistration(Void result) {
        super.onPostExecute(result);
        activity.setRegistering(false);
        TextFreeService.getInstance().unscheduleStateRetrieve();
        Intent intent = new Intent(activity, ConfirmNumber.class);
        // The number and error are read only after the background step, so they reflect what
        // performRegistration left behind.
        intent.putExtra("key_reg_number", RegisterMe.getRegistrationInfo(activity).getNumber());
        intent.putExtra("key_reg_error", RegisterMe.getRegistrationError(activity));
        activity.startActivity(intent);
        // Finishing removes RegisterMe from the back stack, so pressing back on ConfirmNumber does
        // not return to it.
        activity.finish();
    }
}
