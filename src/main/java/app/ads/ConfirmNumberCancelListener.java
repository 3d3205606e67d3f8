/*
 * Dialog cancel listener that forwards a cancellation, such as a back press, to
 * ConfirmNumber.cancelConfirmation for the owning activity.
 */
package app.ads;

import android.content.DialogInterface;

import com.galvidex.sideline.activities.ConfirmNumber;

public class ConfirmNumberCancelListener implements DialogInterface.OnCancelListener {

    final ConfirmNumber activity;

    public ConfirmNumberCancelListener(ConfirmNumber activity){
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog){

        ConfirmNumber.cancelConfirmation(activity);

    }

}
