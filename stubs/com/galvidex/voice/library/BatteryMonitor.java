// Stand-in for the native engine's battery watcher (see Library). It reports nothing.
package com.galvidex.voice.library;

import android.content.Context;

import com.galvidex.voice.IBatteryStateReceiver;

public class BatteryMonitor {

    public BatteryMonitor(Context context, IBatteryStateReceiver receiver) {
    }
}
