/*
 * Dialog dismiss listener that clears the ConfirmNumber activity's stored dialog reference once
 * the dialog closes.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvidex.sideline.activities.ConfirmNumber;

public class ConfirmNumberDismissListener implements DialogInterface.OnDismissListener {

    final ConfirmNumber activity;

    public ConfirmNumberDismissListener(ConfirmNumber activity){

        this.activity = activity;

    }

    /**
     * Android dismisses a dialog after cancelling it, so this also runs after a cancel, whichever
     * way the dialog closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog){

        // Clear whatever dialog was just dismissed
        ConfirmNumber.setDialog(activity, (AlertDialog)null);

    }

}
