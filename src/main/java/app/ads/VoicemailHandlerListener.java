/*
 * Download callback that ignores its payload and posts a VoicemailPostRunnable on the controller's
 * handler, so the follow-up work runs on that handler's thread rather than the caller's.
 */
package app.ads;

import com.galvidex.sideline.util.VoicemailController;

public class VoicemailHandlerListener implements FileDownloader.BitmapCallback {

    final VoicemailController controller;

    public VoicemailHandlerListener(VoicemailController controller) {
        this.controller = controller;
    }

    @Override
    public void onMessage(Object object) {
        // continue on the controller's handler
        VoicemailController.getHandler(controller).post(new VoicemailPostRunnable(this));
    }

}
