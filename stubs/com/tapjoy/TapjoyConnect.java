// Stand-in for the Tapjoy SDK's connection: it never connects; requestTapjoyConnect() makes the
// instance and reports connectFail() on the main thread; asked before that, it hands an unconnected
// instance, which has no offers to show; it counts the times its offers were asked for (offersAsked).
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class TapjoyConnect {

    private static TapjoyConnect instance;
    private static int offersAsked;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, ?> flags, final TapjoyConnectNotifier notifier) {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (notifier != null) {
                    notifier.connectFail();
                }
            }
        });
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        return instance;
    }

    public void setVideoNotifier(TapjoyVideoNotifier notifier) {
    }

    public void setUserID(String userId) {
    }

    public void setVideoCacheCount(int count) {
    }

    public void appPause() {
    }

    public void appResume() {
    }

    public void showOffers() {
        synchronized (TapjoyConnect.class) {
            offersAsked++;
        }
    }

    public static synchronized int offersAsked() {
        return offersAsked;
    }
}
