// Stand-in for the Millennial Media SDK's interstitial: no ad is served; fetch() reports
// requestFailed() on the main thread.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {

    private RequestListener listener;

    public MMInterstitial(Context context) {
    }

    public void setApid(String apid) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Always false here; the SDK returns true once a fetched ad is ready.
     */
    public boolean isAdAvailable() {
        return false;
    }

    public void fetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.requestFailed(MMInterstitial.this, new MMException("no fill"));
                }
            }
        });
    }

    public boolean display() {
        return false;
    }
}
