/*
 * Closes the dialog that the Servers activity holds when a dialog button is pressed, whichever
 * button it was.
 */
package app.ads;

import android.content.DialogInterface;

import com.galvidex.sideline.activities.Servers;

public class ServersDismissListener implements DialogInterface.OnClickListener {
    final Servers activity;

    public ServersDismissListener(Servers servers) {
        activity = servers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Servers.getDialog(activity).dismiss();
    }
}
