/*
 * Supplies one ready-made ad taken from the request at prepare time. load only schedules a task
 * that releases the caller's semaphore after one second.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

public class PingerLoader implements AdRequest3<NativeAd> {

    private NativeAd ad;

    @Override
    public void prepare(AdConfig context, AdPreferences config, AdRequest2 adRequest, AdSource source) {
        ad = adRequest.getSizeInfo();
    }

    @Override
    public List<NativeAd> getResponses() {
        // A null ad still yields a one-element list holding null.
        return Arrays.asList(ad);
    }

    @Override
    public void load(AdView.AdType type, Semaphore lock) {
        TimerHolder.getTimer().schedule(new FetchTimerTask(this, lock), 1000);
    }
}
