package com.galvidex.voice.system;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names the device for the settings server and holds the audio overrides known for it.
 */
public class DeviceCompatibility {

    /**
     * Audio setting overrides keyed by "brand/model". None are known yet.
     */
    private static final String AUDIO_OVERRIDES_BY_DEVICE = "{}";

    private final String mDeviceType;
    private final JSONObject mAudioOverrides;

    public DeviceCompatibility(String brand, String product, String device, String model, int sdk, String libVersion)
            throws JSONException {
        mDeviceType = brand + "/" + product + "/" + device + "/" + model + "/" + sdk + "/" + libVersion;
        mAudioOverrides = new JSONObject(AUDIO_OVERRIDES_BY_DEVICE).optJSONObject(brand + "/" + model);
    }

    public DeviceSettings getAudioSetting() {
        return new DeviceSettings(mAudioOverrides == null ? "" : mAudioOverrides.toString());
    }

    public String getDeviceType() {
        return mDeviceType;
    }
}
