/*
 * Carries the settings for fetching ads, built through the nested Builder. The Builder starts each
 * flag and limit at its default, and its disable and enable methods each flip one flag and return
 * the same Builder for chaining. build hands the Builder to the protected constructor, which
 * copies its values into package-visible fields.
 */
package app.ads;

/**
 * A class to define the specifications that the story library should use when fetching new ads.
 *
 */
public class AdRequest6 {

	/**
	 * Marker for a numeric limit that was not set; each int limit in the Builder and the extra int
	 * settings below start at -1.
	 */
	static int unspecified = -1;
	public static class Builder {
		private String adSpaceId = null;
		private boolean allowAutoplay = true, allowSkip = true, allowBack = true,
				allowRotate = true;
		private int minWidth = unspecified, maxWidth = unspecified, minHeight = unspecified,
				maxHeight = unspecified;
		private int minDuration = unspecified, maxDuration = unspecified, timeout = unspecified,
				retries = unspecified;
		private boolean preload = false, trackViews = true, trackClicks = true;

		/**
		 * Builder Constructor - includes the mandatory parameter for the requests
		 * @param adspaceId The ad space id
		 */
		public Builder(String adspaceId){
			this.adSpaceId = adspaceId;
		}

		public Builder disableAutoplay(){
			this.allowAutoplay = false;
			return this;
		}

		public Builder disableSkip(){
			this.allowSkip = false;
			return this;
		}

		public Builder disableBack(){
			this.allowBack = false;
			return this;
		}
		public Builder disableRotate(){
			this.allowRotate = false;
			return this;
		}
		/**
		 * Enables preloading.
		 */
		public Builder enablePreload(){
			this.preload = true;
			return this;
		}
		/**
		 * Constructs the ad request based on the parameters
		 * @return The ad request
		 */
		public AdRequest6 build(){
			return new AdRequest6(this);
		}
	}
	String adSpaceId;
	boolean allowAutoplay, preload,allowSkip, allowBack, allowRotate;
	int minWidth, maxWidth, minHeight, maxHeight;
	int minDuration, maxDuration, timeout, retries;
	boolean trackViews, trackClicks;
	/**
	 * These bitrate, timeout and refresh values and the three flags below are not taken from the
	 * Builder, so each keeps its initial value of unspecified or true.
	 */
	int maxWifiBitrate = unspecified, max3gBitrate = unspecified, buffWifiTimeout = unspecified,
			buff3gTimeout = unspecified, noAdRefreshInterval = unspecified, errorRefreshInterval = unspecified,
			completeRefreshInterval = unspecified, skipsBeforeRefresh = unspecified;
	boolean androidIdEnabled = true, deviceIdEnabled = true, fetchOnLoad = true;
	/**
	 * Copies the Builder's fields into this request once, so changing the Builder afterwards does
	 * not change a request already built.
	 */
	protected AdRequest6(Builder builder){

		adSpaceId = builder.adSpaceId;
		allowAutoplay = builder.allowAutoplay;

		minWidth = builder.minWidth;
		maxWidth = builder.maxWidth;
		minHeight = builder.minHeight;
		maxHeight = builder.maxHeight;
		minDuration = builder.minDuration;
		preload = builder.preload;

		allowSkip = builder.allowSkip;
		allowBack = builder.allowBack;
		allowRotate = builder.allowRotate;
		maxDuration = builder.maxDuration;
		timeout = builder.timeout;
		retries = builder.retries;
		trackViews = builder.trackViews;
		trackClicks = builder.trackClicks;

	}
}
