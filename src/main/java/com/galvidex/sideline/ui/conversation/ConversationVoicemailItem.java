/*
 * One voicemail row of a conversation list that holds no playback of its own: it displays and
 * forwards to the PlaybackControls player it was given at construction. setVoicemailDetails binds
 * the row, which may be reused for another voicemail, and decides whether this view follows the
 * player's current file. Taps on play and speaker go to the player, and the player calls back
 * through setProgress, setState and setLooping. A row counts as the player's only when its url
 * equals the player's file path.
 */
package com.galvidex.sideline.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvidex.sideline.R;

import app.ads.VideoPlayerView;
import app.ads.VoicemailSeekListener;

/**
 * A voicemail in a conversation: play/pause, a seek bar and the speaker toggle, driven by the
 * shared voicemail player.
 */
public class ConversationVoicemailItem extends AbstractConversationItemAnimatedTimestamp implements VideoPlayerView, View.OnClickListener {

    /**
     * The player all voicemail items share; it plays one item at a time.
     */
    public interface PlaybackControls {
        String getFilePath();

        void clearItemIfCurrent(VideoPlayerView item);

        void playItem(VideoPlayerView item);

        void seekTo(int progress);

        void play();

        void pause();

        boolean isDownloading();

        boolean isPlaying();

        boolean isPaused();

        void setItem(VideoPlayerView item);

        void toggleAudioRoute();

        void stop();
    }

    private PlaybackControls player;
    private LinearLayout voicemailLayout;
    private ImageButton playButton;
    private ImageButton speakerButton;
    private SeekBar seekBar;
    private String url;

    public static PlaybackControls getPlayer(ConversationVoicemailItem item) {
        return item.player;
    }

    public ConversationVoicemailItem(Context context, PlaybackControls player) {
        super(context, null);
        this.player = player;
        LayoutInflater.from(context).inflate(R.layout.conversation_voicemail_item, this);
        voicemailLayout = (LinearLayout) findViewById(R.id.ll_voicemail_layout);
        timestampView = (TextView) findViewById(R.id.conversation_item_timestamp);
        playButton = (ImageButton) findViewById(R.id.voicemail_play);
        playButton.setOnClickListener(this);
        speakerButton = (ImageButton) findViewById(R.id.voicemail_speaker);
        speakerButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.voicemail_seekbar);
        seekBar.setOnSeekBarChangeListener(new VoicemailSeekListener(this));
    }

    /**
     * The layout carries the list position as its tag for the context menu. A view reused for the
     * voicemail the player holds follows the playback again.
     */
    public void setVoicemailDetails(int position, String url, long timestamp, String caption) {
        ((Activity) getContext()).registerForContextMenu(voicemailLayout);
        voicemailLayout.setTag(position);
        this.url = url;
        timestampView.setText(caption);
        updateTimestampVisibility();
        // The row attaches to the player only if its url is the player's file and that file is
        // playing, paused or downloading; its state then mirrors the player, with playing taking
        // precedence over downloading and downloading over paused. Otherwise the row releases the
        // player if it held it and shows stopped, so a reused view does not show another
        // voicemail's playback.
        if (url != null && url.equals(player.getFilePath()) && (player.isPlaying() || player.isPaused() || player.isDownloading())) {
            player.setItem(this);
            setState(player.isPlaying() ? PlayerState.PLAYING : player.isDownloading() ? PlayerState.DOWNLOADING : PlayerState.PAUSED);
        } else {
            player.clearItemIfCurrent(this);
            setState(PlayerState.STOPPED);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == speakerButton) {
            player.toggleAudioRoute();
        } else if (url != null && url.equals(player.getFilePath()) && player.isPlaying()) {
            player.pause();
        } else if (url != null && url.equals(player.getFilePath()) && player.isPaused()) {
            player.play();
        } else {
            player.playItem(this);
        }
    }

    @Override
    public void setProgress(int currentMs, int totalMs) {
        // The max is set before the progress because the seek bar clamps progress to its current
        // max.
        seekBar.setMax(totalMs);
        seekBar.setProgress(currentMs);
    }

    @Override
    public void setState(PlayerState state) {
        // The button is disabled while downloading, every state except PLAYING shows the play
        // icon, and only STOPPED rewinds the bar to 0.
        playButton.setEnabled(state != PlayerState.DOWNLOADING);
        playButton.setImageResource(state == PlayerState.PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (state == PlayerState.STOPPED) {
            seekBar.setProgress(0);
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * The player calls this with true when playback goes to the speaker, false for the earpiece.
     */
    @Override
    public void setLooping(boolean looping) {
        speakerButton.setSelected(looping);
    }
}
