/*
 * Callback that receives a BatteryInfo when the battery state is reported.
 */
package com.galvidex.voice;

import com.galvidex.voice.system.BatteryInfo;

public interface IBatteryStateReceiver {

    void handleBatteryStateChanged(BatteryInfo batteryInfo);
}
