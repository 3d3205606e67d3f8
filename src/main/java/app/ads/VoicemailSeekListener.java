/*
 * Seeks the voicemail item's player to the seek bar position whenever the user drags the bar;
 * touch start and stop do nothing.
 */
package app.ads;

import android.widget.SeekBar;

import com.galvidex.sideline.ui.conversation.ConversationVoicemailItem;

public class VoicemailSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ConversationVoicemailItem voicemailItem;

    public VoicemailSeekListener(ConversationVoicemailItem voicemailItem) {
        this.voicemailItem = voicemailItem;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code reports fromUser as false and is ignored, so only user drags
        // reach the player.
        if (fromUser) {
            ConversationVoicemailItem.getPlayer(voicemailItem).seekTo(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
