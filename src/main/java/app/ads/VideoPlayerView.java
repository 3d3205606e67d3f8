package app.ads;

/**
 * View that shows the progress and state of a media playback.
 *
 */
public interface VideoPlayerView {
    public enum PlayerState {
         DOWNLOADING, PLAYING, PAUSED, STOPPED}
	
	/**
	 * Both values are in milliseconds.
	 */
	void setProgress(int currentMs, int totalMs);

	void setState(PlayerState state);

	public String getUrl();
	
	void setLooping(boolean looping);
}
