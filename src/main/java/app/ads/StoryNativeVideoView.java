/*
 * Shows the shared video player's output inline and switches between the live texture, a still
 * thumbnail, a static companion image and a replay button as the player changes state. Player
 * callbacks post StateChangeRunnable, resume is deferred through ResumeRunnable and the
 * resumePending flag, and screenshots are taken by ThumbnailRunnable. A tap either opens the
 * click-through or hands the current position to a full-screen activity. The flags
 * openingClickThrough and externalUrlOpenedOnInit hold back playback or resume while a
 * click-through is being opened.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellevan.library.StoryFullScreenVideoActivity;

/**
 * View capable of playing native video ads.
 */
class StoryNativeVideoView extends BaseVideoView implements View.OnClickListener {

	/*==========================================================
	 * Member vars
	 *========================================================== */

	Animation animation;

	/**
	 * Button overlay shown once the video plays to the end
	 */
	LinearLayout replayOverlay;

	/**
	 * Flag - opening click through
	 */
	boolean openingClickThrough;

	/**
	 * Flag - external url opened during init = don't apply normal resume logic
	 */
	private boolean externalUrlOpenedOnInit;

	/**
	 * ImageView used to cache a screenshot of the media player
	 */
	ImageView thumbnailView;

	/**
	 * Layout used as overlay for companion staticResource
	 */
	LinearLayout blackOverlay;

	/**
	 * ImageView to show static resource
	 */
	ImageView frameView;

	/**
	 * One instance is reused so that removeCallbacks in onPlayerStateChanged can drop a
	 * still-pending run before posting again.
	 */
	private Runnable stateChangedRunnable;

	/**
	 * Enum used to describe if view is visible or not
	 */
	protected app.ads.Visibility visibility;

	/*==========================================================
	 * Ctor and init methods
	 *========================================================== */

	StoryNativeVideoView(Context context, AdPosition position, boolean autoPlay, boolean isFullScreen) {
		super(context, position, autoPlay, isFullScreen);
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: ctor called");
		stateChangedRunnable = new StateChangeRunnable(this);
	}

	@Override
	protected void init() {
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: init called");
		super.init();

		// The thumbnail starts at 0 x 0. ThumbnailRunnable sets it to the texture view's measured
		// size before showing it.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		thumbnailView = new ImageView(getContext());
		thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(thumbnailView, layoutParams);

		thumbnailView.setVisibility(GONE);

		replayOverlay = new LinearLayout(getContext());
		addView(replayOverlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// A 0x33-alpha black tint dims whatever is underneath, with the play button centred on it.
		replayOverlay.setBackgroundColor(0x33000000);
		replayOverlay.setGravity(Gravity.CENTER);

		replayOverlay.setVisibility(GONE);

		addPlayButton(replayOverlay);

		// This layer is added after the replay overlay, so when visible it draws over the replay
		// button. It holds the static companion image in frameView.
		blackOverlay = new LinearLayout(getContext());
		addView(blackOverlay);
		blackOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		blackOverlay.setBackgroundColor(0xFF000000);
		blackOverlay.setGravity(Gravity.CENTER);
		blackOverlay.setVisibility(View.GONE);

		frameView = new ImageView(getContext());
		blackOverlay.addView(frameView);
		frameView.setScaleType(ImageView.ScaleType.FIT_XY);

		setOnClickListener(this);
		// Placement is set to Top_Left once super.init() has run.
		this.placement = AdPosition.Top_Left;

		// Copies the shared paused state and registers for player callbacks; onDetachedFromWindow
		// removes the listener again.
		this.activityPaused = Story.getInstance().isPaused();
		Story.getInstance().addPlaybackListener(this);

		// A click-through pending at init sets both flags. externalUrlOpenedOnInit then makes the
		// next onResume return once without resuming.
		if(Story.getInstance().consumeClickThrough()) {
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: init openClickThroughUrl in progress");
			openingClickThrough = true;
			externalUrlOpenedOnInit = true;
		}
		setReplayOverlayVisible(false);
	}

	/**
	 * Add a play button to a button overlay
	 */
	private void addPlayButton(ViewGroup overlay) {
		// The 50 dp square is both the button's layout size and the size its triangle is computed
		// for.
		int size = AndroidUtils.dpToPx(getContext(), 50);
		PlayButtonView playButton = new PlayButtonView(getContext(), size);
		overlay.addView(playButton, new LinearLayout.LayoutParams(size, size));
	}

	@Override
	public void populate() {
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: populate called");
		super.populate();
		VideoPlayer player = Story.getInstance().getPlayer();
		if(player == null) {
			return;
		}

		// On completion a static companion image is preferred. Only without one are the replay
		// overlay and a screenshot of the last frame shown.
		if(player.getState() == PlayerState.Completed) {
			// Show a frame instead of the 'End' overlay
			if(!showThumbnailIfAvailable()) {
				Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: showing replay overlay");
				setReplayOverlayVisible(true);
				// Show last video frame
				showPausedFrame();
			}
		}
		else if(player.getState() == PlayerState.Prepared) {
			// A prepared video that is not playing gets the replay button so the user can start
			// it.
			setReplayOverlayVisible(true);
		}
		else {
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: hiding replay overlay");
			// Any other state, including playing, hides both overlays.
			setReplayOverlayVisible(false);
			blackOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Show an image (if available) instead of 'End' overlay
	 */
	private boolean showThumbnailIfAvailable() {
		StoryImpl story = Story.getInstance();
		if(story == null) {
			return false;
		}

		// Returns true only when the config reports availability and both tracker and bitmap
		// exist. If the config is available but there is no bitmap, the black overlay is hidden;
		// if the config is not available, the overlay is left as it was.
		if(StoryConfigManager.getConfig().isAvailable()) {
			AdTracker tracker = story.getStaticResource();
			if(tracker != null) {
				Bitmap bmp = tracker.getBitmap();
				if(bmp != null) {
					frameView.setImageBitmap(bmp);
					blackOverlay.setVisibility(View.VISIBLE);

					int height = getMeasuredHeight();
					// The image is 6:5 and as tall as this view: a measured height of 250 px gives
					// 300 x 250. Before the first measure both values are 0.
					int width = height * 6 / 5;
					frameView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

					return true;
				}
			}
			blackOverlay.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		StoryImpl story = Story.getInstance();
		if (story == null) {
			return;
		}

		// While the static image is showing, a tap only flags the click-through and calls
		// canShowStaticResource; no full-screen playback starts.
		if(blackOverlay != null && blackOverlay.getVisibility() == View.VISIBLE) {
			openingClickThrough = true;
			story.canShowStaticResource();
			return;
		}

		ViewStyler.setBackground(this.thumbnailView, null);
		this.thumbnailView.setVisibility(View.GONE);

		// Show the Texture View again in case it was previously hidden
		this.textureView.setVisibility(View.VISIBLE);

		VideoPlayer player = story.getPlayer();
		if(player != null) {
			// A tap during preparation opens the click-through instead of going full screen.
			if(player.getState() == PlayerState.Preparing) {
				openingClickThrough = true;
				story.openClickThrough();
				Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: Player is preparing the next video. Opening click through URL");
				return;
			}
			if(player.isPlaying()) {
				player.pause();
			}
			// The position is read after pausing, so the value passed as currentPos is where
			// playback stopped.
			int position = player.getCurrentPosition();

			// Mute the player when the ringer is silent
			AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			// A ringer volume of 0 mutes the player. A non-zero ringer volume leaves the mute
			// state unchanged here.
			boolean muted = am.getStreamVolume(AudioManager.STREAM_RING) == 0;
			if(muted) {
				player.mute();
			}

			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: onClick destroying surface");
			// The surface is detached before the full-screen activity starts, so the player no
			// longer renders into this view's texture.
			player.setSurface(null);
			Story.getInstance().onMovingToFullscreen();

			Intent intent = new Intent(getContext(), StoryFullScreenVideoActivity.class);
			intent.putExtra("currentPos", position);
			getContext().startActivity(intent);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		super.onSurfaceTextureAvailable(surface, width, height);
		if (!Story.isInitialized()) {
			return;
		}
		StoryImpl story = Story.getInstance();
		VideoPlayer player = story.getPlayer();
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: onSurfaceTextureAvailable called");
		// The surface is refreshed before the state is read, so a play or resume below renders
		// into this texture.
		refreshSurface();
		PlayerState state = player.getState();
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: onSurfaceTextureAvailable player state = " + state + " pendingResume = " + resumePending);
		// For the Prepared state this uses the same auto-play rule as StateChangeRunnable.
		if(state == PlayerState.Prepared) {
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: seeking to start of video");
			player.seekAndPlay(1, shouldAutoPlay() && !openingClickThrough && (visibility == app.ads.Visibility.FullyVisible));
		}
		else if(state == PlayerState.Paused && resumePending) {
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: player state is paused. Only calling start.");
			resumeVideo(false);
		}
		else if(state == PlayerState.Completed) {
			showCompletionState();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: onSurfaceTextureDestroyed called");
		return super.onSurfaceTextureDestroyed(surface);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		super.onSurfaceTextureUpdated(surface);
	}

	/**
	 * Whether the player currently renders to this view's surface
	 */
	protected boolean setBlackBackground() {
		VideoPlayer player = Story.getInstance().getPlayer();

		return player.getSurface() != null && player.getSurface().equals(surface);
	}

	@Override
	public void onPlayerStateChanged(PlayerState state) {
		super.onPlayerStateChanged(state);
		Logger3.log(1, 64, "StoryNativeVideoView", "storyPlayerStateChanged: called with " + state);
		// Removing and then posting keeps at most one queued runnable, so a burst of state changes
		// is applied once on the UI thread.
		removeCallbacks(stateChangedRunnable);
		post(stateChangedRunnable);
	}

	protected void showCompletionState() {
		// When the replay button is already up, only the screenshot is refreshed. Otherwise the
		// static image is tried first, with the replay button and a screenshot as the fallback.
		if(replayOverlay.getVisibility() == View.VISIBLE) {
			// Already showing - just refresh the screenshot
			showPausedFrame();
		} else if(!showThumbnailIfAvailable()) {
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: showing replay overlay");

			setReplayOverlayVisible(true);
			showPausedFrame();
		}
	}

	private void showPausedFrame() {
		// Posted so the screenshot is taken on a later pass of the UI thread, not inside the
		// current callback.
		post(new ThumbnailRunnable(this));
	}

	@Override
	public void onPause() {
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: onPause called");
		super.onPause();
		// Clearing resumePending cancels a ResumeRunnable still waiting from onResume. It re-checks the
		// flag and aborts.
		resumePending = false;
		if(!Story.isInitialized()) {
			return;
		}
		VideoPlayer player = Story.getInstance().getPlayer();
		if(player != null) {
			if(player.isPlaying()) {
				Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: player is playing. pausing");
				player.pause();
			}
		}
		else {
			// Without a player there is nothing to pause, so the saved paused position is reset
			// instead.
			resetPausedPosition();
		}
	}

	@Override
	public void onResume() {
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: onResume called. Visibility = " + this.visibility);
		super.onResume();
		if(!Story.isInitialized()) {
			return;
		}

		// Returning to the foreground ends any click-through that was being opened; the checks
		// below may set the flag again.
		openingClickThrough = false;

		// This flag is consumed once, so only the first onResume after a click-through at init is
		// skipped.
		if (externalUrlOpenedOnInit) {
			externalUrlOpenedOnInit = false;
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: onResume externalUrl opened during init. aborting resume");
			return;
		}

		// A click-through reported on resume sets the flag again, and no resume is scheduled.
		if(Story.getInstance().consumeClickThrough()) {
			openingClickThrough = true;
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: onResume openClickThroughUrl in progress, doesn't need to resume");
			return;
		}

		resumePending = true;
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: post delaying resume");
		// The resume runs 100 ms later, and only if resumePending is still true at that point.
		postDelayed(new ResumeRunnable(this), 100);
	}

	@Override
	protected void onDetachedFromWindow() {
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: onDetachedFromWindow called");
		super.onDetachedFromWindow();
		StoryImpl story = Story.getInstance();
		if(story != null) {
			// Undoes the addPlaybackListener call in init so that player callbacks stop reaching a
			// detached view.
			story.removePlaybackListener(this);
		}
		if (animation != null)
		{
			// A running animation is cancelled and dropped together with the view.
			animation.cancel();
			animation = null;
		}
	}

	/**
	 * Show or hide overlay controls.
	 */
	void setReplayOverlayVisible(boolean visible) {
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: showReplayOverlay: called with " + visible);
		replayOverlay.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Play the video
	 */
	void play() {
		if(!Story.isInitialized()) {
			return;
		}
		Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: play called");
		VideoPlayer player = Story.getInstance().getPlayer();
		// resumeVideo(true) marks the resume as user-driven. Only when it succeeds are the
		// click-through flag cleared and both overlays hidden.
		if (player != null && !player.isPlaying()) {
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: play: media player is not playing, trying to resume video");
			if(resumeVideo(true)) {
				Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: play: resume video completed");
				openingClickThrough = false;
				blackOverlay.setVisibility(View.GONE);
				setReplayOverlayVisible(false);
			}
			else {
				Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: play: resume video failed");
			}
		}
		else {
			Logger3.log(1, 64, "StoryNativeVideoView", "StoryNativeViewView: play: player is already playing");
		}
	}

	/**
	 * Pause playback
	 */
	void pause() {
		if(!Story.isInitialized()) {
			return;
		}
		VideoPlayer player = Story.getInstance().getPlayer();
		if (player != null) {
			if(player.isPlaying()) {
				player.pause();
			}
		}
	}

	/**
	 * Unmute the video
	 */
	void stop() {
		if(!Story.isInitialized()) {
			return;
		}
		VideoPlayer player = Story.getInstance().getPlayer();
		if(player != null) {
			player.unmute();
		}
	}

	/**
	 * Mute the video
	 */
	void muteVideo() {
		if(!Story.isInitialized()) {
			return;
		}
		VideoPlayer player = Story.getInstance().getPlayer();
		if(player != null) {
			player.mute();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		updateVisibility(visibility);
	}

	protected void updateVisibility(int visibility) {
		// Only VISIBLE counts as fully visible; INVISIBLE and GONE both map to NotVisible. The
		// field is set before the initialization check, so it stays current even when no player
		// exists yet.
		if (visibility == VISIBLE) {
			this.visibility = app.ads.Visibility.FullyVisible;
			if(!Story.isInitialized()) {
				return;
			}
			VideoPlayer player = Story.getInstance().getPlayer();
			// A prepared video is started from position 1 when auto-play allows it.
			if(player != null && player.getState() == PlayerState.Prepared) {
				player.seekAndPlay(1, shouldAutoPlay());
			}
		}
		else {
			this.visibility = app.ads.Visibility.NotVisible;
		}
	}

	/**
	 * Resume playback
	 */
	@Override
	protected boolean resumeVideo(boolean fromUserInteraction) {
		if(!Story.isInitialized()) {
			return false;
		}
		boolean resumed = false;
		VideoPlayer player = Story.getInstance().getPlayer();
		if (player != null) {
			// Audio follows the mode, not the outcome. Full screen is unmuted and inline is muted,
			// even if the base resume returned false.
			resumed = super.resumeVideo(fromUserInteraction);
			if(isFullScreen()) {
				player.unmute();
			}
			else {
				player.mute();
			}
		}
		return resumed;
	}
}
