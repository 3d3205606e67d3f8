/*
 * Sets a VASTView label from a playback progress task: whole seconds left while not auto-playing,
 * otherwise "Visit us".
 */
package app.ads;

import com.galvidex.adlib.vast.VASTView;

public class VastCountdownRunnable implements Runnable {

  final VASTView.PlaybackProgressTask timer;

  public VastCountdownRunnable(VASTView.PlaybackProgressTask task) {
    this.timer = task;
  }

  /**
   * Update VAST view label.
   */
  @Override
  public void run() {
    // Integer division truncates. For example, duration 15000 ms at position 13500 gives 1; under
    // one second left gives 0, which shows "Visit us".
    long countDown = (VASTView.PlaybackProgressTask.getDuration(timer) - VASTView.PlaybackProgressTask.getPosition(timer)) / 1000;
    if (countDown > 0 && !VASTView.isAutoPlaying(timer.outer)) {
      VASTView.getLabel(timer.outer).setText(countDown + " seconds left");
    } else {
      VASTView.getLabel(timer.outer).setText("Visit us");
    }
  }
}
