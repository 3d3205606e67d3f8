// Stand-in for the Google mobile ads SDK's banner view: no ad is served; loadAd() reports
// onAdFailedToLoad(3) (no fill) on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import app.ads.AdListenerBase;
import app.ads.AdSizes;
import app.ads.GoogleAdRequest;

public class AdView extends FrameLayout {

    private AdListenerBase listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSizes size) {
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

    public void destroy() {
        listener = null;
    }
}
