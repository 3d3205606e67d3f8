// Stand-in for the Adjust SDK's install-referrer receiver: it logs the install referrer it is
// handed (tag "Adjust").
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Adjust", "install referrer: " + intent.getStringExtra("referrer"));
    }
}
