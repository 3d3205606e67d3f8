/*
 * Shows a story video full screen in a landscape activity, with an optional round "Visit Us"
 * button over it. onCreate builds the layout, populates the video view and registers for
 * completion; completion stores the last frame as the poster and closes. Back press releases the
 * view and reports exit with false, while the button's touch callback releases the shared player
 * and reports exit with true. Pause and resume are forwarded to the view, and volume keys mute the
 * player while it is playing.
 */
package com.ellevan.library;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.StoryFullScreenVideoView;
import app.ads.Logger3;
import app.ads.VideoPlayer;
import app.ads.Story;
import app.ads.BaseVideoView;
import app.ads.ViewStyler;
import app.ads.AndroidUtils;
import app.ads.TouchFeedback;

public class StoryFullScreenVideoActivity extends Activity implements BaseVideoView.CompletionListener,
        TouchFeedback.TouchListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        RelativeLayout rootView = new RelativeLayout(this);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootView);
        // The video view is added first, so the button added later draws above it in the
        // RelativeLayout.
        videoView = new StoryFullScreenVideoView(this);
        rootView.addView(videoView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int defaultMargin = AndroidUtils.dpToPx(this, 16);
        // Only show the "Visit Us" button when the ad has a link to follow
        if (!TextUtils.isEmpty(Story.getInstance().getResponse().getRedirectUrl())) {
            addVisitButton(rootView, defaultMargin);
        }
        videoView.populate();
        videoView.setCompletionListener(this);
        Story.getInstance().trackEvents(new int[] {11, 8});
    }

    private void addVisitButton(RelativeLayout rootView, int defaultMargin) {
        visitUsButton = new TextView(this);
        rootView.addView(visitUsButton);
        RelativeLayout.LayoutParams visitParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        visitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        visitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        visitParams.rightMargin = defaultMargin;
        visitParams.bottomMargin = defaultMargin;
        visitUsButton.setLayoutParams(visitParams);
        visitUsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        visitUsButton.setTextColor(Color.WHITE);
        visitUsButton.setText("Visit\nUs");
        visitUsButton.setGravity(Gravity.CENTER);
        // The same 35dp padding on every side, with the oval background, gives a ring around the
        // two-line text.
        int vertPadding = AndroidUtils.dpToPx(this, 35);
        visitUsButton.setPadding(vertPadding, vertPadding, vertPadding, vertPadding);
        visitUsButton.setTypeface(null, Typeface.BOLD);
        final GradientDrawable visitBackgroundShape = new GradientDrawable();
        visitBackgroundShape.setShape(GradientDrawable.OVAL);
        visitBackgroundShape.setColor(-8740350);
        visitBackgroundShape.setStroke(AndroidUtils.dpToPx(this, 6), Color.WHITE);
        ViewStyler.applyBackground(visitUsButton, visitBackgroundShape);
        // Touch callbacks on the button go to onBounce and onLongPress below.
        TouchFeedback.attach(visitUsButton, this);
    }

    @Override
    public void onVideoCompleted() {
        // Only a non-null frame replaces the poster, so a failed capture keeps the previous one.
        Bitmap lastFrame = videoView.getBitmap();
        if (lastFrame != null) {
            Story.getInstance().setPosterBitmap(lastFrame);
        }
        // The listener is cleared before finishing, so a later completion callback cannot reach
        // this closing activity.
        videoView.clearCompletionListener();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The listener is cleared before releasing, so releasing cannot trigger onVideoCompleted
        // and a second finish.
        videoView.clearCompletionListener();
        videoView.releaseResources();
        Story.getInstance().onExitFullscreen(false);
        Story.getInstance().trackEvents(new int[] {7});
        super.onBackPressed();
    }

    @Override
    public void onBounce(View view) {
        // Unlike the back path, this releases the shared player from Story rather than the view's
        // resources.
        VideoPlayer player = Story.getInstance().getPlayer();
        if (player != null) {
            player.release();
        }
        Story.getInstance().onExitFullscreen(true);
        finish();
    }

    @Override
    public void onLongPress(View view) {
        // do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger3.log(Log.DEBUG, 64, "StoryFullScreenVideoActivity",
                "StoryFullScreenVideoActivity: onResume called");
        // The first resume comes straight after onCreate, where populate has already set up the
        // view, so only later resumes, after onPause, call the view's onResume.
        if (!isFirstResume) {
            Logger3.log(Log.DEBUG, 64, "StoryFullScreenVideoActivity",
                    "StoryFullScreenVideoActivity: onResume calling start");
            videoView.onResume();
        }
        isFirstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger3.log(Log.DEBUG, 64, "StoryFullScreenVideoActivity",
                "StoryFullScreenVideoActivity: onPause. Pausing player");
        videoView.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            handleVolumeKey();
        }
        // The key still goes to the default handling, so the system volume changes as usual after
        // muting.
        return super.onKeyDown(keyCode, event);
    }

    private void handleVolumeKey() {
        if (Story.getInstance().getPlayer().isPlaying()) {
            Story.getInstance().getPlayer().mute();
        }
    }
    
    private TextView visitUsButton;
    private StoryFullScreenVideoView videoView;
    /**
     * Starts true and is cleared at the end of the first onResume.
     */
    private boolean isFirstResume = true;
}
