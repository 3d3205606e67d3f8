/*
 * Shared base for conversation rows whose timestamp is shown while the list scrolls and faded out
 * afterwards. Each row keeps a visibility state; setTimestampVisibilityByScrollingState only
 * records it, and updateTimestampVisibility, called from the subclasses' bind methods, applies it
 * to timestampView, which subclasses must assign before then. The fade_out animation is loaded
 * once per row and its listener receives the row itself.
 */
package com.galvidex.sideline.ui.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.sideline.R;

import util.FadeAnimationListener;

/**
 * Abstract {@link LinearLayout} representing conversation list item with animated
 * timestamp.
 *
 */
public abstract class AbstractConversationItemAnimatedTimestamp extends LinearLayout {

    public TextView timestampView;

    /**
     * Null until a state is set, and while it is null updateTimestampVisibility changes nothing.
     */
    private TimestampVisibility visibilityState;
    private boolean fadeCancelled;
    private Animation fadeAnimation;

    public enum TimestampVisibility {
        VISIBLE, INVISIBLE, FADING
    }

    /**
     * These static accessors let code outside the class read and change a row's private fade
     * state; each setter returns the value it stored.
     */
    public static TimestampVisibility setVisibilityState(AbstractConversationItemAnimatedTimestamp item, TimestampVisibility state) {
        item.visibilityState = state;
        return state;
    }

    public static boolean isFadeCancelled(AbstractConversationItemAnimatedTimestamp item) {
        return item.fadeCancelled;
    }

    public static boolean setFadeCancelled(AbstractConversationItemAnimatedTimestamp item, boolean fadeCancelled) {
        item.fadeCancelled = fadeCancelled;
        return fadeCancelled;
    }

    public AbstractConversationItemAnimatedTimestamp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    protected void initAnimation() {
        fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeAnimation.setAnimationListener(new FadeAnimationListener(this));
    }

    protected void updateTimestampVisibility() {

        Animation animation = timestampView.getAnimation();
        if (visibilityState == TimestampVisibility.VISIBLE) {
            if ((animation != null) && (!animation.hasEnded())) {
                // Set before cancel so the flag is already true when the cancelled animation is
                // reported to its listener.
                fadeCancelled = true;
                animation.cancel();
                animation.reset();
            }
            timestampView.setVisibility(View.VISIBLE);
        } else if (visibilityState == TimestampVisibility.INVISIBLE) {
            timestampView.setVisibility(View.INVISIBLE);
        } else if (visibilityState == TimestampVisibility.FADING) {
            // A fade that is already running is left alone rather than restarted.
            if ((animation == null) || (!animation.hasStarted() || animation.hasEnded())) {
                timestampView.startAnimation(fadeAnimation);
            }
        }
    }

    /**
     * Showing first cancels any running fade, then a fresh fade starts, so the row ends in the
     * FADING state.
     */
    public void resetTimestampFade() {
        visibilityState = TimestampVisibility.VISIBLE;
        updateTimestampVisibility();
        visibilityState = TimestampVisibility.FADING;
        updateTimestampVisibility();
    }

    /**
     * Scrolling forces VISIBLE; when scrolling stops only a VISIBLE row moves to FADING, while
     * INVISIBLE, FADING or unset stay as they are.
     */
    public void setTimestampVisibilityByScrollingState(boolean scrolling) {
        if (scrolling) {
            visibilityState = TimestampVisibility.VISIBLE;
        } else if (visibilityState == TimestampVisibility.VISIBLE) {
            visibilityState = TimestampVisibility.FADING;
        }
    }

}
