/*
 * Touch handler that gives a pressed view a bounce animation, schedules a long-press action and
 * reports a short tap through the callback.
 */
package app.ads;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

final class BounceTouchListener implements View.OnTouchListener {
	final Runnable delayedAction;
	final TouchFeedback.TouchListener callback;
	BounceTouchListener(Runnable delayedAction, TouchFeedback.TouchListener callback){
		this.delayedAction = delayedAction;
		this.callback = callback;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			TouchFeedback.longPressed = false;
			// delayedAction runs after 1000 ms unless a release removes it first.
			v.postDelayed(delayedAction, 1000);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.8f, 0.95f, 0.9f),
					ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.8f, 0.95f, 0.9f)
					);
			set.setDuration(300).start();
			v.setPressed(true);
			// Returning true for DOWN claims the gesture, so the later UP and CANCEL reach this
			// listener.
			return true;
		} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			v.removeCallbacks(delayedAction);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(v, "scaleX", 0.9f, 1.07f, 0.95f, 1f),
					ObjectAnimator.ofFloat(v, "scaleY", 0.9f, 1.07f, 0.95f, 1f)
					);
			// Only an UP while the shared longPressed flag is unset counts as a tap; CANCEL never
			// calls onBounce.
			if(action == MotionEvent.ACTION_UP && !TouchFeedback.longPressed){
				callback.onBounce(v);
			}
			TouchFeedback.longPressed = false;
			set.setDuration(300);
			set.start();
			v.setPressed(false);
		} 
		return false;
	}

}
