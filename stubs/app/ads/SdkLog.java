// Stand-in for the story video ad SDK's logger, under the name the code uses: writes to the Android
// log.
package app.ads;

import android.util.Log;

final class SdkLog {

    static void log(int level, int area, String tag, String message) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level + 2)), tag, message);
    }
}
