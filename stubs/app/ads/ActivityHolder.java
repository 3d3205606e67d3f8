// Stand-in for the AdColony SDK's entry point, under the name the code uses: it keeps what it is
// given and serves no ad.
package app.ads;

import android.app.Activity;

public class ActivityHolder {

    private static Activity activity;
    private static String customId;

    public static void configure(Activity context, String version, String appId, String... zoneIds) {
        activity = context;
    }

    public static Activity get() {
        return activity;
    }

    public static void setCustomId(String id) {
        customId = id;
    }

    public static String getCustomId() {
        return customId;
    }

    public static void setAdvertisingId(String id) {
    }

    public static void register(RewardListener listener) {
    }

    static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
