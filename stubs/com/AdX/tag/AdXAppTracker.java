// Stand-in for the AdX install-tracking SDK's referrer receiver: it logs the install referrer it
// is handed (tag "AdX").
package com.AdX.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdXAppTracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AdX", "install referrer: " + intent.getStringExtra("referrer"));
    }
}
