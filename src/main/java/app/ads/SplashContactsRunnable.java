/*
 * Submits the splash screen's contact list as one batch request, then asks TextFreeService to
 * ensure its state, in that order.
 */
package app.ads;

import com.galvidex.sideline.activities.TFSplash;

import java.util.List;

public class SplashContactsRunnable implements Runnable {
    final TFSplash activity;
    final List contacts;

    public SplashContactsRunnable(TFSplash splash, List list) {
        activity = splash;
        contacts = list;
    }

    @Override
    public void run() {
        RequestService2.getInstance().submitBatchList(contacts);
        TextFreeService.getInstance().ensureState();
    }
}
