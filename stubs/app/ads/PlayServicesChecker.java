// Stand-in for the Google Play services availability check: the device has Play services (the
// store that the billing stand-in answers for), so both checks answer 0 (available); the services
// themselves are stand-ins that serve nothing.
package app.ads;

import android.content.Context;

public final class PlayServicesChecker {

    public static int checkAvailability(Context context) {
        return 0;
    }

    public static int checkAvailable(Context context) {
        return 0;
    }
}
