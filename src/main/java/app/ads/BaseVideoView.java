/*
 * Shows the video of the shared VideoPlayer from Story.getInstance() in a centered TextureView,
 * with a remaining-time label overlaid in one corner. populate registers the view as progress and
 * state listener and replays the player's current state. Progress callbacks recompute the
 * remaining seconds and post a ProgressUpdater to the label, while state callbacks show or hide
 * the label and forward completion to a CompletionListener. refreshSurface wraps the current or
 * last-seen SurfaceTexture in a new Surface for the player, and releaseSurface and
 * onDetachedFromWindow undo that. resumeVideo chooses between play and start by player state,
 * consulting shouldAutoPlay for a prepared player.
 */
package app.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

public class BaseVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener, StoryImpl.PlaybackListener, VideoPlayer.ProgressListener, VideoPlayer.StateListener {

    protected TextureView textureView;
    /**
     * ProgressUpdater writes the time and the view's current label into this.
     */
    TimeTextView infoLabel;
    protected String label = null;

    /**
     * Chooses the label's corner; for None the label is hidden, and populate and state changes
     * keep it hidden.
     */
    AdPosition placement = AdPosition.Bottom_Left;

    PlayerState playerState = PlayerState.Created;

    /**
     * Cleared by resumeVideo on every call, whether or not playback starts.
     */
    protected boolean resumePending = false;

    /**
     * Remembered from surface callbacks, so refreshSurface can rebuild a Surface when the
     * TextureView no longer reports one.
     */
    private SurfaceTexture lastSurfaceTexture;
    private boolean autoPlayAllowed = true; //defaults to true; the config flag is checked as well
    private CompletionListener listener;
    private boolean fullScreenEnabled = true;

    /**
     * Every replacement releases the previous Surface first, and releaseSurface drops the current
     * one.
     */
    protected Surface surface;
    private int savedPosition;

    /**
     * Starts true and is toggled only by onPause and onResume.
     */
    protected boolean activityPaused = true;

    BaseVideoView(Context context, AdPosition placement, boolean autoPlayAllowed, boolean fullScreenEnabled) {
        super(context);
        this.placement = placement;
        this.autoPlayAllowed = autoPlayAllowed;
        this.fullScreenEnabled = fullScreenEnabled;
        // init runs after placement is assigned because createInfoLayoutParams reads it to place
        // or hide the label.
        init();
    }

    /**
     * Sizes itself to the player's video when its ratio is close to 16:9 or 4:3, scaling by at
     * most maxScale.
     */
    class AspectRatioTextureView extends TextureView {
        public AspectRatioTextureView(Context context) {
            super(context);
        }

        private float maxScale = 2.0f;
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            if (Story.isInitialized()) {
                VideoPlayer player = Story.getInstance().getPlayer();
                if (player != null) {
                    int videoWidth = player.getVideoWidth();
                    int videoHeight = player.getVideoHeight();

                    // getDefaultSize gives the spec size under EXACTLY or AT_MOST, and the video
                    // dimension when UNSPECIFIED.
                    int width = getDefaultSize(videoWidth, widthMeasureSpec);
                    int height = getDefaultSize(videoHeight, heightMeasureSpec);
                    if (videoWidth > 0 && videoHeight > 0) {

                        float videoRatio = (float) videoWidth / videoHeight;
                        if (isStandardAspect(videoRatio)) {

                            // Example: a 1280x720 video in 2000x900 gives widthScale 1.5625;
                            // 720*1.5625 is 1125, not under 900, so the height branch scales by
                            // 1.25 to 1600x900. In 1080x1920, widthScale 0.84375 fits and gives
                            // 1080x607.
                            float widthScale = Math.min((float) width / (float) videoWidth, maxScale);

                            if (height > videoHeight * widthScale) {
                                width = (int) (videoWidth * widthScale);
                                height = (int) (videoHeight * widthScale);
                            } else {
                                float heightScale = Math.min((float) height / (float) videoHeight, maxScale);
                                width = (int) (videoWidth * heightScale);
                                height = (int) (videoHeight * heightScale);
                            }
                        }
                        // Any video of known size is measured EXACTLY, so a non-standard ratio
                        // keeps the default sizes without scaling.
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                    }
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void init() {
        Logger3.log(1, 64, TAG, "StoryBaseVideoView: init called");
        textureView = new AspectRatioTextureView(getContext());
        RelativeLayout.LayoutParams textureLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textureLayoutParams.addRule(CENTER_HORIZONTAL);
        textureLayoutParams.addRule(CENTER_VERTICAL);
        textureView.setSurfaceTextureListener(this);
        // No background for the TextureView: it ignores one up to targetSdkVersion 23 and throws
        // from 24 on (the manifest's is 34).

        infoLabel = new TimeTextView(getContext());

        int padding = AndroidUtils.dpToPx(getContext(), 5);
        infoLabel.setPadding(padding, padding, padding, padding);
        infoLabel.setTextColor(Color.WHITE);
        // ARGB with alpha 0x33, a translucent black behind the white text.
        infoLabel.setBackgroundColor(0x33000000);

        // The TextureView is added before the label, so the label draws on top of the video.
        addView(textureView, textureLayoutParams);
        addView(infoLabel, createInfoLayoutParams());
    }

    private RelativeLayout.LayoutParams createInfoLayoutParams() {
        RelativeLayout.LayoutParams infoLabelLayoutParams
                = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Each corner aligns to two parent edges with a 10 dp margin; None only hides the label
        // and returns params without rules.
        if (placement == AdPosition.Bottom_Left) {
            infoLabelLayoutParams.addRule(ALIGN_PARENT_LEFT);
            infoLabelLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            infoLabelLayoutParams.leftMargin = getMarginPx();
            infoLabelLayoutParams.bottomMargin = getMarginPx();
        } else if (placement == AdPosition.Top_Left){
            infoLabelLayoutParams.addRule(ALIGN_PARENT_LEFT);
            infoLabelLayoutParams.addRule(ALIGN_PARENT_TOP);
            infoLabelLayoutParams.leftMargin = getMarginPx();
            infoLabelLayoutParams.topMargin = getMarginPx();
        } else if (placement == AdPosition.Top_Right){
            infoLabelLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            infoLabelLayoutParams.addRule(ALIGN_PARENT_TOP);
            infoLabelLayoutParams.rightMargin = getMarginPx();
            infoLabelLayoutParams.topMargin = getMarginPx();
        } else if (placement == AdPosition.Bottom_Right){
            infoLabelLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            infoLabelLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            infoLabelLayoutParams.rightMargin = getMarginPx();
            infoLabelLayoutParams.bottomMargin = getMarginPx();
        } else if (placement == AdPosition.None){
            infoLabel.setVisibility(GONE);
        }
        return infoLabelLayoutParams;
    }

    protected int getMarginPx() {
        return AndroidUtils.dpToPx(getContext(), 10);
    }

    public void setCompletionListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void clearCompletionListener() {
        this.listener = null;
    }

    @Override
    public void onProgressChanged(int t) {
        // The reported time is ignored; updateProgress reads position and duration from the player
        // itself.
        updateProgress();
    }

    void populate() {
        Logger3.log(1, 64, TAG, "StoryBaseVideoView: populate called");
        VideoPlayer mediaPlayer = Story.getInstance().getPlayer();
        if (mediaPlayer != null && textureView != null) {
            mediaPlayer.addProgressListener(this);
            mediaPlayer.addStateListener(this);

            // Replays the current state so a player that is already Prepared, Playing or Completed
            // updates the label; for Completed this may call onVideoCompleted right away.
            onPlayerStateChanged(mediaPlayer.getState());

            updateProgress();

            if (mediaPlayer.getState() == PlayerState.Completed) {
                infoLabel.setVisibility(GONE);
            } else {
                if (placement != AdPosition.None) { //if it isn't supposed to be hidden
                    infoLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void updateProgress() {
        VideoPlayer mediaPlayer = Story.getInstance().getPlayer();
        // Expects a player to exist; populate checks for one before calling, and the other callers
        // are the player's own callbacks.
        final int duration = mediaPlayer.getDuration();
        // Integer division truncates: duration 30000 ms at position 12500 ms gives 17 seconds.
        int seconds = (duration - mediaPlayer.getCurrentPosition()) / 1000;
        // Forced to 0 when the position has passed the duration, or when playback stopped exactly
        // at the end.
        if (seconds < 0 || (!mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() == duration)) {
            seconds = 0;
        }
        final int f_seconds = seconds;
        // Posted so the label changes on the UI thread through the view's message queue, using the
        // values captured here.
        infoLabel.post(new ProgressUpdater(this, duration, f_seconds));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.lastSurfaceTexture = surfaceTexture;
        setBlackBackground();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        setBlackBackground();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.lastSurfaceTexture = surfaceTexture;
        // Returning false leaves releasing the SurfaceTexture to the app, so refreshSurface can
        // still reuse lastSurfaceTexture.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        this.lastSurfaceTexture = surfaceTexture;
    }

    @Override
    public void onPlayerStateChanged(PlayerState state) {
        // Every state change repaints the black background behind the video.
        setBlackBackground();
        // The label stays hidden for placement None, as in populate().
        if (state == PlayerState.Prepared) {
            updateProgress();
            infoLabel.setVisibility(placement != AdPosition.None ? View.VISIBLE : GONE);
        } else if (state == PlayerState.Playing) {
            infoLabel.setVisibility(placement != AdPosition.None ? View.VISIBLE : GONE);
        } else if (state == PlayerState.Completed) {
            infoLabel.setVisibility(GONE);
            // Completion is forwarded only while a listener is set; clearCompletionListener stops
            // it.
            if (listener != null) {
                listener.onVideoCompleted();
            }
        }
    }

    @Override
    public void onPlayerEvent(VideoPlayer.EventListener playerEvent) {
    }

    protected void refreshSurface() {
        VideoPlayer mediaPlayer = Story.getInstance().getPlayer();
        if (mediaPlayer != null) {
            // Prefers the TextureView's live texture and falls back to the last one seen in
            // callbacks; with neither, the player keeps its current surface.
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture != null) {
                Logger3.log(1, 64, TAG, "StoryBaseVideoView: media player is paused. re-setting surface");
                // The old Surface is released before a new one replaces it, so at most one wrapper
                // is held.
                if (surface != null) {
                    surface.release();
                    surface = null;
                }

                surface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(surface);
            } else {
                Logger3.log(1, 64, TAG, "StoryInListVideoView: media player is paused but surface is null");
                if (lastSurfaceTexture != null) {
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }

                    surface = new Surface(lastSurfaceTexture);
                    mediaPlayer.setSurface(surface);
                }
            }
        }

        setBlackBackground();
    }

    private void setBlackBackground() {
        setBackgroundColor(Color.BLACK);
    }

    protected void releaseSurface() {
        Logger3.log(1, 64, TAG, "StoryBaseVideoView: releaseSurface called");
        if (surface != null) {
            Logger3.log(1, 64, TAG, "StoryBaseVideoView: surface release");
            surface.release();
            surface = null;
        }
    }

    /**
     * Clears resumePending even when playback cannot start. Returns true only when playback starts from
     * Prepared or start() is called; restarting a completed video returns false.
     */
    protected boolean resumeVideo(boolean fireEvent) {
        resumePending = false;
        Logger3.log(1, 64, TAG, "StoryBaseVideoView: resumeVideo called");
        if (!Story.isInitialized()) {
            return false;
        }

        VideoPlayer mediaPlayer = Story.getInstance().getPlayer();
        if (mediaPlayer != null) {
            // These states return false without touching the player.
            if (mediaPlayer.getState() == PlayerState.Created || mediaPlayer.getState() == PlayerState.Preparing || mediaPlayer.getState() == PlayerState.Error) {
                return false;
            }

            if (mediaPlayer.getState() == PlayerState.Completed) {
                mediaPlayer.play(1, true);
                return false;
            } else if (mediaPlayer.getState() == PlayerState.Prepared) {
                // The second argument is true if the caller asks for the event or autoplay is
                // allowed; for example, fireEvent false with the config flag off passes false.
                mediaPlayer.play(1, fireEvent || shouldAutoPlay());
            } else {
                // Any other state resumes through start.
                mediaPlayer.start();
            }
            return true;
        }
        return false;
    }

    protected void resetPausedPosition() {
        Logger3.log(1, 64, TAG, "StoryInListVideoView: resetPausedVideoPosition");
        savedPosition = 1;
    }

    protected void saveVideoPosition(int position) {
        Logger3.log(1, 64, TAG, "StoryBaseVideoView: Saving current video position = " + position);
        savedPosition = position;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters from the player so a detached view stops receiving progress and state
        // updates, then releases its Surface.
        super.onDetachedFromWindow();

        StoryImpl story = Story.getInstance();
        if (story != null) {
            VideoPlayer mediaPlayer = story.getPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.removeProgressListener(this);
                mediaPlayer.removeStateListener(this);
            }
        }
        releaseSurface();
    }

    private static final String TAG = "StoryBaseVideoView";

    protected boolean shouldAutoPlay() {
        // autoplay turned off for this view? keep video paused
        if (autoPlayAllowed == false) {
            Logger3.log(1, 64, TAG, "shouldAutoPlay: auto play flag is false");
            return false;
        } else {
            // Read on every call, so a config change applies to the next resume.
            boolean configIsEnabled = StoryConfigManager.getOptions().allowAutoplay;
            Logger3.log(1, 64, TAG, "shouldAutoPlay: config auto play flag is " + configIsEnabled);
            if (configIsEnabled == false) { //autoPlayAllowed == true at this point, but the config flag trumps
                return false;
            }
        }

        return true;
    }

    protected boolean isFullScreen() {
        return fullScreenEnabled;
    }

    boolean isStandardAspect(float videoRatio) {
        // Tolerance is 0.1 on the ratio: 1.85 is 0.072 from 1.778 and counts as 16:9, while 2.0
        // matches neither.
        return Math.abs(videoRatio - (16.0f / 9.0f)) < 0.1f || Math.abs(videoRatio - (4.0f / 3.0f)) < 0.1f;
    }

    @Override
    public void onPause() {
        activityPaused = true;
    }

    @Override
    public void onResume() {
        activityPaused = false;
    }

    public interface CompletionListener {
        public void onVideoCompleted();
    }
}
