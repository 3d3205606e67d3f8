/*
 * Reports ad clicks and location timing and accuracy to Flurry. Click and timing events first turn
 * raw values into bucket labels, then go through FlurryManager with immediate sending.
 * logLocationEvent instead calls FlurryAgent directly with its own parameter map.
 */
package app.ads;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.galvidex.adlib.activities.ActivityWrapper;
import com.galvidex.adlib.ui.AdView;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogger {

    public static void logAdClick(Context context, AdView.AdType adType) {
        String location = "";
        // Flagship apps report the screen name: the wrapper's declared screen name, or else the
        // context class's simple name, mapped through AdView.ScreenName. An unmapped name sends
        // nothing.
        if (AdManager.getInstance().isFlagship()) {
            AdView.ScreenName screenName = AdView.ScreenName.fromString(
                context instanceof ActivityWrapper ? ((ActivityWrapper) context)
                    .getScreenName() : context.getClass().getSimpleName());

            if(screenName == null) {
                return;
            }

            location = screenName.toString();
        }
        else {
            // Other apps map banners to "main" and rectangles to "keypad". Any other type leaves
            // location empty, and FlurryManager skips empty values, so nothing is sent unless
            // parameters for this event were already pending.
            if(adType == AdView.AdType.BANNER) {
                location = "main";
            }
            else if(adType == AdView.AdType.RECT) {
                location = "keypad";
            }
        }

        FlurryManager.getInstance().addEventParam("Click on Ad", "location", location, true);
    }

    public static void logLocationGood(long locationLoadTime) {
        Preconditions.checkArgument(BuildFlags.DEBUG && locationLoadTime >= 0,
                "timeToReceiveLocation should be positive");

        // Integer division drops the fraction before bucketing, and each bucket includes its upper
        // bound. For example, 3999 ms is 3 s and lands in "0-3", 5500 ms is 5 s and lands in
        // "3-5", and 41000 ms goes to "40+".
        long loadTimeInSec = locationLoadTime / 1000;

        String locCaptureTime;

        if (loadTimeInSec <= 3) {
            locCaptureTime = "0-3";
        } else if (loadTimeInSec <= 5) {
            locCaptureTime = "3-5";
        } else if (loadTimeInSec <= 10) {
            locCaptureTime = "5-10";
        } else if (loadTimeInSec <= 20) {
            locCaptureTime = "10-20";
        } else if (loadTimeInSec <= 30) {
            locCaptureTime = "20-30";
        } else if (loadTimeInSec <= 40) {
            locCaptureTime = "30-40";
        } else {
            locCaptureTime = "40+";
        }

        Assertions.assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(locCaptureTime),
                "Param should be a not null value");

        FlurryManager.getInstance().addEventParam("Location Good", "seconds after start",
                locCaptureTime, true);
    }

    public static void logLocationNew(long timeToReceiveLocation) {
        Preconditions.checkArgument(BuildFlags.DEBUG && timeToReceiveLocation >= 0,
                "timeToReceiveLocation should be positive");

        long loadTimeInSec = timeToReceiveLocation / 1000;
        String locCaptureTime;

        // Same bucketing as logLocationGood, except that 10 to 20 s is split in two: 12000 ms
        // gives "10-15", and 15999 ms is 15 s and also gives "10-15".
        if (loadTimeInSec <= 3) {
            locCaptureTime = "0-3";
        } else if (loadTimeInSec <= 5) {
            locCaptureTime = "3-5";
        } else if (loadTimeInSec <= 10) {
            locCaptureTime = "5-10";
        } else if (loadTimeInSec <= 15) {
            locCaptureTime = "10-15";
        } else if (loadTimeInSec <= 20) {
            locCaptureTime = "15-20";
        } else if (loadTimeInSec <= 30) {
            locCaptureTime = "20-30";
        } else if (loadTimeInSec <= 40) {
            locCaptureTime = "30-40";
        } else {
            locCaptureTime = "40+";
        }

        Assertions.assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(locCaptureTime),
                "Param should be a not null value");

        FlurryManager.getInstance().addEventParam("Location New", "seconds after start",
                locCaptureTime, true);
    }

    public static void logLocationEvent(Location location) {
        final boolean newLocationPresent = (location != null);
        Map<String, String> params = new HashMap<String, String>();

        if (newLocationPresent) {
            String accuracyStr;

            // Accuracy is in meters, with upper bounds included: 50 gives "0-50" and 50.1 gives
            // "50-200".
            if (location.getAccuracy() <= 50) {
                accuracyStr = "0-50";
            } else if (location.getAccuracy() <= 200) {
                accuracyStr = "50-200";
            } else if (location.getAccuracy() <= 500) {
                accuracyStr = "200-500";
            } else {
                accuracyStr = "500+";
            }

            Assertions.assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(accuracyStr),
                    "Param should be a not null value");

            params.put("accuracy in meters", accuracyStr);
        }

        // Source is always sent, so a null location still logs an event marked as fallback, with
        // no accuracy.
        params.put("Source", newLocationPresent ? "new loc" : "fallback loc");
        FlurryAgent.logEvent("Location", params);
    }
}
