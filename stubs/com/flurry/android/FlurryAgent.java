// Stand-in for the Flurry analytics SDK's FlurryAgent: every call is a no-op.
package com.flurry.android;

import java.util.Map;

public final class FlurryAgent {

    public static void init(String apiKey, String userId) {
    }

    public static void logEvent(String event) {
    }

    public static void logEvent(String event, boolean timed) {
    }

    public static void logEvent(String event, Map<String, String> params) {
    }

    public static void endTimedEvent(String event) {
    }

    public static void setUserId(String userId) {
    }

    public static void setLocation(float latitude, float longitude) {
    }
}
