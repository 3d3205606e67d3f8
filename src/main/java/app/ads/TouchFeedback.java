package app.ads;

import android.view.View;

public class TouchFeedback {
	/**
	 * One flag shared by every attached view; LongPressRunnable sets it when a long press fires.
	 */
	protected static boolean longPressed = false;
	/**
	 * Applies a touch listener to the view that reports bounces and long presses.
	 *
	 * @param view The view the touch listener is set on
	 */
	public static void attach(View view, TouchListener listener) {
		final LongPressRunnable longPressedRunnable = new LongPressRunnable(listener, view);

		BounceTouchListener touchListener = new BounceTouchListener(longPressedRunnable, listener);
		// Replaces any touch listener already set on the view.
		view.setOnTouchListener(touchListener);
	}

	public interface TouchListener {
		public void onBounce(final View v);

		public void onLongPress(final View v);
	}
}
