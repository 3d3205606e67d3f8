/*
 * Handles alarm broadcasts that refresh native and cached VAST ads. It cancels the alarm for the
 * received action and reads the waterfall type from the extras. If the configuration is logged, it
 * loads the ad at once in the foreground or flags it for a later refresh while the app is in the
 * background.
 */
package com.galvidex.adlib.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ads.AdLoader;
import app.ads.AdManager;
import app.ads.AdPreferences;
import app.ads.AlarmScheduler;
import app.ads.AppLogger;
import app.ads.WaterfallType;

public class RefreshAdBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isRefreshAction(intent)) {
            AlarmScheduler.cancel(context, intent.getAction());
            WaterfallType type = WaterfallType.parseWaterfall(intent.getExtras().getString("waterfall_type"));
            boolean isAppInBackground = AdManager.getInstance().getAppConfig().isAppInBackground();
            boolean isLogged = AdManager.getInstance().getAppConfig().isLogged();
            // A null type or isLogged false drops the broadcast, after its alarm has already been
            // cancelled.
            if (isLogged && type != null) {
                AppLogger.getInstance().logInfo(type, "Refreshing ad: " + type.getAdType() + " isAppInBackgound = " + isAppInBackground + " isLogged = " + isLogged);
                if (!isAppInBackground) {
                    AdLoader.load(type);
                } else {
                    AdPreferences.getInstance().setShouldRefreshAd(type, true);
                }
            }
        }
    }

    private boolean isRefreshAction(Intent intent) {
        String action = intent.getAction();

        // Only these three actions are handled, and any other action is ignored.
        return action.equals("com.galvidex.adlib.REFRESH_NATIVE_AD") ||
                action.equals("com.galvidex.adlib.REFRESH_LREC_VAST_CACHED_AD") ||
                action.equals("com.galvidex.adlib.REFRESH_FULL_SCREEN_VAST_CACHED_AD");
    }
}
