/*
 * Records each buffering progress update from a MediaPlayer on the given video view, storing the
 * integer percentage in its field ܕ.
 */
package app.ads;

import android.media.MediaPlayer;

import com.jirbo.adcolony.ADCCustomVideoView;

public class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final ADCCustomVideoView videoView;

	public BufferingListener(ADCCustomVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		videoView.ܕ = percent;
	}
}
