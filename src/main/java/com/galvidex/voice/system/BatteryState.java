/*
 * Battery status paired with its numeric code. fromInt does a linear search for the matching code,
 * so 3 gives DISCHARGING, while any code that matches nothing, such as 0, falls back to UNKNOWN.
 */
package com.galvidex.voice.system;

/**
 * The codes are those of BatteryManager.BATTERY_STATUS_*.
 */
public enum BatteryState {
    UNKNOWN(1), CHARGING(2), DISCHARGING(3), NOT_CHARGING(4), FULL(5);

    final int mCode;

    BatteryState(int code) {
        mCode = code;
    }

    public static BatteryState fromInt(int code) {
        for (BatteryState state : values()) {
            if (state.mCode == code) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
