/*
 * Forwards each received install broadcast, unchanged, to the Adjust, AdX and Google Analytics
 * campaign receivers in turn, creating each receiver anew per broadcast.
 */
package com.galvidex.adlib.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.AdX.tag.AdXAppTracker;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //Adjust broadcast receiver
        new AdjustReferrerReceiver().onReceive(context, intent);

        new AdXAppTracker().onReceive(context, intent);

        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
