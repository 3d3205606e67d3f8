// Stand-in for the Amazon mobile ads SDK's banner layout: no ad is served; loadAd() reports
// onAdFailedToLoad() on the main thread.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

    private AdListener listener;

    public AdLayout(Context context, AdSize size) {
        super(context);
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError("no fill"));
                }
            }
        });
        return true;
    }
}
