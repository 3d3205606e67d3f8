// Stand-in for the story video ad SDK's media player, under the name the code uses: it plays
// nothing. setSource() leaves it in the Error state with an error, so the story drops the media
// file.
package app.ads;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;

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

    private PlayerState state = PlayerState.Created;
    private IOException error;
    private Surface surface;

    public VideoPlayer(Context context, float volume) {
    }

    public void setListener(Listener listener) {
    }

    public void addProgressListener(ProgressListener listener) {
    }

    public void removeProgressListener(ProgressListener listener) {
    }

    public void addStateListener(StateListener listener) {
    }

    public void removeStateListener(StateListener listener) {
    }

    public void setSource(String url) {
        state = PlayerState.Error;
        error = new IOException("no video playback here: " + url);
    }

    public IOException getError() {
        return error;
    }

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
        return false;
    }

    public boolean canPlay() {
        return false;
    }

    public void play(int from, boolean fireEvent) {
    }

    public void seekAndPlay(int position, boolean play) {
    }

    public void seekTo(int position, boolean play) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void reset() {
        state = PlayerState.Created;
        error = null;
    }

    public void release() {
    }

    public void mute() {
    }

    public void unmute() {
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}
