// Stand-in for the Adjust install-attribution SDK: tracking is a no-op.
package com.adjust.sdk;

public class Adjust {

    public static void onCreate(AdjustConfig config) {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
