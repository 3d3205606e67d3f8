// Stand-in for the Google mobile ads SDK's InterstitialAd, under the name the code uses: no ad is
// served; loadAd() reports onAdFailedToLoad(3) (no fill) on the main thread.
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GoogleAdView {

    private AdListenerBase listener;

    public GoogleAdView(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListenerBase listener) {
        this.listener = listener;
    }

    public void loadAd(GoogleAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
