// Stand-in for the story video ad SDK's media player, under the name the code uses: setSource()
// downloads the file (Preparing) and reads its length from the MP4 movie header (Prepared; a file it
// can't fetch or read gives Error); playing draws nothing but runs a clock over that length, telling
// its listeners the progress, the Started, quarter and Completed events and each state.
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayer {

    public enum Event {
        Started, FirstQuarter, MidPoint, ThirdPQuarter, Completed, Restarted
    }

    public interface EventListener {
    }

    public interface Listener {
        void onPlayerStateChanged(PlayerState state);

        void onVideoEvent(Event event);
    }

    public interface ProgressListener {
        void onProgressChanged(int position);
    }

    public interface StateListener {
        void onPlayerStateChanged(PlayerState state);

        void onPlayerEvent(EventListener event);
    }

    private static final long TICK_MS = 100;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.Created;
    private IOException error;
    private Surface surface;
    private Listener listener;
    private final List<StateListener> stateListeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private String source;
    private int duration;
    private int position;
    private long playStart;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    /**
     * The context and volume are ignored, whereas a real media player would set its audio to this
     * volume.
     */
    public VideoPlayer(Context context, float volume) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public void setSource(final String url) {
        main.removeCallbacks(tick);
        source = url;
        error = null;
        position = 0;
        setState(PlayerState.Preparing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int length = readDuration(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(source)) {
                            return;
                        }
                        duration = length;
                        if (length > 0) {
                            setState(PlayerState.Prepared);
                        } else {
                            error = new IOException("can't play " + url);
                            setState(PlayerState.Error);
                        }
                    }
                });
            }
        }, "VideoPlayer").start();
    }

    // The length in ms from the movie header ("mvhd": version, flags, two times, timescale,
    // duration), or 0 for a file that can't be fetched or has none.
    private static int readDuration(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            ByteBuffer file = ByteBuffer.wrap(data.toByteArray());
            for (int i = 4; i + 24 <= file.limit(); i++) {
                if (file.get(i) == 'm' && file.get(i + 1) == 'v' && file.get(i + 2) == 'h' && file.get(i + 3) == 'd') {
                    long timescale = file.getInt(i + 16) & 0xffffffffL;
                    long length = file.getInt(i + 20) & 0xffffffffL;
                    return file.get(i + 4) == 0 && timescale > 0 ? (int) (length * 1000 / timescale) : 0;
                }
            }
        } catch (IOException e) {
            // not fetched
        }
        return 0;
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (listener != null) {
            listener.onPlayerStateChanged(newState);
        }
        for (StateListener stateListener : new ArrayList<>(stateListeners)) {
            stateListener.onPlayerStateChanged(newState);
        }
    }

    private void event(Event event) {
        if (listener != null) {
            listener.onVideoEvent(event);
        }
    }

    private void advance() {
        int before = position;
        // The position is wall-clock time since playStart, capped at the duration. A real player
        // takes its position from the decoded video, which is never read here.
        position = (int) Math.min(duration, System.currentTimeMillis() - playStart);
        for (ProgressListener progressListener : new ArrayList<>(progressListeners)) {
            progressListener.onProgressChanged(position);
        }
        Event[] quarters = {Event.FirstQuarter, Event.MidPoint, Event.ThirdPQuarter};
        for (int q = 1; q <= 3; q++) {
            if (before < duration * q / 4 && position >= duration * q / 4) {
                event(quarters[q - 1]);
            }
        }
        if (position >= duration) {
            setState(PlayerState.Completed);
            event(Event.Completed);
        } else {
            main.postDelayed(tick, TICK_MS);
        }
    }

    public IOException getError() {
        return error;
    }

    /**
     * The surface is only kept: nothing is ever drawn on it, unlike a real player, which renders
     * frames onto it.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }

    public PlayerState getState() {
        return state;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean canPlay() {
        return state == PlayerState.Prepared || state == PlayerState.Paused || state == PlayerState.Completed;
    }

    public void play(int from, boolean fireEvent) {
        if (!canPlay() && state != PlayerState.Playing) {
            return;
        }
        main.removeCallbacks(tick);
        position = Math.min(from, duration);
        playStart = System.currentTimeMillis() - position;
        setState(PlayerState.Playing);
        if (fireEvent) {
            event(Event.Started);
        }
        main.postDelayed(tick, TICK_MS);
    }

    public void seekAndPlay(int position, boolean play) {
        seekTo(position, play);
    }

    public void seekTo(int position, boolean play) {
        this.position = position;
        if (play) {
            play(position, false);
        }
    }

    public void start() {
        play(position, false);
    }

    public void pause() {
        if (state == PlayerState.Playing) {
            main.removeCallbacks(tick);
            setState(PlayerState.Paused);
        }
    }

    public void reset() {
        main.removeCallbacks(tick);
        source = null;
        state = PlayerState.Created;
        error = null;
    }

    public void release() {
        main.removeCallbacks(tick);
    }

    /**
     * Does nothing, where a real player silences its audio; unmute() likewise leaves nothing to
     * restore.
     */
    public void mute() {
    }

    public void unmute() {
    }

    public int getCurrentPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Always 0, as is getVideoHeight(), unlike a real player, which reports the loaded video's
     * size.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}
