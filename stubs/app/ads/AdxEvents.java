// Stand-in for the AdX tracking SDK's event calls (launch and in-app events); records nothing.
package app.ads;

import android.content.Context;

public class AdxEvents {

    public static void logLaunch(Context context, boolean update, int logLevel) {
    }

    public static void logEvent(Context context, String event, String data, String currency) {
    }
}
