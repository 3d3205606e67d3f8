/*
 * Applies the player's current state to the overlays of a StoryNativeVideoView on the UI thread.
 * It reads the state when it runs, not when it was posted. So several changes coalesced by
 * onPlayerStateChanged are handled once, with the latest state.
 */
package app.ads;

import android.view.View;

class StateChangeRunnable implements Runnable {
	final StoryNativeVideoView view;

	StateChangeRunnable(StoryNativeVideoView nativeVideoView) {
		view = nativeVideoView;
	}

	@Override
	public void run() {
		if (!Story.isInitialized()) {
			return;
		}
		StoryImpl story = Story.getInstance();
		VideoPlayer player = story.getPlayer();
		PlayerState state = player.getState();
		Logger3.log(1, 64, "StoryNativeVideoView", "storyPlayerStateChanged: within runnable with " + state);
		if (state == PlayerState.Preparing) {
			view.setReplayOverlayVisible(false);
		} else if (state == PlayerState.Prepared) {
			view.resetPausedPosition();

			Logger3.log(1, 64, "StoryNativeVideoView", "storyPlayerStateChanged: got prepared - visibility = " + view.visibility + " open external = " + view.openingClickThrough);
			// Playback starts only if auto-play is allowed, no click-through is being opened and
			// the view is fully visible. Otherwise the video is left prepared at position 1 and
			// the replay overlay is shown so the user can start it.
			boolean autoPlay = view.shouldAutoPlay() && !view.openingClickThrough && (view.visibility == Visibility.FullyVisible);
			player.seekAndPlay(1, autoPlay);

			ViewStyler.setBackground(view.thumbnailView, null);
			view.thumbnailView.setVisibility(View.GONE);

			view.textureView.setVisibility(View.VISIBLE);

			view.blackOverlay.setVisibility(View.GONE);

			view.setReplayOverlayVisible(!autoPlay);

		} else if (state == PlayerState.Playing || state == PlayerState.Passed_FirstQuarter || state == PlayerState.Passed_MidPoint || state == PlayerState.Passed_ThirdQuarter) {
			// Reaching any playing state means a click-through being opened is over, so the flag
			// is cleared.
			view.openingClickThrough = false;

			view.blackOverlay.setVisibility(View.GONE);
			view.setReplayOverlayVisible(false);

		} else if (state == PlayerState.Completed) {
			view.openingClickThrough = false;
			view.showCompletionState();
		} else if (state == PlayerState.Paused) {
			if (player != null) {
				int pos = player.getCurrentPosition();
				Logger3.log(1, 64, "StoryNativeVideoView", "storyPlayerStateChanged: Caching paused video position - " + pos);
				view.saveVideoPosition(pos);
			}

			view.setReplayOverlayVisible(true);
		}
	}
}
