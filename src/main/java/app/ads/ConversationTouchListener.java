/*
 * Touch listener that logs an "Open Text Menu" analytics event when the navigation layout is
 * touched.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;

public class ConversationTouchListener implements View.OnTouchListener {

    final Conversation.ConversationCallbacks callbacks;

    public ConversationTouchListener(Conversation.ConversationCallbacks callbacks){
        this.callbacks = callbacks;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event){

        if (v.getId() == R.id.rl_navigation_layout) {
            FlurryManager2.getInstance().logUntimedEvent("Open Text Menu");
        }

        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        // The event is logged for every touch event on that layout, including moves and releases.
        return false;
    }

}
