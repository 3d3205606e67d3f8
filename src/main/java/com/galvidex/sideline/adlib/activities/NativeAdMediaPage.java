/*
 * A VideoView built in code is the whole content. The prepared callback posts MediaPageRunnable to
 * the view's queue instead of starting playback directly, and pausing the screen stops playback
 * through setPlaying(false).
 */
package com.galvidex.sideline.adlib.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import app.ads.MediaPageRunnable;

/**
 * Plays a native ad's video, given as the "url" extra, full screen. Playback starts once the video
 * is prepared.
 */
public class NativeAdMediaPage extends Activity implements MediaPlayer.OnPreparedListener {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnPreparedListener(this);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.post(new MediaPageRunnable(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No override here resumes playback after onPause; only a setPlaying(true) call starts it
		// again.
		setPlaying(false);
	}

	public void setPlaying(boolean playing) {
		if (playing) {
			videoView.start();
		} else {
			videoView.pause();
		}
	}
}
