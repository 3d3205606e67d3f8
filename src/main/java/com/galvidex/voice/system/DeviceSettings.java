/*
 * Holds a device's call and audio tuning values as a JSON object: a fixed set of defaults and a
 * current copy. That copy can be changed by JSON text, by another DeviceSettings, by a
 * settings-server response or by single setParameterByName calls. The constructor must load every
 * default before it applies the given text, because update only accepts keys already present in
 * the current settings and logs and drops the rest. Typed getters read the current object: the
 * generic ones from DeviceSettingsObserver and one named accessor per setting. getAsJsonString
 * writes the object back out, either in full or as only the values that differ from the defaults.
 * Every JSON failure is rethrown as SettingsParseException.
 */
package com.galvidex.voice.system;

import android.annotation.SuppressLint;

import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.SettingsKeyNotFoundException;
import com.galvidex.voice.exceptions.SettingsParseException;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettings implements DeviceSettingsObserver {

    private final static String TAG = "DeviceSettings";

    /**
     * Log lines from update and from each setParameterByName overload go through the shared
     * service logger, prefixed with this class's simple name.
     */
    private PTAPILogger mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), DeviceSettings.class.getSimpleName() + " : ");

    /**
     * Keys read by updateFromSettingsServer: the response must hold an object under "result" whose
     * "deviceSettingsOverride" entry is itself JSON text, not a nested object.
     */
    public static final String SETTING_SERVER_DEVICE_SETTINGS_OVERRIDE_KEY = "deviceSettingsOverride";
    public static final String SETTING_SERVER_SUCCESS = "success";
    public static final String SETTING_SERVER_RESULT = "result";
    /**
     * Filled once in the constructor and never written afterwards; it is the key set the current
     * settings start from and the baseline that getAsJsonString(true) compares against.
     */
    private final JSONObject mDefaultJsonSettings;
    /**
     * Replaced by a fresh object at the end of each successful update, but setParameterByName
     * writes into it in place, so it can gain keys that the defaults lack.
     */
    private JSONObject mCurrentJsonSettings;
    public static final String GET_RINGBACK_STYLE_DEFAULT_LITERAL = "RINGBACK_US";
    public static final int SPECIAL_MODE_SDG = 3;
    public static final int SPECIAL_AUDIO_SOURCE_VOICE_COMMUNICATION = 7;
    public static final int SAMSUNG_CALL_MODE_4 = 4;
    /**
     * Each setting below is a pair: the JSON key it is stored under and its default, which the
     * constructor loads into mDefaultJsonSettings; incoming JSON and setParameterByName must use
     * exactly these key strings.
     */
    public static final String USE_MODE_API_FIELD_NAME = "useModeApi";
    public static final boolean USE_MODE_API_DEFAULT = false;
    public static final String GENERATE_FOR_SET_CALL_FIELD_NAME = "generateForSetCall";
    public static final boolean GENERATE_FOR_SET_CALL_DEFAULT = false;
    public static final String USE_ROUTING_API_FIELD_NAME = "useRoutingApi";
    public static final boolean USE_ROUTING_API_DEFAULT = false;
    public static final String GET_INITIAL_VOLUME_LEVEL_FIELD_NAME = "getInitialVolumeLevel";
    public static final int GET_INITIAL_VOLUME_LEVEL_DEFAULT = 5;
    public static final String USE_GALAXY_FIX_FIELD_NAME = "useGalaxyFix";
    public static final boolean USE_GALAXY_FIX_DEFAULT = false;
    public static final String USE_LATE_TOGGLE_MODE_FIELD_NAME = "useLateToggleMode";
    public static final boolean USE_LATE_TOGGLE_MODE_DEFAULT = false;
    public static final String USE_WEBRTC_IMPL_FIELD_NAME = "useWebRTCImpl";
    public static final boolean USE_WEBRTC_IMPL_DEFAULT = false;
    public static final String GET_MICROPHONE_SOURCE_FIELD_NAME = "onGetMicrophoneSource";
    public static final int GET_MICROPHONE_SOURCE_DEFAULT = 0;
    public static final String GET_AEC_TYPE_FIELD_NAME = "getAecType";
    public static final String GET_AEC_TYPE_DEFAULT = "AUTO_SELECT";
    public static final String GET_AEC_TAIL_MS_FIELD_NAME = "getAecTailMs";
    public static final int GET_AEC_TAIL_MS_DEFAULT = 200;
    public static final String GET_INCALL_STREAM_FIELD_NAME = "getInCallStream";
    public static final int GET_INCALL_STREAM_DEFAULT = 0;
    public static final String GET_TARGET_MODE_FIELD_NAME = "getTargetMode";
    public static final int GET_TARGET_MODE_DEFAULT = 3;
    public static final String GET_SPEAKERPHONE_MODE_FIELD_NAME = "getSpeakerphoneMode";
    public static final int GET_SPEAKERPHONE_MODE_DEFAULT = 3;
    public static final String GET_WAKE_LOCK_FLAGS_FIELD_NAME = "getWakeLockFlags";
    public static final int GET_WAKE_LOCK_FLAGS_DEFAULT = 9;
    public static final String USE_MODE_SPEAKERPHONE_ENABLE_FIELD_NAME = "useSetModeSpeakerphoneEnable";
    public static final boolean USE_MODE_SPEAKERPHONE_ENABLE_DEFAULT = false;
    public static final String USE_LOWEST_COST_CODEC_FIELD_NAME = "useLowestCostCodec";
    public static final boolean USE_LOWEST_COST_CODEC_DEFAULT = false;
    public static final String ILBC_REALTIME_RATIO_THRESHOLD_FIELD_NAME = "ilbcRealtimeRatioThreshold";
    public static final int ILBC_REALTIME_RATIO_THRESHOLD_DEFAULT = 3;
    public static final String AEC_NS_REALTIME_RATIO_THRESHOLD_FIELD_NAME = "aecNsRealtimeRatioThreshold";
    public static final double AEC_NS_REALTIME_RATIO_THRESHOLD_DEFAULT = 1.3;
    public static final String GET_MEDIA_CONFIG_CLOCK_RATE_HZ_FIELD_NAME = "getMediaConfigClockRateHz";
    public static final int GET_MEDIA_CONFIG_CLOCK_RATE_HZ_DEFAULT = 8000;
    public static final String GET_MIC_CLOCK_RATE_HZ_FIELD_NAME = "getMicClockRateHz";
    public static final int GET_MIC_CLOCK_RATE_HZ_DEFAULT = 48000;
    public static final String GET_AUDIO_LEVEL_TOWARD_PHONE_FIELD_NAME = "getAudioLevelTowardPhone";
    public static final double GET_AUDIO_LEVEL_TOWARD_PHONE_DEFAULT = 3.0;
    public static final String GET_AUDIO_LEVEL_TOWARD_NETWORK_FIELD_NAME = "getAudioLevelTowardNetwork";
    /**
     * Declared as a double, so the default is stored as 1.0 and printed as "1.0"; an incoming
     * integer 1 for this key therefore counts as non-default in getAsJsonString(true).
     */
    public static final double GET_AUDIO_LEVEL_TOWARD_NETWORK_DEFAULT = 1;
    public static final String GET_JB_MAX_PRE_MS_FIELD_NAME = "getMediaConfigJbMaxPreMs";
    public static final int GET_JB_MAX_PRE_MS_DEFAULT = 720;
    public static final String GET_JB_MIN_PRE_MS_FIELD_NAME = "getMediaConfigJbMinPreMs";
    public static final int GET_JB_MIN_PRE_MS_DEFAULT = 80;
    public static final String GET_JB_MAX_MS_FIELD_NAME = "getMediaConfigJbMaxMs";
    public static final int GET_JB_MAX_MS_DEFAULT = 800;
    public static final String GET_JB_INIT_MS_FIELD_NAME = "getMediaConfigJbInitMs";
    public static final int GET_JB_INIT_MS_DEFAULT = 120;
    public static final String GET_DEF_REC_LATENCY_MS_FIELD_NAME = "getMediaConfigDefRecLatencyMs";
    public static final int GET_DEF_REC_LATENCY_MS_DEFAULT = 60;
    public static final String GET_DEF_PLAY_LATENCY_MS_FIELD_NAME = "getMediaConfigDefPlayLatencyMs";
    public static final int GET_DEF_PLAY_LATENCY_MS_DEFAULT = 100;
    public static final String GET_RINGBACK_STYLE_FIELD_NAME = "getRingbackStyle";
    public static final String GET_RINGBACK_STYLE_DEFAULT = GET_RINGBACK_STYLE_DEFAULT_LITERAL;
    public static final String GET_SIP_LOG_LEVEL_FIELD_NAME = "getSipLogLevel";
    public static final int GET_SIP_LOG_LEVEL_DEFAULT = 6;
    public static final String USE_AGC_FIELD_NAME = "useAgc";
    public static final boolean USE_AGC_DEFAULT = true;
    public static final String GET_AGC_MIN_LEVEL_FIELD_NAME = "getAgcMinLevel";
    public static final int GET_AGC_MIN_LEVEL_DEFAULT = 38;
    public static final String GET_AGC_MAX_LEVEL_FIELD_NAME = "getAgcMaxLevel";
    public static final int GET_AGC_MAX_LEVEL_DEFAULT = 142;
    public static final String GET_AGC_TARGET_DB_LEVEL_FIELD_NAME = "getAgcTargetDbLevel";
    public static final int GET_AGC_TARGET_DB_LEVEL_DEFAULT = 3;
    public static final String GET_AGC_COMPRESSION_GAIN_DB_LEVEL_FIELD_NAME = "getAgcCompressionGainDbLevel";
    public static final int GET_AGC_COMPRESSION_GAIN_DB_LEVEL_DEFAULT = 9;
    public static final String USE_NS_FIELD_NAME = "useNs";
    public static final boolean USE_NS_DEFAULT = true;
    public static final String GET_NS_POLICY_FIELD_NAME = "getNsPolicy";
    public static final int GET_NS_POLICY_DEFAULT = 2;
    public static final String USE_LOW_BIT_RATE_CODECS_FIELD_NAME = "useLowBitRateCodecs";
    public static final boolean USE_LOW_BIT_RATE_CODECS_DEFAULT = true;
    public static final String CPU_TEST_LAST_SEEN_VERSION_FIELD_NAME = "cpuTestLastSeenVersion";
    public static final String CPU_TEST_LAST_SEEN_VERSION_DEFAULT = "";
    public static final String CPU_TEST_LAST_RUN_DATE_MS_FIELD_NAME = "cpuTestLastRunDate";
    /**
     * Declared int but loaded into the defaults as a Long, so the stored value has the long type
     * that getLongSetting reads.
     */
    public static final int CPU_TEST_LAST_RUN_DATE_MS_DEFAULT = 0;


    /**
     * The boxed-value constructors below are what the lint suppression covers; the defaults are
     * all in place before update(settings) runs on the caller's text.
     */
    @SuppressLint("UseValueOf")
    public DeviceSettings(String settings) {
        try {
            mDefaultJsonSettings = new JSONObject();
            mDefaultJsonSettings.put(USE_MODE_API_FIELD_NAME, new Boolean(USE_MODE_API_DEFAULT));
            mDefaultJsonSettings.put(GENERATE_FOR_SET_CALL_FIELD_NAME, new Boolean(GENERATE_FOR_SET_CALL_DEFAULT));
            mDefaultJsonSettings.put(USE_ROUTING_API_FIELD_NAME, new Boolean(USE_ROUTING_API_DEFAULT));
            mDefaultJsonSettings.put(GET_INITIAL_VOLUME_LEVEL_FIELD_NAME, new Integer(GET_INITIAL_VOLUME_LEVEL_DEFAULT));
            mDefaultJsonSettings.put(USE_GALAXY_FIX_FIELD_NAME, new Boolean(USE_GALAXY_FIX_DEFAULT));
            mDefaultJsonSettings.put(USE_LATE_TOGGLE_MODE_FIELD_NAME, new Boolean(USE_LATE_TOGGLE_MODE_DEFAULT));
            mDefaultJsonSettings.put(USE_WEBRTC_IMPL_FIELD_NAME, new Boolean(USE_WEBRTC_IMPL_DEFAULT));
            mDefaultJsonSettings.put(GET_MICROPHONE_SOURCE_FIELD_NAME, new Integer(GET_MICROPHONE_SOURCE_DEFAULT));
            mDefaultJsonSettings.put(GET_AEC_TYPE_FIELD_NAME, new String(GET_AEC_TYPE_DEFAULT));
            mDefaultJsonSettings.put(GET_AEC_TAIL_MS_FIELD_NAME, new Integer(GET_AEC_TAIL_MS_DEFAULT));
            mDefaultJsonSettings.put(GET_INCALL_STREAM_FIELD_NAME, new Integer(GET_INCALL_STREAM_DEFAULT));
            mDefaultJsonSettings.put(GET_TARGET_MODE_FIELD_NAME, new Integer(GET_TARGET_MODE_DEFAULT));
            mDefaultJsonSettings.put(GET_SPEAKERPHONE_MODE_FIELD_NAME, new Integer(GET_SPEAKERPHONE_MODE_DEFAULT));
            mDefaultJsonSettings.put(GET_WAKE_LOCK_FLAGS_FIELD_NAME, new Integer(GET_WAKE_LOCK_FLAGS_DEFAULT));
            mDefaultJsonSettings.put(USE_MODE_SPEAKERPHONE_ENABLE_FIELD_NAME, new Boolean(USE_MODE_SPEAKERPHONE_ENABLE_DEFAULT));
            mDefaultJsonSettings.put(USE_LOWEST_COST_CODEC_FIELD_NAME, new Boolean(USE_LOWEST_COST_CODEC_DEFAULT));
            mDefaultJsonSettings.put(ILBC_REALTIME_RATIO_THRESHOLD_FIELD_NAME, new Integer(ILBC_REALTIME_RATIO_THRESHOLD_DEFAULT));
            mDefaultJsonSettings.put(AEC_NS_REALTIME_RATIO_THRESHOLD_FIELD_NAME, new Double(AEC_NS_REALTIME_RATIO_THRESHOLD_DEFAULT));
            mDefaultJsonSettings.put(GET_MEDIA_CONFIG_CLOCK_RATE_HZ_FIELD_NAME, new Integer(GET_MEDIA_CONFIG_CLOCK_RATE_HZ_DEFAULT));
            mDefaultJsonSettings.put(GET_MIC_CLOCK_RATE_HZ_FIELD_NAME, new Integer(GET_MIC_CLOCK_RATE_HZ_DEFAULT));
            mDefaultJsonSettings.put(GET_AUDIO_LEVEL_TOWARD_PHONE_FIELD_NAME, new Double(GET_AUDIO_LEVEL_TOWARD_PHONE_DEFAULT));
            mDefaultJsonSettings.put(GET_AUDIO_LEVEL_TOWARD_NETWORK_FIELD_NAME, new Double(GET_AUDIO_LEVEL_TOWARD_NETWORK_DEFAULT));
            mDefaultJsonSettings.put(GET_JB_MAX_MS_FIELD_NAME, new Integer(GET_JB_MAX_MS_DEFAULT));
            mDefaultJsonSettings.put(GET_JB_MIN_PRE_MS_FIELD_NAME, new Integer(GET_JB_MIN_PRE_MS_DEFAULT));
            mDefaultJsonSettings.put(GET_JB_MAX_PRE_MS_FIELD_NAME, new Integer(GET_JB_MAX_PRE_MS_DEFAULT));
            mDefaultJsonSettings.put(GET_JB_INIT_MS_FIELD_NAME, new Integer(GET_JB_INIT_MS_DEFAULT));
            mDefaultJsonSettings.put(GET_DEF_REC_LATENCY_MS_FIELD_NAME, new Integer(GET_DEF_REC_LATENCY_MS_DEFAULT));
            mDefaultJsonSettings.put(GET_DEF_PLAY_LATENCY_MS_FIELD_NAME, new Integer(GET_DEF_PLAY_LATENCY_MS_DEFAULT));
            mDefaultJsonSettings.put(GET_RINGBACK_STYLE_FIELD_NAME, new String(GET_RINGBACK_STYLE_DEFAULT));
            mDefaultJsonSettings.put(GET_SIP_LOG_LEVEL_FIELD_NAME, new Integer(GET_SIP_LOG_LEVEL_DEFAULT));
            mDefaultJsonSettings.put(USE_AGC_FIELD_NAME, new Boolean(USE_AGC_DEFAULT));
            mDefaultJsonSettings.put(GET_AGC_MIN_LEVEL_FIELD_NAME, new Integer(GET_AGC_MIN_LEVEL_DEFAULT));
            mDefaultJsonSettings.put(GET_AGC_MAX_LEVEL_FIELD_NAME, new Integer(GET_AGC_MAX_LEVEL_DEFAULT));
            mDefaultJsonSettings.put(GET_AGC_TARGET_DB_LEVEL_FIELD_NAME, new Integer(GET_AGC_TARGET_DB_LEVEL_DEFAULT));
            mDefaultJsonSettings.put(GET_AGC_COMPRESSION_GAIN_DB_LEVEL_FIELD_NAME, new Integer(GET_AGC_COMPRESSION_GAIN_DB_LEVEL_DEFAULT));
            mDefaultJsonSettings.put(USE_NS_FIELD_NAME, new Boolean(USE_NS_DEFAULT));
            mDefaultJsonSettings.put(GET_NS_POLICY_FIELD_NAME, new Integer(GET_NS_POLICY_DEFAULT));
            mDefaultJsonSettings.put(USE_LOW_BIT_RATE_CODECS_FIELD_NAME, new Boolean(USE_LOW_BIT_RATE_CODECS_DEFAULT));
            mDefaultJsonSettings.put(CPU_TEST_LAST_SEEN_VERSION_FIELD_NAME, new String(CPU_TEST_LAST_SEEN_VERSION_DEFAULT));
            mDefaultJsonSettings.put(CPU_TEST_LAST_RUN_DATE_MS_FIELD_NAME, new Long(CPU_TEST_LAST_RUN_DATE_MS_DEFAULT));
            // The current settings start as a separate object holding the same default mappings,
            // so later writes to the current set never touch the defaults.
            mCurrentJsonSettings = new JSONObject(mDefaultJsonSettings, Common.getNames(mDefaultJsonSettings));
            // Applies the caller's JSON text on top of the defaults; malformed text makes update
            // throw, so construction fails rather than returning an object with partial settings.
            update(settings);
        } catch (JSONException ex) {
            // SettingsParseException must be unchecked, since the constructor declares no
            // exceptions; every method here converts JSONException the same way.
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * Copies the candidate's full current settings, not only its non-defaults, through update, so
     * only keys already known here are taken and the rest are logged; the candidate is only read.
     */
    public void copyFrom(final DeviceSettings candidate) {
        final String settings = candidate.getAsJsonString(false);
        update(settings);
    }

    /**
     * Merges JSON object text into the current settings: each key already present is overwritten
     * with the candidate's value and type, and any other key is logged at WARNING and skipped. The
     * merge runs on a copy that replaces mCurrentJsonSettings only after every key is applied, so
     * a parse failure leaves the previous settings untouched. Example: on defaults,
     * {"getTargetMode":4,"foo":1} sets getTargetMode to 4 and warns about foo.
     */
    public void update(final String candidate) {
        try {
            // Empty text, an empty object and an empty array mean no change; "[]" has to be caught
            // here because JSONObject cannot parse an array, so any non-empty array still fails.
            // The candidate must be non-null, as equals is called on it.
            if (candidate.equals("") || candidate.equals("{}") || candidate.equals("[]")) return;
            final JSONObject candidateSet = new JSONObject(candidate);
            final JSONObject internalCurrentJsonSettingsReference = new JSONObject(mCurrentJsonSettings, Common.getNames(mCurrentJsonSettings));
            for (final String key : Common.getNames(candidateSet)) {
                if (internalCurrentJsonSettingsReference.has(key)) {
                    mLogger.log(Level.FINEST, "key: " + key + " value: " + candidateSet.get(key));
                    // The value keeps the candidate's JSON type, so a key may change from number
                    // to string; the typed getters then depend on org.json coercion to read it
                    // back.
                    internalCurrentJsonSettingsReference.put(key, candidateSet.get(key));
                } else {
                    mLogger.log(Level.WARNING, "device key not found " + key);
                }
            }
            mCurrentJsonSettings = internalCurrentJsonSettingsReference;
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * Reads result.deviceSettingsOverride as a string and hands it to update; a missing result
     * object or override entry raises SettingsParseException, while an empty string or "{}" leaves
     * the settings as they are.
     */
    public void updateFromSettingsServer(final JSONObject settings) {
        String deviceSettingsJson;
        try {
            deviceSettingsJson = settings.getJSONObject(SETTING_SERVER_RESULT).getString(SETTING_SERVER_DEVICE_SETTINGS_OVERRIDE_KEY);
            update(deviceSettingsJson);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * With false, returns every current setting in its stored type. With true, returns only the
     * settings whose text differs from the default's text, each written as a string. Example:
     * after setParameterByName("getTargetMode", 4) the result is {"getTargetMode":"4"}, which
     * update can take back in because the typed getters coerce numeric strings.
     */
    public String getAsJsonString(final boolean nonDefaultsOnly) {
        try {
            final JSONObject internalCurrentJsonSettingsReference;
            if (nonDefaultsOnly) {
                internalCurrentJsonSettingsReference = new JSONObject();
                for (final String key : Common.getNames(mCurrentJsonSettings)) {
                    // Values are compared as text, not by type: an int 1 stored for
                    // getAudioLevelTowardNetwork gives "1" against the default "1.0" and is
                    // reported, while the string "3" for getTargetMode matches the default 3 and
                    // is left out.
                    final String value = mCurrentJsonSettings.get(key).toString();
                    // A key added by setParameterByName has no default to compare with, so the
                    // whole call fails with SettingsKeyNotFoundException, rethrown below as
                    // SettingsParseException.
                    if (!mDefaultJsonSettings.has(key)) {
                        throw new SettingsKeyNotFoundException(key, mCurrentJsonSettings.toString(), mDefaultJsonSettings.toString());
                    }
                    final String defaultValue = mDefaultJsonSettings.get(key).toString();
                    if (!value.equals(defaultValue)) {
                        // Stored through toString, so booleans and numbers come out as JSON
                        // strings, e.g. true becomes "true".
                        internalCurrentJsonSettingsReference.put(key, mCurrentJsonSettings.get(key).toString());
                    }
                }
                return internalCurrentJsonSettingsReference.toString();
            }
            return mCurrentJsonSettings.toString();
        } catch (SettingsKeyNotFoundException ex) {
            throw new SettingsParseException(ex.toString());
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * Each setParameterByName overload writes straight into the current settings without the
     * known-key check that update applies, so a new name becomes a new key. Under org.json a null
     * String removes the key instead, after which its getter throws SettingsParseException.
     */
    public void setParameterByName(final String name, final String value) {
        try {
            mLogger.log(Level.FINEST, "setParameterByName " + name + "=>" + value);
            mCurrentJsonSettings.put(name, value);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * The value is unboxed for the log message, so a null Boolean raises NullPointerException
     * before anything is stored.
     */
    public void setParameterByName(final String name, final Boolean value) {
        try {
            mLogger.log(Level.FINEST, "setParameterByName " + name + "=>" + Boolean.toString(value));
            mCurrentJsonSettings.put(name, value);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * The int and long overloads keep the numeric type, so getIntSetting and getLongSetting read
     * the value back without coercion.
     */
    public void setParameterByName(final String name, final int value) {
        try {
            mLogger.log(Level.FINEST, "setParameterByName " + name + "=>" + Integer.toString(value));
            mCurrentJsonSettings.put(name, value);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    public void setParameterByName(final String name, final long value) {
        try {
            mLogger.log(Level.FINEST, "setParameterByName " + name + "=>" + Long.toString(value));
            mCurrentJsonSettings.put(name, value);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * org.json rejects NaN and infinite numbers with JSONException, which surfaces as
     * SettingsParseException and leaves the old value in place.
     */
    public void setParameterByName(final String name, final double value) {
        try {
            mLogger.log(Level.FINEST, "setParameterByName " + name + "=>" + Double.toString(value));
            mCurrentJsonSettings.put(name, value);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * Each named accessor reads one key through a typed getter, so it throws
     * SettingsParseException when that key is missing or its value cannot be coerced to the return
     * type.
     */
    public boolean useModeApi() {
        return getBooleanSetting(USE_MODE_API_FIELD_NAME);
    }

    public boolean generateForSetCall() {
        return getBooleanSetting(GENERATE_FOR_SET_CALL_FIELD_NAME);
    }

    public boolean useRoutingApi() {
        return getBooleanSetting(USE_ROUTING_API_FIELD_NAME);
    }

    public int getInitialVolumeLevel() {
        return getIntSetting(GET_INITIAL_VOLUME_LEVEL_FIELD_NAME);
    }

    public boolean useGalaxyFix() {
        return getBooleanSetting(USE_GALAXY_FIX_FIELD_NAME);
    }

    public boolean useLateToggleMode() {
        return getBooleanSetting(USE_LATE_TOGGLE_MODE_FIELD_NAME);
    }

    public boolean useWebRTCImpl() {
        return getBooleanSetting(USE_WEBRTC_IMPL_FIELD_NAME);
    }

    public int onGetMicrophoneSource() {
        return getIntSetting(GET_MICROPHONE_SOURCE_FIELD_NAME);
    }

    public String getAecType() {
        return getStringSetting(GET_AEC_TYPE_FIELD_NAME);
    }

    /**
     * This and the other String accessors for numeric settings return the number as text: the
     * default 200 comes back as "200", and a double default such as 3.0 for
     * getAudioLevelTowardPhone comes back as "3.0".
     */
    public String getAecTailMs() {
        return getStringSetting(GET_AEC_TAIL_MS_FIELD_NAME);
    }

    public String getMediaConfigClockRateHz() {
        return getStringSetting(GET_MEDIA_CONFIG_CLOCK_RATE_HZ_FIELD_NAME);
    }

    public String getMicClockRateHz() {
        return getStringSetting(GET_MIC_CLOCK_RATE_HZ_FIELD_NAME);
    }

    public String getAudioLevelTowardPhone() {
        return getStringSetting(GET_AUDIO_LEVEL_TOWARD_PHONE_FIELD_NAME);
    }

    public String getAudioLevelTowardNetwork() {
        return getStringSetting(GET_AUDIO_LEVEL_TOWARD_NETWORK_FIELD_NAME);
    }

    public int getInCallStream() {
        return getIntSetting(GET_INCALL_STREAM_FIELD_NAME);
    }

    public int getWakeLockFlags() {
        return getIntSetting(GET_WAKE_LOCK_FLAGS_FIELD_NAME);
    }

    public int getSpeakerphoneMode() {
        return getIntSetting(GET_SPEAKERPHONE_MODE_FIELD_NAME);
    }

    public int getTargetMode() {
        return getIntSetting(GET_TARGET_MODE_FIELD_NAME);
    }

    public boolean useSetModeSpeakerphoneEnable() {
        return getBooleanSetting(USE_MODE_SPEAKERPHONE_ENABLE_FIELD_NAME);
    }

    public boolean useLowestCostCodec() {
        return getBooleanSetting(USE_LOWEST_COST_CODEC_FIELD_NAME);
    }

    public boolean useAgc() {
        return getBooleanSetting(USE_AGC_FIELD_NAME);
    }

    public int getAgcMinLevel() {
        return getIntSetting(GET_AGC_MIN_LEVEL_FIELD_NAME);
    }

    public int getAgcMaxLevel() {
        return getIntSetting(GET_AGC_MAX_LEVEL_FIELD_NAME);
    }

    public int getAgcTargetDbLevel() {
        return getIntSetting(GET_AGC_TARGET_DB_LEVEL_FIELD_NAME);
    }

    public int getAgcCompressionGainDbLevel() {
        return getIntSetting(GET_AGC_COMPRESSION_GAIN_DB_LEVEL_FIELD_NAME);
    }

    public boolean useNs() {
        return getBooleanSetting(USE_NS_FIELD_NAME);
    }

    public int getNsPolicy() {
        return getIntSetting(GET_NS_POLICY_FIELD_NAME);
    }

    public boolean useLowBitRateCodecs() {
        return getBooleanSetting(USE_LOW_BIT_RATE_CODECS_FIELD_NAME);
    }

    /**
     * Read as an int, so a fractional value stored under this key is narrowed, e.g. 3.7 reads as
     * 3.
     */
    public int getIlbcRealtimeRatioThreshold() {
        return getIntSetting(ILBC_REALTIME_RATIO_THRESHOLD_FIELD_NAME);
    }

    public double getAecNSRealtimeRatioThreshold() {
        return getDoubleSetting(AEC_NS_REALTIME_RATIO_THRESHOLD_FIELD_NAME);
    }

    public String getJbMaxMs() {
        return getStringSetting(GET_JB_MAX_MS_FIELD_NAME);
    }

    public String getJbMinPreMs() {
        return getStringSetting(GET_JB_MIN_PRE_MS_FIELD_NAME);
    }

    public String getJbMaxPreMs() {
        return getStringSetting(GET_JB_MAX_PRE_MS_FIELD_NAME);
    }

    public String getJbInitMs() {
        return getStringSetting(GET_JB_INIT_MS_FIELD_NAME);
    }

    public String getDefRecLatencyMs() {
        return getStringSetting(GET_DEF_REC_LATENCY_MS_FIELD_NAME);
    }

    public String getDefPlayLatencyMs() {
        return getStringSetting(GET_DEF_PLAY_LATENCY_MS_FIELD_NAME);
    }

    /**
     * Missing keys and values that cannot be read as an int, such as non-numeric strings, become
     * SettingsParseException; numeric strings written by getAsJsonString(true) are parsed.
     */
    @Override
    public int getIntSetting(final String identifier) {
        try {
            return mCurrentJsonSettings.getInt(identifier);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * Not part of DeviceSettingsObserver; it is the getter matching cpuTestLastRunDate, whose
     * default is stored as a Long.
     */
    public long getLongSetting(final String identifier) {
        try {
            return mCurrentJsonSettings.getLong(identifier);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * Besides real booleans, org.json also accepts the strings "true" and "false" here, which lets
     * the string values written by getAsJsonString(true) read back.
     */
    @Override
    public boolean getBooleanSetting(final String identifier) {
        try {
            return mCurrentJsonSettings.getBoolean(identifier);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * Any stored type is returned as its text, so this fails only when the key is absent, never on
     * the value's type.
     */
    @Override
    public String getStringSetting(final String identifier) {
        try {
            return mCurrentJsonSettings.getString(identifier);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }

    /**
     * Ints and numeric strings are widened or parsed, so a value stored with the int overload of
     * setParameterByName still reads back as a double.
     */
    @Override
    public double getDoubleSetting(final String identifier) {
        try {
            return mCurrentJsonSettings.getDouble(identifier);
        } catch (JSONException ex) {
            throw new SettingsParseException(ex.toString());
        }
    }
}
