/*
 * Keeps audio and device settings in step with the app's default SharedPreferences, copying values
 * in both directions between the preference store and a DeviceSettings object. A single instance,
 * built on first request, resolves every preference key from string resources once and reuses them
 * for all reads and writes. Loading goes through updateSettingsFromPreferences or
 * updateAudioSettingsFromPreferences, which push typed values into DeviceSettings by parameter
 * name and fall back to fixed defaults. Saving goes through updatePreferencesFromAudioSettings,
 * which writes the same keys back and sets a "done once" flag. Clearing that flag after a load
 * with overrides lets callers tell whether the stored values still need a fresh write.
 */
package com.galvidex.voice.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.galvidex.voice.PTAPILogger;
import com.galvidex.voice.R;
import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.SettingsParseException;

import java.util.logging.Level;

/**
 * Provides generic Preference Management functionality that can be used to manage both the main app preferences
 * as well as the audio DeviceSettings.
 */
public class PTAPIPreferenceManager {

    private static final String TAG = "PTAPIPreferenceManager";
    
	/**
	 * Every key below is final and assigned only in the private constructor from a string
	 * resource, so the stored key names are set by the resources rather than by this class.
	 */
	private final String PREFERENCE_KEY_UPDATE_HAS_BEEN_DONE_ONCE;
	private final String PREFERENCE_KEY_SIP_LOG_LEVEL;
	private final String PREFERENCE_KEY_CPU_TEST_LAST_RUN_DATE_MS;
	private final String PREFERENCE_KEY_CPU_TEST_LAST_SEEN_VERSION;

	private final String PREFERENCE_KEY_COMPAT_OVERRIDE;
	private final String PREFERENCE_KEY_GENERATE_FOR_SET_CALL;
	private final String PREFERENCE_KEY_USE_ROUTING_API;
	private final String PREFERENCE_KEY_GET_INITIAL_VOLUME_LEVEL;
	private final String PREFERENCE_KEY_USE_GALAXY_FIX;
	private final String PREFERENCE_KEY_USE_LATE_TOGGLE_MODE;
	private final String PREFERENCE_KEY_USE_WEBRTC_IMPL;
	private final String PREFERENCE_KEY_GET_MICROPHONE_SOURCE;
	private final String PREFERENCE_KEY_GET_AEC_TYPE;
	private final String PREFERENCE_KEY_GET_AEC_TAIL_MS;
	private final String PREFERENCE_KEY_GET_TARGET_MODE;
	private final String PREFERENCE_KEY_GET_INCALL_STREAM;
	private final String PREFERENCE_KEY_GET_MEDIA_CONFIG_CLOCK_RATE_HZ;
	private final String PREFERENCE_KEY_GET_MIC_CLOCK_RATE_HZ;
	private final String PREFERENCE_KEY_GET_AUDIO_LEVEL_TOWARD_PHONE;
	private final String PREFERENCE_KEY_GET_AUDIO_LEVEL_TOWARD_NETWORK;
	private final String PREFERENCE_KEY_GET_WAKE_LOCK_CPU;
	private final String PREFERENCE_KEY_GET_WAKE_LOCK_SCREEN_DIM;
	private final String PREFERENCE_KEY_GET_WAKE_LOCK_WIFI;
	private final String PREFERENCE_KEY_GET_WAKE_LOCK_WIFI_MULTI;
	private final String PREFERENCE_KEY_USE_LOWEST_COST_CODEC;
	private final String PREFERENCE_KEY_ILBC_REALTIME_RATIO_THRESHOLD;
    private final String PREFERENCE_KEY_GET_USE_AGC;
    private final String PREFERENCE_KEY_GET_AGC_MIN_LEVEL;
    private final String PREFERENCE_KEY_GET_AGC_MAX_LEVEL;
    private final String PREFERENCE_KEY_GET_AGC_TARGET_DB_LEVEL;
    private final String PREFERENCE_KEY_GET_AGC_COMPRESSION_GAIN_DB_LEVEL;
    private final String PREFERENCE_KEY_GET_USE_NS;
    private final String PREFERENCE_KEY_GET_NS_POLICY;
    private final String PREFERENCE_KEY_GET_USE_LOW_BIT_RATE_CODECS;
	private final String PREFERENCE_KEY_MEDIA_CONFIG_JB_MAX_MS;
	private final String PREFERENCE_KEY_MEDIA_CONFIG_JB_MIN_PRE_MS;
	private final String PREFERENCE_KEY_MEDIA_CONFIG_JB_MAX_PRE_MS;
	private final String PREFERENCE_KEY_MEDIA_CONFIG_JB_INIT_MS;
	private final String PREFERENCE_KEY_MEDIA_CONFIG_DEF_REC_LATENCY_MS;
	private final String PREFERENCE_KEY_MEDIA_CONFIG_DEF_PLAY_LATENCY_MS;

	
	/**
	 * Volatile is needed for the double-checked locking in getInstance, so another thread cannot
	 * see a reference to a partly constructed manager.
	 */
	private static volatile PTAPIPreferenceManager mInstance = null;
    /**
     * Static, but assigned in the constructor, so it is non-null only once the single instance
     * exists; the instance methods that log can only run after that.
     */
    private static PTAPILogger mLogger;

    /**
     * Private so that getInstance is the only way to build the manager; it reads one string
     * resource per key field and does no other I/O.
     */
    private PTAPIPreferenceManager (Context context)
    {
	    PREFERENCE_KEY_COMPAT_OVERRIDE = context.getString(R.string.preference_key_compat_overrideenable);
	    PREFERENCE_KEY_GENERATE_FOR_SET_CALL = context.getString(R.string.preference_key_compat_generateforsetcall);
	    PREFERENCE_KEY_USE_ROUTING_API = context.getString(R.string.preference_key_compat_useroutingapi);
	    PREFERENCE_KEY_GET_INITIAL_VOLUME_LEVEL = context.getString(R.string.preference_key_compat_getinitialvolumelevel);
	    PREFERENCE_KEY_USE_GALAXY_FIX = context.getString(R.string.preference_key_compat_usegalaxyfix);
	    PREFERENCE_KEY_USE_LATE_TOGGLE_MODE = context.getString(R.string.preference_key_compat_useLateToggleMode);
	    PREFERENCE_KEY_USE_WEBRTC_IMPL = context.getString(R.string.preference_key_compat_usewebrtcimpl);
	    PREFERENCE_KEY_GET_MICROPHONE_SOURCE = context.getString(R.string.preference_key_compat_getmicrophonesource);
	    PREFERENCE_KEY_GET_AEC_TYPE = context.getString(R.string.preference_key_compat_getaectype);
	    PREFERENCE_KEY_GET_AEC_TAIL_MS = context.getString(R.string.preference_key_compat_getaectailms);
	    PREFERENCE_KEY_GET_TARGET_MODE = context.getString(R.string.preference_key_compat_gettargetmode);
	    PREFERENCE_KEY_GET_INCALL_STREAM = context.getString(R.string.preference_key_compat_getincallstream);
	    PREFERENCE_KEY_GET_MEDIA_CONFIG_CLOCK_RATE_HZ = context.getString(R.string.preference_key_compat_getmediaconfigclockratehz);
	    PREFERENCE_KEY_GET_MIC_CLOCK_RATE_HZ = context.getString(R.string.preference_key_compat_getmicclockratehz);
	    PREFERENCE_KEY_GET_AUDIO_LEVEL_TOWARD_PHONE = context.getString(R.string.preference_key_compat_getaudioleveltowardphone);
	    PREFERENCE_KEY_GET_AUDIO_LEVEL_TOWARD_NETWORK = context.getString(R.string.preference_key_compat_getaudioleveltowardnetwork);
	    PREFERENCE_KEY_GET_WAKE_LOCK_CPU = context.getString(R.string.preference_key_wakelock);
	    PREFERENCE_KEY_GET_WAKE_LOCK_SCREEN_DIM = context.getString(R.string.preference_key_screendimlock);
	    PREFERENCE_KEY_GET_WAKE_LOCK_WIFI = context.getString(R.string.preference_key_wifilock);
	    PREFERENCE_KEY_GET_WAKE_LOCK_WIFI_MULTI = context.getString(R.string.preference_key_multicastlock);
	    PREFERENCE_KEY_USE_LOWEST_COST_CODEC = context.getString(R.string.preference_key_uselowestcostcodec);
	    PREFERENCE_KEY_ILBC_REALTIME_RATIO_THRESHOLD = context.getString(R.string.preference_key_realtimethreshold);
        PREFERENCE_KEY_GET_USE_AGC = context.getString(R.string.preference_key_compat_useagc);
        PREFERENCE_KEY_GET_AGC_MIN_LEVEL = context.getString(R.string.preference_key_compat_getagcminlevel);
        PREFERENCE_KEY_GET_AGC_MAX_LEVEL = context.getString(R.string.preference_key_compat_getagcmaxlevel);
        PREFERENCE_KEY_GET_AGC_TARGET_DB_LEVEL = context.getString(R.string.preference_key_compat_getagctargetdblevel);
        PREFERENCE_KEY_GET_AGC_COMPRESSION_GAIN_DB_LEVEL = context.getString(R.string.preference_key_compat_getagccompressiongaindblevel);
        PREFERENCE_KEY_GET_USE_NS = context.getString(R.string.preference_key_compat_usens);
        PREFERENCE_KEY_GET_NS_POLICY = context.getString(R.string.preference_key_compat_getnspolicy);
        PREFERENCE_KEY_GET_USE_LOW_BIT_RATE_CODECS = context.getString(R.string.preference_key_compat_use_low_bit_rate_codec);
	    PREFERENCE_KEY_MEDIA_CONFIG_JB_MAX_MS = context.getString(R.string.preference_key_mediaconfigjbmaxms);
	    PREFERENCE_KEY_MEDIA_CONFIG_JB_MIN_PRE_MS = context.getString(R.string.preference_key_mediaconfigjbminprems);
	    PREFERENCE_KEY_MEDIA_CONFIG_JB_MAX_PRE_MS = context.getString(R.string.preference_key_mediaconfigjbmaxprems);
	    PREFERENCE_KEY_MEDIA_CONFIG_JB_INIT_MS = context.getString(R.string.preference_key_mediaconfigjbinitms);
	    PREFERENCE_KEY_MEDIA_CONFIG_DEF_REC_LATENCY_MS = context.getString(R.string.preference_key_mediaconfigdefreclatencyms);
	    PREFERENCE_KEY_MEDIA_CONFIG_DEF_PLAY_LATENCY_MS = context.getString(R.string.preference_key_mediaconfigdefplaylatencyms);
	    PREFERENCE_KEY_UPDATE_HAS_BEEN_DONE_ONCE = context.getString(R.string.preference_key_update_has_been_done_once);
	    PREFERENCE_KEY_SIP_LOG_LEVEL = context.getString(R.string.preference_key_sip_log_level);
	    PREFERENCE_KEY_CPU_TEST_LAST_RUN_DATE_MS = context.getString(R.string.preference_key_cpu_test_last_run_date_ms);
	    PREFERENCE_KEY_CPU_TEST_LAST_SEEN_VERSION = context.getString(R.string.preference_key_cpu_test_last_seen_version);
        // Wraps the shared service logger with this class's simple name, so messages from this
        // manager can be told apart in the common log.
        mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPIPreferenceManager.class.getSimpleName());
    }
    
    /**
     * Lazily creates the singleton with double-checked locking: the unsynchronized check avoids
     * taking the lock on every call, and the second check inside the lock stops two racing threads
     * from each building an instance.
     */
    public static PTAPIPreferenceManager getInstance(Context context)
    {
		if (mInstance == null) {
		    synchronized (PTAPIPreferenceManager.class) {
				// Only the Context passed on the first successful call is used to resolve the
				// keys; Contexts passed on later calls are ignored here.
				if (mInstance == null)
				    mInstance = new PTAPIPreferenceManager(context);
		    }
		}
		return mInstance;
    }
    
	/**
	 * Update the user preference for the device-specific lowest-cost-codec setting.
	 */
    public void updateDevicePreferencesFromAudioSettings(Context context, boolean useLowestCostCodec)
    {
		// commit writes synchronously before returning, so a read made right after this call
		// already sees the new codec flag.
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(PREFERENCE_KEY_USE_LOWEST_COST_CODEC, useLowestCostCodec);
		editor.commit();
    }

    /**
     * When the flag is false, NS is turned off and AEC is set to "simple" in the preferences.
     * Otherwise nothing is changed, so that the user preference is kept.
     */
    public void updateAecNSDevicePreferencesFromAudioSettings(Context context, boolean keepAecNs)
    {
        // True means the stored NS and AEC choices stay untouched, so there is nothing to write
        // and no editor is opened.
        if (keepAecNs) {
            return;
        }

        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Noise suppression and AEC type are changed together in one editor and one commit, so a
        // reader never sees only one of the two changes.
        editor.putBoolean(PREFERENCE_KEY_GET_USE_NS, false);
        editor.putString(PREFERENCE_KEY_GET_AEC_TYPE, "simple");
        editor.commit();
    }

    /**
     * Writes only the initial volume level, leaving every other per-call preference as it is.
     */
    public void updatePerCallPreferencesFromAudioSettings(Context context, int initialVolumeLevel)
    {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Stored as a string because the read side in updateAudioSettingsFromPreferences uses
		// getString and parseInt; storing an int under this key would make that getString throw
		// ClassCastException.
		editor.putString(PREFERENCE_KEY_GET_INITIAL_VOLUME_LEVEL, Integer.toString(initialVolumeLevel));
		editor.commit();    	
    }

    /**
     * @param useServerOverrides when true, the audio settings are also loaded from the preferences
     *          and the "update has been done once" flag is cleared.
	 */
    public void updateSettingsFromPreferences(Context context, DeviceSettings audioSettings, boolean useServerOverrides)
    {
		// Reads the SIP log level and CPU test values on every call; the rest of the audio
		// settings are loaded only when overrides are requested.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The default of 6 is stored in string form and parsed back, so a missing key gives 6; a
		// stored non-numeric string makes parseInt throw NumberFormatException.
		audioSettings.setParameterByName("getSipLogLevel", Integer.parseInt(preferences.getString(PREFERENCE_KEY_SIP_LOG_LEVEL, Integer.toString(6))));
		// A missing run date gives 0L, which DeviceSettings receives as an ordinary value.
		audioSettings.setParameterByName("cpuTestLastRunDate", preferences.getLong(PREFERENCE_KEY_CPU_TEST_LAST_RUN_DATE_MS, 0L));
		audioSettings.setParameterByName("cpuTestLastSeenVersion", preferences.getString(PREFERENCE_KEY_CPU_TEST_LAST_SEEN_VERSION, ""));
		
		// The settings load runs before the flag is cleared, so the flag drops to false only after
		// the stored values have been copied into audioSettings.
		if (useServerOverrides) {
			updateAudioSettingsFromPreferences(preferences, audioSettings);
			clearHasBeenDoneOnce(preferences);
		}
    }

    /**
     * Convenience overload that resolves the default SharedPreferences from the Context and
     * delegates to the SharedPreferences version.
     */
    public void updateAudioSettingsFromPreferences(Context context, DeviceSettings audioSettings)
    {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		updateAudioSettingsFromPreferences(preferences, audioSettings);
    }
    
    /**
     * Maps each preference onto a DeviceSettings parameter by name; numeric values are stored as
     * strings and parsed here, so the types written by updatePreferencesFromAudioSettings must
     * match these reads or a getString call will throw ClassCastException.
     */
    public void updateAudioSettingsFromPreferences(SharedPreferences preferences, DeviceSettings audioSettings)
    {
		audioSettings.setParameterByName("useLowestCostCodec", preferences.getBoolean(PREFERENCE_KEY_USE_LOWEST_COST_CODEC, false));
		// With no stored value this yields 5: Integer.toString(5) gives "5", which parseInt turns
		// back into 5.
		audioSettings.setParameterByName("getInitialVolumeLevel", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_INITIAL_VOLUME_LEVEL, Integer.toString(5))));
		audioSettings.setParameterByName("generateForSetCall", preferences.getBoolean(PREFERENCE_KEY_GENERATE_FOR_SET_CALL, false));
		audioSettings.setParameterByName("useRoutingApi", preferences.getBoolean(PREFERENCE_KEY_USE_ROUTING_API, false));
		audioSettings.setParameterByName("useGalaxyFix", preferences.getBoolean(PREFERENCE_KEY_USE_GALAXY_FIX, false));
		audioSettings.setParameterByName("useLateToggleMode", preferences.getBoolean(PREFERENCE_KEY_USE_LATE_TOGGLE_MODE, false));
		audioSettings.setParameterByName("useWebRTCImpl", preferences.getBoolean(PREFERENCE_KEY_USE_WEBRTC_IMPL, false));
		audioSettings.setParameterByName("onGetMicrophoneSource", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_MICROPHONE_SOURCE, Integer.toString(0))));
		// The AEC type stays a string; updateAecNSDevicePreferencesFromAudioSettings may have
		// stored "simple" here, and a missing key gives "AUTO_SELECT".
		audioSettings.setParameterByName("getAecType", preferences.getString(PREFERENCE_KEY_GET_AEC_TYPE, "AUTO_SELECT"));
		audioSettings.setParameterByName("getAecTailMs", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_AEC_TAIL_MS, Integer.toString(200))));
		audioSettings.setParameterByName("getTargetMode", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_TARGET_MODE, Integer.toString(3))));
		audioSettings.setParameterByName("getInCallStream", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_INCALL_STREAM, Integer.toString(0))));
		audioSettings.setParameterByName("ilbcRealtimeRatioThreshold", Integer.parseInt(preferences.getString(PREFERENCE_KEY_ILBC_REALTIME_RATIO_THRESHOLD, Integer.toString(3))));
		// With no stored value the media clock rate is 8000 and the microphone rate on the next
		// line is 48000, so the two defaults differ.
		audioSettings.setParameterByName("getMediaConfigClockRateHz", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_MEDIA_CONFIG_CLOCK_RATE_HZ, Integer.toString(8000))));
		audioSettings.setParameterByName("getMicClockRateHz", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_MIC_CLOCK_RATE_HZ, Integer.toString(48000))));
		// Audio levels are doubles kept as strings: Double.toString(3.0) gives "3.0", which
		// parseDouble reads back as 3.0; an integer-looking string such as "3" also parses.
		audioSettings.setParameterByName("getAudioLevelTowardPhone", Double.parseDouble(preferences.getString(PREFERENCE_KEY_GET_AUDIO_LEVEL_TOWARD_PHONE, Double.toString(3.0))));
		audioSettings.setParameterByName("getAudioLevelTowardNetwork", Double.parseDouble(preferences.getString(PREFERENCE_KEY_GET_AUDIO_LEVEL_TOWARD_NETWORK, Double.toString(1.0))));
		// With no stored values the jitter buffer defaults are max 800, min pre 80, max pre 720
		// and init 120 ms.
		audioSettings.setParameterByName("getMediaConfigJbMaxMs", Integer.parseInt(preferences.getString(PREFERENCE_KEY_MEDIA_CONFIG_JB_MAX_MS, Integer.toString(800))));
		audioSettings.setParameterByName("getMediaConfigJbMinPreMs", Integer.parseInt(preferences.getString(PREFERENCE_KEY_MEDIA_CONFIG_JB_MIN_PRE_MS, Integer.toString(80))));
		audioSettings.setParameterByName("getMediaConfigJbMaxPreMs", Integer.parseInt(preferences.getString(PREFERENCE_KEY_MEDIA_CONFIG_JB_MAX_PRE_MS, Integer.toString(720))));
		audioSettings.setParameterByName("getMediaConfigJbInitMs", Integer.parseInt(preferences.getString(PREFERENCE_KEY_MEDIA_CONFIG_JB_INIT_MS, Integer.toString(120))));
		audioSettings.setParameterByName("getMediaConfigDefRecLatencyMs", Integer.parseInt(preferences.getString(PREFERENCE_KEY_MEDIA_CONFIG_DEF_REC_LATENCY_MS, Integer.toString(60))));
		audioSettings.setParameterByName("getMediaConfigDefPlayLatencyMs", Integer.parseInt(preferences.getString(PREFERENCE_KEY_MEDIA_CONFIG_DEF_PLAY_LATENCY_MS, Integer.toString(100))));

        // AGC, noise suppression and low bit rate codecs all default to on when their keys are
        // missing, unlike most flags above, which default to off.
        audioSettings.setParameterByName("useAgc", preferences.getBoolean(PREFERENCE_KEY_GET_USE_AGC, true));
        // The AGC defaults are min level 38, max level 142, target 3 dB and compression gain 9 dB,
        // each parsed from its string form.
        audioSettings.setParameterByName("getAgcMinLevel", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_AGC_MIN_LEVEL, Integer.toString(38))));
        audioSettings.setParameterByName("getAgcMaxLevel", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_AGC_MAX_LEVEL, Integer.toString(142))));
        audioSettings.setParameterByName("getAgcTargetDbLevel", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_AGC_TARGET_DB_LEVEL, Integer.toString(3))));
        audioSettings.setParameterByName("getAgcCompressionGainDbLevel", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_AGC_COMPRESSION_GAIN_DB_LEVEL,
                Integer.toString(9))));

        audioSettings.setParameterByName("useNs", preferences.getBoolean(PREFERENCE_KEY_GET_USE_NS, true));
        // With no stored value the NS policy is 2.
        audioSettings.setParameterByName("getNsPolicy", Integer.parseInt(preferences.getString(PREFERENCE_KEY_GET_NS_POLICY, Integer.toString(2))));

        audioSettings.setParameterByName("useLowBitRateCodecs", preferences.getBoolean(PREFERENCE_KEY_GET_USE_LOW_BIT_RATE_CODECS, true));

        // wake lock preferences combined into one flag set: cpu 4, screen dim 8, wifi 1, wifi multicast 2
        int wakelockFlags = 0;
        // With all four keys missing, screen dim and wifi default to true and the others to false,
        // so the flags are 8 | 1 = 9.
        if (preferences.getBoolean(PREFERENCE_KEY_GET_WAKE_LOCK_CPU, false)) {
    		wakelockFlags |= 4;
    	}
    	if (preferences.getBoolean(PREFERENCE_KEY_GET_WAKE_LOCK_SCREEN_DIM, true)) {
    		wakelockFlags |= 8;
    	}
    	if (preferences.getBoolean(PREFERENCE_KEY_GET_WAKE_LOCK_WIFI, true)) {
    		wakelockFlags |= 1;
    	}
    	if (preferences.getBoolean(PREFERENCE_KEY_GET_WAKE_LOCK_WIFI_MULTI, false)) {
    		wakelockFlags |= 2;
    	}
		// Passed as one int; updatePreferencesFromAudioSettings splits it back into the four
		// booleans using the same bit values.
		audioSettings.setParameterByName("getWakeLockFlags", wakelockFlags);
		// Logged only once the whole parameter set has been applied, so a parse exception thrown
		// earlier skips this line.
		mLogger.log(Level.INFO, "Loaded from preferences.");
    }
    
    /**
     * Writes the current DeviceSettings back under the same keys and types that the load methods
     * read. Only the two CPU test values from the first group are saved; the SIP log level is left
     * as stored.
     */
    public void updatePreferencesFromAudioSettings(Context context, DeviceSettings audioSettings)
    {
		try {
		    // All puts go into one editor, so if any getter throws before commit, none of these
		    // changes are saved.
		    Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	
		    editor.putLong(PREFERENCE_KEY_CPU_TEST_LAST_RUN_DATE_MS, audioSettings.getLongSetting("cpuTestLastRunDate"));
		    editor.putString(PREFERENCE_KEY_CPU_TEST_LAST_SEEN_VERSION, audioSettings.getStringSetting("cpuTestLastSeenVersion"));
		    editor.putBoolean(PREFERENCE_KEY_USE_LOWEST_COST_CODEC, audioSettings.useLowestCostCodec());
		    editor.putString(PREFERENCE_KEY_GET_INITIAL_VOLUME_LEVEL, Integer.toString(audioSettings.getInitialVolumeLevel()));
		    editor.putBoolean(PREFERENCE_KEY_GENERATE_FOR_SET_CALL, audioSettings.generateForSetCall());
		    editor.putBoolean(PREFERENCE_KEY_USE_ROUTING_API, audioSettings.useRoutingApi());
		    editor.putBoolean(PREFERENCE_KEY_USE_GALAXY_FIX, audioSettings.useGalaxyFix());
		    editor.putBoolean(PREFERENCE_KEY_USE_LATE_TOGGLE_MODE, audioSettings.useLateToggleMode());
		    editor.putBoolean(PREFERENCE_KEY_USE_WEBRTC_IMPL, audioSettings.useWebRTCImpl());
		    editor.putString(PREFERENCE_KEY_GET_MICROPHONE_SOURCE, Integer.toString(audioSettings.onGetMicrophoneSource()));
		    editor.putString(PREFERENCE_KEY_GET_AEC_TYPE, audioSettings.getAecType());
		    // These getters are passed straight into putString, so they supply strings; that keeps
		    // the stored form readable by the parseInt and parseDouble calls in the load path.
		    editor.putString(PREFERENCE_KEY_GET_AEC_TAIL_MS, audioSettings.getAecTailMs());
		    editor.putString(PREFERENCE_KEY_GET_TARGET_MODE, Integer.toString(audioSettings.getTargetMode()));
		    editor.putString(PREFERENCE_KEY_GET_INCALL_STREAM, Integer.toString(audioSettings.getInCallStream()));
		    editor.putString(PREFERENCE_KEY_ILBC_REALTIME_RATIO_THRESHOLD, Integer.toString(audioSettings.getIlbcRealtimeRatioThreshold()));
		    editor.putString(PREFERENCE_KEY_GET_MIC_CLOCK_RATE_HZ, audioSettings.getMicClockRateHz());
		    editor.putString(PREFERENCE_KEY_GET_MEDIA_CONFIG_CLOCK_RATE_HZ, audioSettings.getMediaConfigClockRateHz());
		    editor.putString(PREFERENCE_KEY_GET_AUDIO_LEVEL_TOWARD_PHONE, audioSettings.getAudioLevelTowardPhone());
		    editor.putString(PREFERENCE_KEY_GET_AUDIO_LEVEL_TOWARD_NETWORK, audioSettings.getAudioLevelTowardNetwork());
	
		    editor.putString(PREFERENCE_KEY_MEDIA_CONFIG_JB_MAX_MS, audioSettings.getJbMaxMs());
		    editor.putString(PREFERENCE_KEY_MEDIA_CONFIG_JB_MIN_PRE_MS, audioSettings.getJbMinPreMs());
		    editor.putString(PREFERENCE_KEY_MEDIA_CONFIG_JB_MAX_PRE_MS, audioSettings.getJbMaxPreMs());
		    editor.putString(PREFERENCE_KEY_MEDIA_CONFIG_JB_INIT_MS, audioSettings.getJbInitMs());
		    editor.putString(PREFERENCE_KEY_MEDIA_CONFIG_DEF_REC_LATENCY_MS, audioSettings.getDefRecLatencyMs());
		    editor.putString(PREFERENCE_KEY_MEDIA_CONFIG_DEF_PLAY_LATENCY_MS, audioSettings.getDefPlayLatencyMs());
	
		    //
		    // update all wake lock prefs
		    //
		    editor.putBoolean(PREFERENCE_KEY_GET_WAKE_LOCK_CPU, (audioSettings.getWakeLockFlags() & 4) != 0);
		    // Each bit is written back to the key it was read from: flags 9 store cpu false,
		    // screen dim true, wifi true and multicast false.
		    editor.putBoolean(PREFERENCE_KEY_GET_WAKE_LOCK_SCREEN_DIM, (audioSettings.getWakeLockFlags() & 8) != 0);
		    editor.putBoolean(PREFERENCE_KEY_GET_WAKE_LOCK_WIFI, (audioSettings.getWakeLockFlags() & 1) != 0);
		    editor.putBoolean(PREFERENCE_KEY_GET_WAKE_LOCK_WIFI_MULTI, (audioSettings.getWakeLockFlags() & 2) != 0);
		    
            editor.putBoolean(PREFERENCE_KEY_GET_USE_AGC, audioSettings.useAgc());
            editor.putString(PREFERENCE_KEY_GET_AGC_MIN_LEVEL, Integer.toString(audioSettings.getAgcMinLevel()));
            editor.putString(PREFERENCE_KEY_GET_AGC_MAX_LEVEL, Integer.toString(audioSettings.getAgcMaxLevel()));
            editor.putString(PREFERENCE_KEY_GET_AGC_TARGET_DB_LEVEL, Integer.toString(audioSettings.getAgcTargetDbLevel()));
            editor.putString(PREFERENCE_KEY_GET_AGC_COMPRESSION_GAIN_DB_LEVEL, Integer.toString(audioSettings.getAgcCompressionGainDbLevel()));

            editor.putBoolean(PREFERENCE_KEY_GET_USE_NS, audioSettings.useNs());
            editor.putString(PREFERENCE_KEY_GET_NS_POLICY, Integer.toString(audioSettings.getNsPolicy()));

		    // Set in the same commit as the values, so seeing the flag as true means this full
		    // write has finished.
		    editor.putBoolean(PREFERENCE_KEY_UPDATE_HAS_BEEN_DONE_ONCE, true);
		    editor.commit();
		}
		catch (Exception e) {
		    // Any failure while reading DeviceSettings or writing the editor is rethrown as
		    // SettingsParseException, carrying only the text of the original exception.
		    throw new SettingsParseException(e.toString());
		}
    }

	/**
	 * Reports false until updatePreferencesFromAudioSettings has committed, and false again after
	 * clearHasBeenDoneOnce runs.
	 */
	public boolean hasPreferenceUpdateBeenDoneOnce(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(PREFERENCE_KEY_UPDATE_HAS_BEEN_DONE_ONCE, false);
	}

    /**
     * Reads the compatibility override switch, which is off when the key is missing; nothing in
     * this class writes that key.
     */
    public boolean shouldOverrideServerSettings(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCE_KEY_COMPAT_OVERRIDE, false);
    }

    /**
     * Takes SharedPreferences rather than a Context so updateSettingsFromPreferences can reuse the
     * instance it already loaded; commit makes the cleared flag visible to the next
     * hasPreferenceUpdateBeenDoneOnce call.
     */
    public void clearHasBeenDoneOnce (SharedPreferences preferences)
    {
    	Editor editor = preferences.edit();
    	editor.putBoolean(PREFERENCE_KEY_UPDATE_HAS_BEEN_DONE_ONCE, false);
    	editor.commit();
    }
}
