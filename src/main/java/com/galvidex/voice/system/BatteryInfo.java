package com.galvidex.voice.system;

public class BatteryInfo {

    private final BatteryState mBatteryState;
    private final int mBatteryLevel;

    public BatteryInfo(BatteryState batteryState, int batteryLevel) {
        mBatteryState = batteryState;
        mBatteryLevel = batteryLevel;
    }

    /**
     * The state as its BatteryManager code; BatteryState.fromInt turns it back.
     */
    public int getBatteryState() {
        return mBatteryState.mCode;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }
}
