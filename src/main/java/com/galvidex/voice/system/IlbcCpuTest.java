package com.galvidex.voice.system;

import android.content.Context;

import com.galvidex.voice.library.Library;

/**
 * Measures once per app version whether the CPU runs the iLBC codec, and echo cancellation with
 * noise suppression, fast enough, and stores the outcome in the preferences.
 */
public class IlbcCpuTest {

    private final Context mContext;
    private final DeviceSettings mDeviceSettings;

    public IlbcCpuTest(Context context, DeviceSettings deviceSettings) {
        mContext = context;
        mDeviceSettings = deviceSettings;
    }

    public boolean shouldRunTest() {
        return mDeviceSettings.getLongSetting(DeviceSettings.CPU_TEST_LAST_RUN_DATE_MS_FIELD_NAME) == 0
                || !new VersionInfo(mContext).getVersionName().equals(
                        mDeviceSettings.getStringSetting(DeviceSettings.CPU_TEST_LAST_SEEN_VERSION_FIELD_NAME));
    }

    /**
     * A ratio is how many times faster than real time the engine ran the work.
     */
    public void runTest() {
        boolean useLowestCostCodec = Library.getIlbcRealtimeRatio() < mDeviceSettings.getIlbcRealtimeRatioThreshold();
        boolean keepAecNs = Library.getAecNsRealtimeRatio() >= mDeviceSettings.getAecNSRealtimeRatioThreshold();

        mDeviceSettings.setParameterByName(DeviceSettings.CPU_TEST_LAST_RUN_DATE_MS_FIELD_NAME, System.currentTimeMillis());
        mDeviceSettings.setParameterByName(DeviceSettings.CPU_TEST_LAST_SEEN_VERSION_FIELD_NAME, new VersionInfo(mContext).getVersionName());
        PTAPIPreferenceManager preferenceManager = PTAPIPreferenceManager.getInstance(mContext);
        preferenceManager.updatePreferencesFromAudioSettings(mContext, mDeviceSettings);
        preferenceManager.updateDevicePreferencesFromAudioSettings(mContext, useLowestCostCodec);
        preferenceManager.updateAecNSDevicePreferencesFromAudioSettings(mContext, keepAecNs);
    }
}
