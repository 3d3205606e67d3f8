/*
 * Carries the duration and remaining seconds captured by BaseVideoView.updateProgress; when run,
 * it writes them into the info label together with the view's label as read at that moment,
 * dividing the duration from ms to whole seconds.
 */
package app.ads;

class ProgressUpdater implements Runnable {
    final int durationMs;
    final int remainingSeconds;
    final BaseVideoView view;
    ProgressUpdater(final BaseVideoView view, final int durationMs, final int remainingSeconds) {
        this.view = view;
        this.durationMs = durationMs;
        this.remainingSeconds = remainingSeconds;
    }

    @Override
    public void run() {
        view.infoLabel.setTimeAndLabel(durationMs / 1000, remainingSeconds, view.label);
    }
}
