/*
 * Reads the advertising ID and the limit-ad-tracking flag when run, then passes both to the
 * callback. Each call goes through MethodCall by reflection, so the advertising ID client class is
 * only looked up at run time.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import app.ads.MethodInvoker.MethodCall;

final class AdIdFetcher implements Runnable {
    final Context context;
    final AdUtils2.AdInfoCallback callback;

    AdIdFetcher(Context context, AdUtils2.AdInfoCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // When this check fails the method returns early, so the callback never fires.
        if (!AdUtils2.isAvailable(this.context)) return;
        String gaid = null;
        boolean limitAdTracking = false;

        try {
            Object adClient = new MethodCall(null, "getAdvertisingIdInfo").
                    setStaticClass(Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")).
                    addArg(Context.class, context).
                    invoke();
            gaid = (String) (new MethodCall(adClient, "getId").invoke());
            limitAdTracking = (Boolean) (new MethodCall(adClient, "isLimitAdTrackingEnabled").invoke());
        } catch (Exception e) {
            Log.w("Story", "Failed getting gaid");
            // Any failure, including a missing class, ends the run without a callback.
            return;
        }
        callback.onResult(gaid, limitAdTracking);
    }
}
