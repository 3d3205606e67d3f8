/*
 * Stores the network tapped in a list dialog through the support screen, then writes that
 * network's name into the row's info text using the screen's selected-network format string.
 */
package ads;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galvidex.adlib.activities.AdsSupportScreen;

import app.ads.AppResources;

/**
 * Takes the network chosen on the support screen and shows it in its row.
 */
public class NetworkChoiceListener implements DialogInterface.OnClickListener {
    private final AdsSupportScreen screen;
    private final View row;

    public NetworkChoiceListener(AdsSupportScreen screen, View row) {
        this.screen = screen;
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is looked up by the index the screen returns, not by which, so the row shows
        // what was stored.
        int index = AdsSupportScreen.setSelectedNetworkIndex(screen, which);
        ((TextView) row.findViewById(AppResources.IdRes.itemInfo)).setText(String.format(
                screen.getString(AppResources.StringRes.selected_network), AdsSupportScreen.getNetworkNames(screen)[index]));
        // The dialog closes only after the row text is updated.
        dialog.dismiss();
    }
}
