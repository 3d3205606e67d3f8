package app.ads;

/**
 * Posted 100 ms after onResume. resumePending is read when it runs, so an onPause in between aborts it.
 */
class ResumeRunnable implements Runnable {
	final StoryNativeVideoView view;

	ResumeRunnable(StoryNativeVideoView nativeVideoView) {
		view = nativeVideoView;
	}

	@Override
	public void run() {
		if (!Story.isInitialized()) {
			return;
		}
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: post delay runnable called");
		if (!view.resumePending) {
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: resume cancelled after pause, aborting");
			return;
		}
		VideoPlayer player = Story.getInstance().getPlayer();
		view.refreshSurface();
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: media player is null = " + (player == null));
		if (player != null) {
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: media player state = " + player.getState());
			// Resume if fully visible and the player is paused or prepared
			if (view.visibility == Visibility.FullyVisible && (player.getState() == PlayerState.Paused || player.getState() == PlayerState.Prepared)) {
				Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: current mp position = " + player.getCurrentPosition());
				view.resumeVideo(false);
			}
			// Completed is handled regardless of visibility.
			if (player.getState() == PlayerState.Completed) {
				view.showCompletionState();
			}
		}
	}
}
