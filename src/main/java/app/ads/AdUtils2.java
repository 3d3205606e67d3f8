package app.ads;

import android.content.Context;

/**
 * The advertising id lookup of the story SDK.
 */
class AdUtils2 {

    interface AdInfoCallback {
        void onResult(String advertisingId, boolean limitAdTracking);
    }

    /**
     * Whether Google Play services can answer.
     */
    static boolean isAvailable(Context context) {
        return PlayServicesChecker.checkAvailability(context) == 0;
    }
}
