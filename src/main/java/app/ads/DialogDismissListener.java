/*
 * When a dialog is dismissed, removes the activity's managed dialog with id 769, so the next show
 * builds it again instead of reusing the old instance.
 */
package app.ads;

import android.content.DialogInterface;

import com.galvidex.sideline.activities.base.TFActivity;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    final TFActivity activity;

    public DialogDismissListener(TFActivity tfActivity) {
        activity = tfActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(769);
    }
}
