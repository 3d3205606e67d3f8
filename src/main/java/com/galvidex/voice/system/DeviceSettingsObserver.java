/*
 * Typed lookup of a setting by its key, implemented by DeviceSettings over its JSON store.
 */
package com.galvidex.voice.system;

public interface DeviceSettingsObserver {

    int getIntSetting(final String identifier);
    boolean getBooleanSetting(final String identifier);
    String getStringSetting(final String identifier);
    double getDoubleSetting(final String identifier);

}
