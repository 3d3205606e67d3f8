/*
 * Runs on the UI thread once ActivityFocusWaiter sees focus, and resets and redraws the native ad
 * views in ADC.native_ad_view_list that belong to the current activity.
 */
package app.ads;

import com.jirbo.adcolony.ADC;
import com.jirbo.adcolony.AdColonyNativeAdView;

class NativeAdRefresher implements Runnable {

    final ActivityFocusWaiter waiter;

    NativeAdRefresher(ActivityFocusWaiter _waiter) {
        waiter = _waiter;
    }

    @Override
    public void run() {
        for (int i = 0; i < (int) ADC.native_ad_view_list.size(); i++) {
            AdColonyNativeAdView tmp_ad = ADC.native_ad_view_list.get(i);
            if (tmp_ad != null) {
                // A view qualifies only when its 鷭 is ADC.activity() and its 纫 is false. Null
                // entries in the list are skipped.
                if (ADC.activity() == tmp_ad.鷭 && !tmp_ad.纫) {
                    // invalidate() after changing đ makes the view repaint with the new state. Its
                    // 㵼, when non-null, is reset and repainted the same way.
                    tmp_ad.đ = false;
                    tmp_ad.invalidate();
                    if (tmp_ad.㵼 != null) {
                        tmp_ad.㵼.鷭 = false;
                        tmp_ad.㵼.invalidate();
                    }
                }
            }
        }
    }
}
