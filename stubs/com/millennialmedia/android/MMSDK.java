// Stand-in for the Millennial Media SDK's global settings.
package com.millennialmedia.android;

public class MMSDK {

    public static void setBroadcastEvents(boolean enable) {
    }

    public static int getDefaultAdId() {
        return 1;
    }
}
