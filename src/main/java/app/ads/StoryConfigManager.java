/*
 * Process-wide singleton that holds the active StoryConfig and the device-supported flag and tells
 * registered listeners when either changes. init runs start once: it fires a remote device-list
 * fetch and a local cached-config load, then reads the stored device flag from shared preferences.
 * The local config's callback calls updateConfig, which installs that config (or a default) and
 * starts a remote config fetch. The remote result replaces the active config only if its version
 * differs, and its JSON is then cached to the same local file. Every installed config is merged
 * with the user's AdRequest6 options before listeners hear of it.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class StoryConfigManager {
	private static class InstanceHolder {
		/**
		 * Holder idiom: the instance is created on the first getInstance call, and the JVM's
		 * class-initialization lock ensures only one is made.
		 */
		private static StoryConfigManager instance = new StoryConfigManager();
	}

	private static StoryConfigManager getInstance() {
		return InstanceHolder.instance;
	}

	Context context;
	StoryConfig config;
	AdRequest6 options;
	/**
	 * Guards start, so repeated init calls keep the first context and options.
	 */
	boolean initialized = false;
	boolean ready = false;
	/**
	 * False until read from preferences or recomputed from a device list.
	 */
	private boolean deviceSupported = false;
	private SharedPreferences prefs;
	/**
	 * Version of the device list the stored flag came from; null or empty forces recomputation
	 * when a list arrives.
	 */
	private String supportedDevicesVersion;
	/**
	 * A HashSet, so adding the same listener twice registers it once, and notification order is
	 * unspecified.
	 */
	private Set<StoryConfigListener> listeners = new HashSet<>();

	private StoryConfigManager() {

	}

	/**
	 * Starts the initial async configuration fetch.
	 *
	 * @param context the context
	 * @param options the global options
	 */
	static void init(Context context, AdRequest6 options) {
		getInstance().start(context, options);
	}

	/**
	 * Adds a story config listener
	 *
	 * @param listener the listener
	 */
	static void addListener(StoryConfigListener listener) {
		// A listener added after a config was installed does not receive it; it hears only later
		// changes.
		getInstance().listeners.add(listener);
	}

	/**
	 * Returns the current configuration.
	 *
	 * @return the active config.
	 */
	static StoryConfig getConfig() {
		// Null until updateConfig installs the first config.
		return getInstance().config;
	}

	/**
	 * Returns the active options.
	 *
	 * @return the options
	 */
	static AdRequest6 getOptions() {
		return getInstance().options;
	}

	private void start(Context context, AdRequest6 options) {
		if (initialized) {
			return;
		}

		// Save these
		this.context = context;
		this.options = options;
		StoryConfig.applyOptions(options);
		initialized = true;

		// The device list first: the loaders run one after another, so its flag is set before the
		// local config's notice lets the library initialize.
		// Kick off the remote fetch (on another thread)
		new RemoteFileFetcher<>(context, new SupportedDevicesCallback(this)).execute(buildConfigUrl("story_supported_devices_"));

		// Get the local config from file (on another thread)
		new LocalFileFetcher<>(context, new CachedStoryConfigCallback(this)).execute("story.config");

		// Initialize the shared prefs
		prefs = context.getSharedPreferences("StorySharedPrefs", Context.MODE_PRIVATE);

		// Read the stored supported device flag
		if (prefs.contains("DeviceSupported")) {
			// A stored flag exists: reuse it and remember its list version, so a fetched list with
			// the same version leaves the flag alone.
			deviceSupported = prefs.getBoolean("DeviceSupported", false);
			supportedDevicesVersion = prefs.getString("SupportedDevicesVersion", "");
		} else {
			// First run: compute and store the flag from a default-constructed SupportedDevices.
			// The version field stays unset here, so the first fetched list always recomputes the
			// flag.
			updateSupportedDevices(new SupportedDevices());
		}
	}

	/**
	 * Called from SupportedDevicesCallback.parse; it builds the list, logs the stored and fetched
	 * versions and changes no state. A JSONException propagates to the callback.
	 */
	protected SupportedDevices parseSupportedDevices(String json) throws JSONException {
		SupportedDevices retDevices = new SupportedDevices(json);
		SdkLog.log(2, 256, "IAstoryConfigManager", "Got remote models list configuration");
		SdkLog.log(
				2, 256, "IAstoryConfigManager", "Current remote models version = " + supportedDevicesVersion + " Remote models version = " + retDevices.getVersion());
		return retDevices;
	}

	public void updateConfig(StoryConfig config) {
		// A null result is replaced by a default StoryConfig, so config is non-null from here on,
		// which parseConfig and onConfigReceived rely on when comparing versions.
		setConfig(null == config ? new StoryConfig() : config);

		// Kick off the remote fetch (on another thread)
		new RemoteFileFetcher<>(context, new RemoteStoryConfigCallback(this)).execute(buildConfigUrl("story_config_"));
	}

	/**
	 * Requires config to be set, which updateConfig does before starting this fetch. The JSON is
	 * written to story.config, the file the local loader reads at start, only when the fetched
	 * version differs from the active one.
	 */
	protected StoryConfig parseConfig(String json) {
		StoryConfig retConfig = new StoryConfig(json);
		SdkLog.log(2, 256, "IAstoryConfigManager", "Got remote Story configuration");
		SdkLog.log(2, 256, "IAstoryConfigManager", "Current config version = " + config.getVersion() + " Remote config version = " + retConfig.getVersion());
		if (!config.getVersion().equals(retConfig.getVersion())) {
			SdkLog.log(2, 256, "IAstoryConfigManager", "New Json configuration. Caching");
			cacheJson("story.config", json);
		}
		return retConfig;
	}

	/**
	 * Order matters: user options are merged into the new config before listeners see it.
	 */
	private void setConfig(StoryConfig config) {
		this.config = config;

		// Merge the config with application settings
		mergeUserConfig();

		// Notify all listeners
		notifyListeners();
	}

	/**
	 * The host depends on whether options is an initialized StoryItem; the URL is the host, then
	 * filename, revision suffix, ".json" and a millisecond timestamp query.
	 */
	private String buildConfigUrl(String filename) {
		StringBuilder sbUrl = new StringBuilder();

		// Pick the host of the resources
		if (options instanceof StoryItem && ((StoryItem)options).initialized) {
			// Fetch from S3
			sbUrl.append("https://s3-eu-west-1.amazonaws.com/example-assets/ia-story/");
		} else {
			// Fetch from CDN
			sbUrl.append("https://cdn2.example/ia-story/");
		}

		// Complete to filename
		sbUrl.append(filename);

		// For filename story_config_ and suffix S, the path ends in story_config_S.json?t=
		// followed by the current millis.
		sbUrl.append(Story.getRevisionSuffix());

		sbUrl.append(".json");

		// Make sure the caches ignore the cached version...
		sbUrl.append("?t=").append(System.currentTimeMillis());

		return sbUrl.toString();
	}

	private void notifyListeners() {
		for (StoryConfigListener listener : listeners) {
			listener.onConfigChanged(config);
		}
	}

	/**
	 * Updates the deviceSupported setting.
	 */
	private void updateSupportedDevices(SupportedDevices devices) {
		// The flag comes from this device's Build.MODEL and is committed together with the list's
		// version before listeners are told.
		deviceSupported = devices.isModelSupported(Build.MODEL);

		// Write
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("DeviceSupported", deviceSupported);
		editor.putString("SupportedDevicesVersion", devices.getVersion());
		// commit writes synchronously, so the flag is on disk before listeners run.
		editor.commit();

		// Listeners are notified on every update, even when the flag value did not change.
		for (StoryConfigListener listener : listeners) {
			listener.onDeviceSupportChanged(deviceSupported);
		}
		SdkLog.log(1, 256, "IAstoryConfigManager", "Model: " + Build.MODEL + " Updated supported device flag: " + deviceSupported);
	}

	/**
	 * Switches the model flag if the model list version changed
	 */
	public void checkSupportedDevices(SupportedDevices devices) {
		if (null == devices) {
			SdkLog.log(2, 256, "IAstoryConfigManager", "Failed getting remote model white list");
		} else {
			// Recompute when no version is known or the fetched one differs: stored 5 and fetched
			// 6 updates the flag, stored 6 and fetched 6 does nothing.
			if (TextUtils.isEmpty(supportedDevicesVersion) || false == supportedDevicesVersion.equals(devices.getVersion())) {
				SdkLog.log(2, 256, "IAstoryConfigManager", "Supported device version changed! Updating supported device flag");
				updateSupportedDevices(devices);
			}
		}
	}

	public void onConfigReceived(StoryConfig config) {
		// A null result leaves the current config in place and only logs.
		if (null == config) {
			SdkLog.log(2, 256, "IAstoryConfigManager", "Failed getting remote Story configuration");
		} else {
			// Same version as the active config is ignored, so listeners are not re-notified and
			// user overrides are not merged again.
			if (!this.config.getVersion().equals(config.getVersion())) {
				setConfig(config);
			}
		}
	}

	/**
	 * Opens the file with MODE_PRIVATE, replacing any earlier content, and returns whether the
	 * write completed; parseConfig does not use the result.
	 */
	private boolean cacheJson(String filename, String json) {
		SdkLog.log(2, 256, "IAstoryConfigManager", "caching json to file " + filename);

		boolean success = false;
		FileOutputStream outputStream = null;
		try {
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write(json.getBytes());
			success = true;
			SdkLog.log(2, 256, "IAstoryConfigManager", "Json cached succesfully");
		} catch (Exception e) {
			SdkLog.log(2, 256, "IAstoryConfigManager", "Failed caching json to file: " + e.getMessage());
		} finally {
			// The stream is closed in finally whether or not the write failed, and close errors
			// are swallowed because the outcome is already decided.
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (Exception e) {
					// don't care
				}
			}
		}
		return success;
	}

	/**
	 * Override configuration with settings set by user
	 */
	private void mergeUserConfig() {
		// Without options, a default AdRequest6 is built and kept in the field, so later merges
		// reuse it.
		if (options == null) {
			options = new AdRequest6.Builder(null).build();
		}

		// Look out for user overriding settings
		SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Merging user configuration");
		int maxWifiBitrate = options.maxWifiBitrate;
		// Each option overrides the config only when it is not AdRequest6.unspecified.
		if (maxWifiBitrate != AdRequest6.unspecified) {
			config.setMaxWifiBitrate(maxWifiBitrate);
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding maxWifiBitrate: " + maxWifiBitrate);
		}

		int max3gBitrate = options.max3gBitrate;
		if (max3gBitrate != AdRequest6.unspecified) {
			config.setMax3gBitrate(max3gBitrate);
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding max3gBitrate: " + max3gBitrate);
		}

		int buffWifiTimeout = options.buffWifiTimeout;
		if (buffWifiTimeout != AdRequest6.unspecified) {
			config.setBuffWifiTimeout(buffWifiTimeout);
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding buffWifiTimeout: " + buffWifiTimeout);
		}

		int buff3gTimeout = options.buff3gTimeout;
		if (buff3gTimeout != AdRequest6.unspecified) {
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding buff3gTimeout: " + buff3gTimeout);
			config.setBuff3gTimeout(buff3gTimeout);
		}

		int noAdRefreshInterval = options.noAdRefreshInterval;
		if (noAdRefreshInterval != AdRequest6.unspecified) {
			config.setNoAdRefreshInterval(noAdRefreshInterval);
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding noAdRefreshInterval: " + noAdRefreshInterval);
		}

		int errorRefreshInterval = options.errorRefreshInterval;
		if (errorRefreshInterval != AdRequest6.unspecified) {
			config.setErrorRefreshInterval(errorRefreshInterval);
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding errorRefreshInterval: " + errorRefreshInterval);
		}

		int completeRefreshInterval = options.completeRefreshInterval;
		if (completeRefreshInterval != AdRequest6.unspecified) {
			config.setCompleteRefreshInterval(completeRefreshInterval);
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding completeRefreshInterval: " + completeRefreshInterval);
		}

		int skipsBeforeRefresh = options.skipsBeforeRefresh;
		if (skipsBeforeRefresh != AdRequest6.unspecified) {
			config.setSkipsBeforeRefresh(skipsBeforeRefresh);
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding skipsBeforeRefresh: " + skipsBeforeRefresh);
		}

		// These switches only disable: false turns the setting off, while true leaves whatever the
		// config already holds.
		if (!options.androidIdEnabled) {
			config.disableAndroidId();
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding disableAndroidId");
		}

		if (!options.deviceIdEnabled) {
			config.disableDeviceId();
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding disableDeviceId");
		}

		// The item was made with a specific ad server url - override it in configuration
		if (options instanceof StoryItem) {
			StoryItem storyItem = (StoryItem)options;
			config.setServerUrl(storyItem.source);
			SdkLog.log(1, 256, "IAstoryConfigManager", "Story: Overriding server ur: " + storyItem.source.toString());
		}
		
		// Persists the primary and fallback URLs only after all overrides have been applied.
		ConfigPersister.persist(context, config.getPrimaryUrl(), config.getFallbackUrl());
	}

	static boolean isDeviceSupported() {
		// The current flag, which is false until preferences or a device list set it.
		return getInstance().deviceSupported;
	}

	/**
	 * Implemented by components that react to each installed config and each device flag update.
	 */
	interface StoryConfigListener {
		void onDeviceSupportChanged(boolean supported);
		void onConfigChanged(StoryConfig config);
	}
}
