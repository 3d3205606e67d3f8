package app.ads;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * The Story API for accessing the Story service
 * 
 */
public final class Story {

	/*------------------------Public Interface----------------------------*/
	
	/**
	 * The ad state as reported when a state change occurs
	 *
	 */
	public enum AdStatus {
		Fetch_Pending,
		Fetching,
		Failed_Fetching,
		Fetch_Timeout,
		Parsing,
		Parsed,
		Parsing_Error,
		Buffer_Timeout,
		Buffering,
		No_Ad,
		Error_Playing,
		Error_Playing_All,
		Ready,
		Playing,
		Paused,
		Completed,
		No_Media_Files
	}
	
	/**
	 * Interface definition for callbacks about the ad's availability and state
	 *
	 * <p>For more details, see the {@link #setAdStateListener
	 * setAdStateListener()} method.
	 *
	 */
	public interface AdStateListener {

		/**
		 * Called when the availability of an ad changes
		 * @param available Whether an ad is available for playback
		 */
		public void onAdAvailabilityChanged(boolean available);
		
		/**
		 * Gives information about the ad state - fetch,play,complete...
		 * @param status The state of the ad
		 */
		public void onAdStatusChanged(AdStatus status);
	
	}
	
	/**
	 * Interface definition for a callback to be invoked on when notable events 
	 * occur during the Story SDK's life cycle
	 *
	 * <p>For more details, see the {@link #addStoryStateListener 
	 * addStoryStateListener()} method.
	 *
	 */
	public interface StoryStateListener {
		
		/**
		 * Called whenever an event happens.
		 * @param event The event type that happened
		 * 
		 */
		public void onStateChanged(StoryEvent event);
		
		/**
		 * Called whenever an error occurs.
		 * @param error The error information
		 * 
		 */
		public void onError2(AdError2 error);
	}
	
	/**
	 * Gets the Story API version
	 * @return The version
	 */
	public static String getVersion()
	{
		return version;
	}
	
	/**
	 * Initializes the Story API with a given ad strategy
	 * @param context The Android context
	 * @param adstrategy The ad strategy to be used
	 */
	public static void initialize(final Context context, final AdRequest6 adstrategy) {
		// Below Ice Cream Sandwich every public call returns early, so the instance stays null and
		// nothing is logged beyond this warning.
		if (!isSupported()){
			Log.w(TAG, "We are sorry. but story is only intended to run android version >= 4.0");
			return;
		}
		
		StoryImpl.logDeviceInfo(context);
		
		// A second initialize is ignored, even with another context or strategy; only the first
		// successful call takes effect.
		if (instance != null) {
			Logger3.log(3,1,TAG,"Story: initialize called when instance is already initialized");
			return;
		}

		Logger3.log(1,1,TAG,"Story: initialize called when instance is null - creating");

		// A null context throws only while no instance exists; once initialized, later calls
		// return before this check.
		if (context == null)
			throw new IllegalArgumentException(
					"Must provide context for story initialization");

		instance = new StoryImpl(context, adstrategy);
	}

	/**
	 * Calls for the Story API to fetch the next ad
	 */
	public static void fetchNextAd() {
		if (!isSupported()){
			return;
		}
		// Fetching needs both an instance and the library reporting itself initialized.
		if (instance == null || !instance.isLibraryInitialized()) {
			logNotInitialized("fetchNextAd");
			return;
		}
		instance.maybeFetch();
	}

	/**
	 * Add listener for Story state change events
	 * @param listener The listener to get events
	 */
	public static void addStoryStateListener(final StoryStateListener listener) {
		if (!isSupported()) {
			return;
		}
		// Listener calls made before initialize are dropped with a warning, not queued, so
		// register listeners after initialize.
		if (instance == null) {
			logNotInitialized("addStoryStateListener");
			return;
		}
		instance.addEventListener(listener);
	}
	
	/**
	 * Remove listener for Story state change events
	 * @param listener The listener to remove from listening
	 */
	public static void removeStoryStateListener(final StoryStateListener listener) {
		if (!isSupported()) {
			return;
		}
		if (instance == null) {
			logNotInitialized("removeStoryStateListener");
			return;
		}
		instance.removeEventListener(listener);
	}
	
	/**
	 * Add listener for ad state change events
	 * @param listener The listener to get events
	 */
	public static void setAdStateListener(final AdStateListener listener) {
		if (!isSupported()) {
			return;
		}
		if (instance == null) {
			logNotInitialized("setAdStateListener");
			return;
		}
		instance.setStateListener(listener);
	}
	
	/**
	 * Notify SDK that the host app is paused
	 */
	public static void onPause() {
		if (!isSupported()) {
			return;
		}
		if (instance == null) {
			logNotInitialized("onPause");
			return;
		}
		instance.pause();
	}

	/**
	 * Notify SDK that the host app is resumed
	 */
	public static void onResume() {
		if (!isSupported()) {
			return;
		}
		if (instance == null) {
			logNotInitialized("onResume");
			return;
		}
		instance.resume();
	}
	
	/**
	 * Is Story initialized
	 */
	public static boolean isInitialized() { return instance != null; }

	/**
	 * Checks if the current android version is supported - Ice Cream Sandwich or later
	 */
	public static boolean isSupported() {
		// ICE_CREAM_SANDWICH is API level 14, Android 4.0, matching the warning text in
		// initialize.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/*----------------------Private Implementation------------------------------*/
	private final static String TAG = "Story";
	/**
	 * One process-wide instance, set only by initialize and never reset in this class.
	 */
	private static StoryImpl instance = null;
	static int initCount = 0;
	private static String version = "1.1";
	private static int revision = 6;

	static String getSdkBuild() {
		return version + "." + revision;
	}

	/**
	 * Added to the names of the configuration files the story SDK fetches.
	 */
	static String getRevisionSuffix() {
		return String.valueOf(revision);
	}
	private static void logNotInitialized(String method){
		Log.w(TAG, method + " called, but library is not initialized");
	}
	/**
	 * Returns null before initialize or on unsupported versions.
	 */
	public static StoryImpl getInstance() { return instance; }

}
