/*
 * Pauses the voicemail controller when run if it is playing; if it is not playing, running it has
 * no effect.
 */
package app.ads;

import com.galvidex.sideline.util.VoicemailController;

public class VoicemailAutoPlayRunnable implements Runnable {

    final VoicemailController controller;

    public VoicemailAutoPlayRunnable(VoicemailController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.isPlaying()) {
            controller.pause();
        }
    }
}
