/*
 * Holds one process-wide DeviceSettings in a static field; get returns null until set is called.
 */
package com.galvidex.voice.system;

public class DeviceSettingsProvider {
    private static DeviceSettings sDeviceSettings;

    public synchronized static void set(DeviceSettings deviceSettings) {
        sDeviceSettings = deviceSettings;
    }

    public synchronized static DeviceSettings get() {
        return sDeviceSettings;
    }
}
