/*
 * Runnable that, when run, calls removeView on overlay.㵼 for one View; constructing it changes
 * nothing.
 */
package app.ads;

import android.view.View;

import com.jirbo.adcolony.AdColonyOverlay;

public class RemoveViewTask implements Runnable {
    final View view;
    final AdColonyOverlay overlay;

    public RemoveViewTask(AdColonyOverlay overlay2, View view2) {
        overlay = overlay2;
        view = view2;
    }

    @Override
    public void run() {
        overlay.㵼.removeView(view);
    }
}
