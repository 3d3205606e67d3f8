/*
 * Full-screen video view that plays through the shared player held by the Story singleton. The
 * constructor saves the player's current position, or 1 if playback had completed. onPause pauses
 * the player and saves its position, and onResume refreshes the surface and resumes. When a
 * surface becomes available, a completed or prepared player is seeked to 1 and any other player
 * resumes. releaseResources gives up the surface.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

public final class StoryFullScreenVideoView extends BaseVideoView {
    
    
    public StoryFullScreenVideoView(Context context) {
        super(context, AdPosition.Bottom_Left, true, false);
        
        VideoPlayer vp = Story.getInstance().getPlayer();
        
        if (vp != null) {
            // The position is read before the state check, so the end position of a completed
            // player is replaced below.
            int pausedPosition = vp.getCurrentPosition();
            
            if (vp.getPlayerState() == PlayerState.Completed) {
                // if playback has finished, start the video at the beginning
                pausedPosition = 1;
            }
            Logger3.log(3, 64, "StoryFullScreenVideoView", "StoryFullScreenVideoView ctor: initializing paused position " + 
                                       pausedPosition);
            saveVideoPosition(pausedPosition);
        }
    }
    
    @Override
    protected int getMarginPx() {
        return AndroidUtils.dpToPx(getContext(), 20);
    }
    
    @Override
    public void populate() {
        super.populate();
    }
    
    /**
     * Reads straight from the shared player, so it reflects playback started by any view that uses
     * that player.
     */
    public int getCurrentPosition() {
        return Story.getInstance().getPlayer().getCurrentPosition();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        VideoPlayer player = Story.getInstance().getPlayer();
        // A completed player is neither paused nor saved, so the saved position keeps its earlier
        // value, such as the 1 stored by the constructor.
        if (player != null && player.getPlayerState() != PlayerState.Completed) {
            player.pause();
            saveVideoPosition(player.getCurrentPosition());
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // refreshSurface runs before resumeVideo(false), the same order used in
        // onSurfaceTextureAvailable.
        refreshSurface();
        resumeVideo(false);
    }
    
    @Override
    protected void init() {
        Logger3.log(3, 64, "StoryFullScreenVideoView", "StoryFullScreenVideoView: init called");
        super.init();
        
        // activityPaused is cleared after super.init(), so the next available surface resumes
        // playback unless the flag is set again first.
        activityPaused = false;
        label = "Seconds left";
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger3.log(3, 64, "StoryFullScreenVideoView", "StoryFullScreenVideoView: onSurfaceTextureAvailable called");
        super.onSurfaceTextureAvailable(surface, width, height);
        refreshSurface();
        
        VideoPlayer vp = Story.getInstance().getPlayer();
        // A completed or just-prepared player is only seeked to 1, not started. In other states
        // playback resumes unless activityPaused is already set.
        if (vp.getPlayerState() == PlayerState.Completed || 
            vp.getPlayerState() == PlayerState.Prepared) {
            Logger3.log(3, 64, "StoryFullScreenVideoView", "StoryFullScreenVideoView: state is completed. seeking to start");
            vp.seekTo(1, true);
        } else if (!activityPaused) {
            Logger3.log(3, 64, "StoryFullScreenVideoView", "StoryFullScreenVideoView: activity is not paused. calling start");
            resumeVideo(false);
        }
    }
    
    /**
     * Size changes are ignored, and the base class handler is not called.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger3.log(3, 64, "StoryFullScreenVideoView", "StoryFullScreenVideoView: onSurfaceTextureDestroyed called");
        return super.onSurfaceTextureDestroyed(surface);
    }
    
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        super.onSurfaceTextureUpdated(surface);
    }
    
    /**
     * Lets go of the video surface, when the screen is left before the video ends.
     */
    public void releaseResources() {
        releaseSurface();
    }

    /**
     * Returns null while no textureView exists. Otherwise it returns TextureView.getBitmap, a
     * snapshot of the frame currently shown.
     */
    public Bitmap getBitmap() {
        if (textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }
}
