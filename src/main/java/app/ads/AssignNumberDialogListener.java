/*
 * Dialog click handler that submits the chosen number and then starts a phone-account request that
 * alerts on network errors, for whichever button it is attached to, since which is ignored.
 */
package app.ads;

import android.content.DialogInterface;

import com.galvidex.sideline.activities.AssignNumber;

public class AssignNumberDialogListener implements DialogInterface.OnClickListener {
    final AssignNumber number;

    public AssignNumberDialogListener(AssignNumber number) {
        this.number = number;
    }

    @Override
    public void onClick(DialogInterface result, int which) {
        number.submitNumber();
        PhoneAccountRequest request = new PhoneAccountRequest();
        request.setAlertOnNetworkError(true);
        request.start();
    }
}
