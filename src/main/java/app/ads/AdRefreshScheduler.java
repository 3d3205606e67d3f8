/*
 * A terminal loader state that arranges the next fetch for one waterfall. Native and VAST cache
 * waterfalls get an alarm with a waterfall-specific action after delayMillis, while reward video
 * posts a message to RequestService at once. load returns null on every path, which ends the
 * chain.
 */
package app.ads;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

public class AdRefreshScheduler extends AdLoader2 {

    public Context context;
    public WaterfallType waterfall;

    private long delayMillis;

    public AdRefreshScheduler(Context context, WaterfallType waterfall, long delayMillis) {
        this.context = context;
        this.waterfall = waterfall;
        this.delayMillis = delayMillis;
    }

    @Override
    public AdLoader2 load() {
        switch (waterfall) {
            case NATIVE_AD:
                scheduleRefresh("com.galvidex.adlib.REFRESH_NATIVE_AD");
                break;
            case LREC_VAST_CACHE:
                scheduleRefresh("com.galvidex.adlib.REFRESH_LREC_VAST_CACHED_AD");
                break;
            case FULL_SCREEN_VAST_CACHE:
                scheduleRefresh("com.galvidex.adlib.REFRESH_FULL_SCREEN_VAST_CACHED_AD");
                break;
            case VIDEO_REWARD:
                // Reward video ignores delayMillis and is dispatched immediately.
                Message message = new Message();
                message.obj = null;
                message.what = 2086;
                RequestService.getInstance().dispatch(message);
                break;
            default:
                Assertions.check(BuildFlags.debug, "Refresh ad state - unhandled waterfall" + waterfall);
        }

        return null;
    }

    private void scheduleRefresh(String action) {
        AppLogger.getInstance().logInfo(waterfall, "Setting refresh for " + waterfall + ": " + delayMillis + " ms");
        Bundle extras = new Bundle();
        extras.putString("waterfall_type", waterfall.toString());
        // The trigger is absolute wall-clock time, so a delay of 1000 fires one second from now;
        // FLAG_CANCEL_CURRENT cancels a matching pending intent from an earlier call before the
        // new one is made.
        AlarmScheduler.schedule(context.getApplicationContext(), action, extras, System.currentTimeMillis() + delayMillis,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
