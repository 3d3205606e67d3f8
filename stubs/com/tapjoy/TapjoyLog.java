// Stand-in for the Tapjoy SDK's log switch: a no-op.
package com.tapjoy;

public class TapjoyLog {

    public static void enableLogging(boolean enable) {
    }
}
