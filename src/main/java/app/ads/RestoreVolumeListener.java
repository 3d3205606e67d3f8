package app.ads;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galvidex.sideline.voice.managers.VoiceManager;

/**
 * When a media player is done playing, this listener restores the Stream Music
 * volume back to the level it was at before the media player started playback.
 */
public class RestoreVolumeListener implements MediaPlayer.OnCompletionListener
  {
  
    final VoiceManager voiceManager;
    
    final AudioManager audioManager;
    
    /** The original volume before the media player started playback. */
    final int originalVolume;
    
    public RestoreVolumeListener(VoiceManager voiceManager, AudioManager audioManager, int originalVolume)
    {
      this.voiceManager = voiceManager;
      this.audioManager = audioManager;
      this.originalVolume = originalVolume;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp)
    {
      // Restore the volume, release the player, then clear the manager's reference so it never
      // holds a released player. Flags 0 show no UI.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
      mp.release();
      VoiceManager.setMediaPlayer(voiceManager, null);
    }
  }
