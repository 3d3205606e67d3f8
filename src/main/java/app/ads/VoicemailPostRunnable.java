/*
 * Runs on the controller's handler: calls loadFile for the listener's controller, then clears its
 * downloading flag through setDownloading(false).
 */
package app.ads;

import com.galvidex.sideline.util.VoicemailController;

class VoicemailPostRunnable implements Runnable {

    final VoicemailHandlerListener listener;

    VoicemailPostRunnable(VoicemailHandlerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        VoicemailController.loadFile(listener.controller);
        VoicemailController.setDownloading(listener.controller, false);
    }
}
