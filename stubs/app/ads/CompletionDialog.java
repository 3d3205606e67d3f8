// Stand-in for the ad video SDK's playback error dialog: the player state its button listener
// (CompletionListener) reads.
package app.ads;

import android.media.MediaPlayer;

class CompletionDialog {

    static class State {
        MediaPlayer.OnCompletionListener completionListener;
        MediaPlayer videoView;
    }

    final State state = new State();
}
