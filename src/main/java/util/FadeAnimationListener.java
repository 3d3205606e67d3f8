/*
 * Animation listener that acts only when a timestamp fade ends: it either consumes a pending
 * cancellation or records and applies the hidden state.
 */
package util;

import android.view.View;
import android.view.animation.Animation;

import com.galvidex.sideline.ui.conversation.AbstractConversationItemAnimatedTimestamp;

/**
 * Hides a conversation item's timestamp when its fade-out ends, unless the fade was cancelled to
 * show the timestamp again.
 */
public class FadeAnimationListener implements Animation.AnimationListener {

    private final AbstractConversationItemAnimatedTimestamp item;

    public FadeAnimationListener(AbstractConversationItemAnimatedTimestamp item) {
        this.item = item;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (AbstractConversationItemAnimatedTimestamp.isFadeCancelled(item)) {
            // Cleared here so that the next fade ending without a cancel hides the timestamp
            // again.
            AbstractConversationItemAnimatedTimestamp.setFadeCancelled(item, false);
        } else {
            AbstractConversationItemAnimatedTimestamp.setVisibilityState(item,
                    AbstractConversationItemAnimatedTimestamp.TimestampVisibility.INVISIBLE);
            // Both the stored state and the view are set, so the item's own record matches what is
            // on screen.
            item.timestampView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
