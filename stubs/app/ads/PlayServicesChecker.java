// Stand-in for the Google Play services availability check: Play services are not on this device,
// so both checks answer 1 (service missing); 0 would mean available.
package app.ads;

import android.content.Context;

public final class PlayServicesChecker {

    public static int checkAvailability(Context context) {
        return 1;
    }

    public static int checkAvailable(Context context) {
        return 1;
    }
}
