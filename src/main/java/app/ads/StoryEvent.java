package app.ads;

/**
*	Story Events happens during the various cycles of the SDK.
*
*/
public enum StoryEvent {
	/** Library Initialized */
	Library_Initialized,
	/** Ad is available for playback */
	Ad_Available,
	/** Ad fully visible for user */
	Impression,
	/** User Clicked the ad */
	Ad_Clicked,
	/** Ad moving to full screen */
	Ad_Moving_To_Fullscreen,
	/** Back to normal screen state */
	Ad_Exiting_Fullscreen
}
