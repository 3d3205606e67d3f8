/*
 * Runnable that hides the full-screen ad's close button when the window state passed at
 * construction is fullscreen, and shows it otherwise.
 */
package app.ads;

import android.view.View;

import com.galvidex.adlib.activities.FullScreenAdActivity;

public class VisibilityUpdater implements Runnable {
	final WindowFlags state;
	final FullScreenAdActivity activity;
	public VisibilityUpdater(FullScreenAdActivity activity, WindowFlags state) {
		this.activity = activity;
		this.state = state;
	}
	@Override
	public void run() {
		FullScreenAdActivity.getCloseButton(activity).setVisibility(state.isFullscreen() ? View.GONE : View.VISIBLE);
	}
}
