/*
 * Click handler that asks the push registrar to send a reminder with the flag true, whichever view
 * was clicked.
 */
package app.ads;

import android.view.View;

import com.galvidex.sideline.activities.GCMSupportScreen;

public class GCMSupportClickListener implements View.OnClickListener {
    final GCMSupportScreen screen;

    public GCMSupportClickListener(GCMSupportScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        PushRegistrar.getInstance().sendReminder(true);
    }
}
