package app.ads;

import android.os.SystemClock;

class RepeatRunnable implements Runnable {
	final EmojiKeyboardFragment.RepeatingTouchListener touchListener;

	RepeatRunnable(EmojiKeyboardFragment.RepeatingTouchListener touchRunnable) {
		this.touchListener = touchRunnable;
	}

	@Override
	public void run() {
		if (touchListener.pressedView == null) {
			return;
		}

		touchListener.handler.removeCallbacksAndMessages(touchListener.pressedView);

		touchListener.handler.postAtTime(this, touchListener.pressedView, SystemClock.uptimeMillis() + touchListener.repeatInterval);
		touchListener.clickListener.onClick(touchListener.pressedView);
	}
}
