/*
 * View action handler that starts a communications fetch through the communications service, with
 * the application context and the flag true, then selects tab 3 on the recents screen with true.
 */
package app.ads;

import android.view.View;

import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.messages.PingerCommunicationsService;

public class RecentsDialogListener implements ViewActionListener {
    final Recents recents;

    public RecentsDialogListener(Recents recents) {
        this.recents = recents;
    }

    @Override
    public void onAction(View view) {
        PingerCommunicationsService.startGetCommunications(TFApplication.getInstance().getApplicationContext(), true);
        recents.selectTab(3, true);
    }
}
