// Stand-in for the Millennial Media SDK's log level switch: a no-op.
package com.millennialmedia.android;

public class MMLog {

    public static void setLogLevel(int level) {
    }
}
