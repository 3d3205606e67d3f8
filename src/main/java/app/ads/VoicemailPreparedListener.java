/*
 * Starts voicemail playback once the media player is prepared. It launches a ModeSwitchTask for
 * the controller's audio route, marks the item PLAYING, starts the player, stores the player's
 * duration on the controller, and then begins progress updates.
 */
package app.ads;

import android.media.MediaPlayer;

import com.galvidex.sideline.util.VoicemailController;

public class VoicemailPreparedListener implements MediaPlayer.OnPreparedListener {

    final VoicemailController controller;

    public VoicemailPreparedListener(VoicemailController controller) {
        this.controller = controller;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        controller.new ModeSwitchTask(VoicemailController.getAudioRoute(controller)).execute(new Void[0]);
        VoicemailController.updateItemState(controller, VideoPlayerView.PlayerState.PLAYING);
        VoicemailController.getMediaPlayer(controller).start();
        VoicemailController.setDuration(controller, VoicemailController.getMediaPlayer(controller).getDuration());
        VoicemailController.startProgressUpdates(controller);
    }
}
