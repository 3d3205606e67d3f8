/*
 * Runnable that shows the confirmation-call failure message as an error on the ConfirmNumber
 * activity.
 */
package app.ads;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.ConfirmNumber;

public class ConfirmNumberFailureRunnable implements Runnable {

    final ConfirmNumber activity;

    public ConfirmNumberFailureRunnable(ConfirmNumber activity){

        this.activity = activity;

    }

    @Override
    public void run(){

        // The string is resolved when the runnable runs, from the activity's current resources.
        ConfirmNumber.showError(activity, activity.getString(R.string.error_confirmation_call_failure));

    }

}
