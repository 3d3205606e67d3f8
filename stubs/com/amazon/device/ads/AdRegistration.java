// Stand-in for the Amazon mobile ads SDK's registration: no-ops.
package com.amazon.device.ads;

public class AdRegistration {

    public static void enableTesting(boolean enable) {
    }

    public static void enableLogging(boolean enable) {
    }

    public static void setAppKey(String appKey) {
    }
}
