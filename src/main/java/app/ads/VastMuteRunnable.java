/*
 * Applies a mute setting to a VASTView and pauses its player, but only when the player is not
 * already playing.
 */
package app.ads;

import com.galvidex.adlib.vast.VASTView;

public class VastMuteRunnable implements Runnable {

  final VASTView view;
  final boolean muted;

  public VastMuteRunnable(VASTView view, boolean muted) {
    this.view = view;
    this.muted = muted;
  }

  @Override
  public void run() {
    // When the player is playing, neither the mute state nor playback changes.
    if (!VASTView.getMediaPlayer(view).isPlaying()) {
      view.setMuted(muted, false);
      VASTView.getMediaPlayer(view).pause();
    }
  }
}
