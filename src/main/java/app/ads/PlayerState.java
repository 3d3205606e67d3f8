package app.ads;

/**
 * Enum used to track the playback state of the media player
 */
enum PlayerState {
	Uninitialized,
	Error,
	Created,
	Preparing,
	Prepared,
	Seeking,
	Playing,
	/**
	 * StateChangeRunnable treats the three Passed_ states like Playing.
	 */
	Passed_FirstQuarter,
	Passed_MidPoint,
	Passed_ThirdQuarter,
	Paused,
	Completed
}
