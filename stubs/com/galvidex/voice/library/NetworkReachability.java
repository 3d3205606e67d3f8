// Stand-in for the native engine's network watcher (see Library): asks the ConnectivityManager.
package com.galvidex.voice.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvidex.voice.NetworkType;

public class NetworkReachability {

    private final ConnectivityManager mConnectivityManager;

    public NetworkReachability(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public NetworkType getNetworkType() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NOT_CONNECTED;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }
}
