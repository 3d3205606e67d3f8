/*
 * Long-press action: it sets the shared TouchFeedback.longPressed flag before calling the
 * listener's onLongPress with the view.
 */
package app.ads;

import android.view.View;

final class LongPressRunnable implements Runnable {
	final TouchFeedback.TouchListener listener;
	final View view;

	LongPressRunnable(final TouchFeedback.TouchListener listener, final View view) {
		super();
		this.listener = listener;
		this.view = view;
	}

	public void run() {
		TouchFeedback.longPressed = true;
		listener.onLongPress(view);
	}
}
