/*
 * Applies the current server choice through Servers.applySelection when a dialog button is
 * clicked, whatever button index arrives.
 */
package app.ads;

import android.content.DialogInterface;

import com.galvidex.sideline.activities.Servers;

public class ServersOkListener implements DialogInterface.OnClickListener {
    final Servers activity;

    public ServersOkListener(Servers servers) {
        activity = servers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Servers.applySelection(activity);
    }
}
