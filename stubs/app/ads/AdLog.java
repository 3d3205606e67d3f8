// Stand-in for the Google mobile ads SDK's logger: writes to the Android log.
package app.ads;

import android.util.Log;

final class AdLog {

    private static final String TAG = "Ads";

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void log(String message) {
        Log.i(TAG, message);
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    static void logException(String message, Throwable t) {
        Log.w(TAG, message, t);
    }
}
