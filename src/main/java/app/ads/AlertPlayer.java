/*
 * Plays a looping ringtone, with vibration when the device settings call for it, and pauses other
 * music while it rings. A lazily created singleton holds one RingtonePlayer in a static field, and
 * each public method forwards to it. startPlayback builds a fresh MediaPlayer, prepares it
 * asynchronously and starts it from onPrepared. stopPlayback stops and releases that player and
 * cancels vibration. pauseMusic and resumeMusic share the musicWasPlaying flag, so resumeMusic
 * only sends its toggle broadcast if the preceding pauseMusic found music playing.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.voice.managers.VoiceManager;

import java.lang.reflect.Field;
import java.util.logging.Level;

public class AlertPlayer {

    /**
     * Created on the first getInstance call. Its constructor also assigns the static player, so
     * the RingtonePlayer lives in the class rather than in the instance.
     */
    private static AlertPlayer instance = null;
    private static RingtonePlayer player;

    protected AlertPlayer() {
        player = new RingtonePlayer();
    }

    public static AlertPlayer getInstance() {
        if (instance == null) {
            instance = new AlertPlayer();
        }
        return instance;
    }

    public void startRinging() {
        player.startPlayback();
    }

    public void stopRinging() {
        player.stopPlayback();
    }

    public void pauseMusic() {
        player.pauseMusic();
    }

    public void resumeMusic() {
        player.resumeMusic();
    }

    static class RingtonePlayer implements MediaPlayer.OnPreparedListener {
        private MediaPlayer mediaPlayer;

        private AudioManager audioManager;
        private Vibrator vibrator;

        /**
         * Vibrator pattern as off/on durations in milliseconds: start at once, vibrate 300 ms,
         * pause 1000 ms. With repeat index 0 in startPlayback, this loops until vibrator.cancel().
         */
        private long[] vibratePattern = { 0, 300, 1000 };
        /**
         * Set by pauseMusic and read and cleared by resumeMusic, so music is resumed only if this
         * player paused it.
         */
        private boolean musicWasPlaying;

        @SuppressWarnings("deprecation")
        public RingtonePlayer() {
            audioManager = (AudioManager) PingerApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            vibrator = (Vibrator) PingerApplication.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }

        @SuppressWarnings("deprecation")
        public void startPlayback() {

            try {
                // Resolves the stored ringtone path to a URI. If the URI is null, nothing plays
                // and music is not paused, but vibration is still decided below.
                NotificationTone tone = new NotificationTone(TextFreeService.getInstance().getState().getRingTonePath(), RingtoneManager.TYPE_RINGTONE);
                Uri soundUri = tone.getUri();

                if (soundUri != null) {
                    pauseMusic();

                    // Releases a player left from an earlier startPlayback that was never stopped,
                    // so only one player is ever held.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    // The listener is set before prepareAsync, so playback starts in onPrepared
                    // once preparation finishes. The stream type has to be set before preparing
                    // for the ring stream to take effect.
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setDataSource(PingerApplication.getInstance().getApplicationContext(), soundUri);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    mediaPlayer.prepareAsync();
                }
            } catch (Exception e){
                // Any failure while building the player is logged, and the half-built player is
                // released and nulled so that onPrepared and stopPlayback skip it.
                FileLogger.getInstance().logException(Level.SEVERE, e);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }

            boolean shouldVibrate = false;

            // Before Jelly Bean, AudioManager answers directly. Later versions read the system
            // setting whose key is taken by reflection from Settings.System.VIBRATE_WHEN_RINGING.
            // Because && binds tighter than ||, vibrate mode always vibrates, while normal mode
            // vibrates only if that setting is 1 (default 0).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                shouldVibrate = audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
            } else {
                try {
                    // If the field is missing or can't be read, the exception is logged and
                    // shouldVibrate stays false.
                    Field vibrateSetting = Settings.System.class.getDeclaredField("VIBRATE_WHEN_RINGING");
                    vibrateSetting.setAccessible(true);
                    shouldVibrate = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                            || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                            && 1 == android.provider.Settings.System.getInt(PingerApplication.getInstance().getContentResolver(), vibrateSetting.get(null).toString(), 0);
                } catch (NoSuchFieldException e) {
                    FileLogger.getInstance().logException(Level.WARNING, e);
                } catch (IllegalArgumentException e) {
                    FileLogger.getInstance().logException(Level.WARNING, e);
                } catch (IllegalAccessException e) {
                    FileLogger.getInstance().logException(Level.WARNING, e);
                }
            }

            if (shouldVibrate) {
                vibrator.vibrate(vibratePattern, 0);
            }
        }

        /**
         * Works whether or not a player exists, and cancels vibration in either case.
         */
        public void stopPlayback() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            vibrator.cancel();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts only if the field still holds a player, since stopPlayback or a failure may
            // have nulled it before preparation finished.
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }

        public void pauseMusic() {
            // Sends the music-service toggle broadcast only when music is active, and records
            // whether it did, so that resumeMusic can undo exactly this pause.
            if (audioManager.isMusicActive()) {
                Intent i = new Intent("com.android.music.musicservicecommand.togglepause");
                PingerApplication.getInstance().sendBroadcast(i); //pause music
                musicWasPlaying = true;
            } else {
                musicWasPlaying = false;
            }
        }

        public void resumeMusic() {
            // Toggles back only when music is not already playing again, this player paused it,
            // and no voice call is active. The flag is cleared so a second call does not toggle
            // again.
            if (!audioManager.isMusicActive() && musicWasPlaying && !VoiceManager.getInstance().isCallActive()) {
                Intent i = new Intent("com.android.music.musicservicecommand.togglepause");
                PingerApplication.getInstance().sendBroadcast(i); //resume the music
                musicWasPlaying = false;
            }
        }
    }
}
