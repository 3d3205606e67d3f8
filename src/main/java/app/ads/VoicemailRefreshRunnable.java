/*
 * When run, stops the controller's playback and then resets its mode through
 * VoicemailController.resetMode.
 */
package app.ads;

import com.galvidex.sideline.util.VoicemailController;

public class VoicemailRefreshRunnable implements Runnable {

    final VoicemailController controller;

    public VoicemailRefreshRunnable(VoicemailController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.stop();
        VoicemailController.resetMode(controller);
    }
}
