// Stand-in for the Tapjoy SDK's placement event: no content is served; send() reports
// sendEventFail() on the main thread.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJEvent {

    private final TJEventCallback callback;

    public TJEvent(Context context, String placement, TJEventCallback callback) {
        this.callback = callback;
    }

    public void enableAutoPresent(boolean enable) {
    }

    public void enablePreload(boolean enable) {
    }

    public void send() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.sendEventFail(TJEvent.this, new TJError());
                }
            }
        });
    }

    public boolean isContentReady() {
        return false;
    }

    public void showContent() {
    }
}
