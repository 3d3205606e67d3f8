/*
 * Playback-stop callback that marks the item STOPPED and clears the controller's downloading flag;
 * when no network is connected it also sends message 2150 through RequestService2.
 */
package app.ads;

import com.galvidex.sideline.util.VoicemailController;

public class VoicemailStopListener implements FileDownloader.PlaybackCallback {

    final VoicemailController controller;

    public VoicemailStopListener(VoicemailController controller) {
        this.controller = controller;
    }

    @Override
    public void onStopped(PlaybackEvent event) {
        VoicemailController.updateItemState(controller, VideoPlayerView.PlayerState.STOPPED);
        VoicemailController.setDownloading(controller, false);
        if (!AppUtils.isAnyNetworkConnected()) {
            RequestService2.getInstance().sendWhat(2150);
        }
    }

}
