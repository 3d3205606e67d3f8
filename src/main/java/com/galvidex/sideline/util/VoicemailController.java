/*
 * Plays one voicemail audio at a time through a single shared MediaPlayer, for whichever
 * VideoPlayerView item is current. playItem makes the item current, rebuilding the player when its
 * URL changes, then either enqueues a download or, if the file cache already holds the path, loads
 * the file and prepares it asynchronously; helper listeners and runnables re-enter through the
 * static accessors. While playing, progress is polled on a main-looper handler with message 1
 * every 50 ms. Headset broadcasts and toggleAudioRoute change the route through a background task
 * that sets the audio mode and speakerphone, then sets the item's looping flag.
 */
package com.galvidex.sideline.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.ui.conversation.ConversationVoicemailItem;
import com.galvidex.sideline.voice.managers.VoiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;

import app.ads.AppCaches;
import core.DownloadTask;
import app.ads.FileLogger;
import app.ads.RequestListener2;
import app.ads.RequestService2;
import app.ads.Task2;
import app.ads.VideoPlayerView;
import app.ads.VoicemailAutoPlayRunnable;
import app.ads.VoicemailHandlerListener;
import app.ads.VoicemailPreparedListener;
import app.ads.VoicemailRefreshRunnable;
import app.ads.VoicemailStopListener;

@SuppressLint("InlinedApi")
public class VoicemailController implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Handler.Callback,
		ConversationVoicemailItem.PlaybackControls, RequestListener2 {
	/**
	 * Created eagerly, so the headset receiver and the four request listeners are registered once,
	 * when the class loads.
	 */
	private static final VoicemailController INSTANCE = new VoicemailController();
	private MediaPlayer mMediaPlayer;
	private VideoPlayerView mCurrentItem;
	private String tempFilePath;
	private AudioRoute audioRoute = AudioRoute.SPEAKER;
	private final AudioManager audioManager;
	private boolean headsetPlugged;
	private int streamType;
	private Handler handler;
	private int duration;
	private boolean musicWasActive;
	private String filePath;
	private boolean mIsDownloading;
	/**
	 * Counts consecutive playItem calls for the same item; onError replays while it is below 3.
	 */
	private int retryCount = 0;

	// Accessors used by the playback callbacks
	public static MediaPlayer getMediaPlayer(VoicemailController controller) {
		return controller.mMediaPlayer;
	}

	public static void startProgressUpdates(VoicemailController controller) {
		controller.scheduleProgressUpdate();
	}

	public static AudioRoute getAudioRoute(VoicemailController controller) {
		return controller.audioRoute;
	}

	public static Handler getHandler(VoicemailController controller) {
		return controller.handler;
	}

	public static void loadFile(VoicemailController controller) {
		controller.loadCurrentFile();
	}

	/**
	 * handleMessage stops polling once the position reaches this value, so a duration of 0 shows
	 * no progress at all.
	 */
	public static int setDuration(VoicemailController controller, int duration) {
		controller.duration = duration;
		return duration;
	}

	public static void resetMode(VoicemailController controller) {
		controller.resetPlaybackMode();
	}

	public static void updateItemState(VoicemailController controller, VideoPlayerView.PlayerState state) {
		controller.setItemState(state);
	}

	public static boolean setDownloading(VoicemailController controller, boolean downloading) {
		controller.mIsDownloading = downloading;
		return downloading;
	}

	public class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				return;
			}

			// Only 1 counts as plugged; any other value, including the -1 default when the extra
			// is missing, is unplugged and moves a HEADSET route back to SPEAKER while leaving
			// SPEAKER as it is.
			int status = intent.getIntExtra("state", -1);
			if (status == 1) {
				headsetPlugged = true;
				setAudioRoute(AudioRoute.HEADSET);
			} else {
				headsetPlugged = false;
				if (audioRoute == AudioRoute.HEADSET) {
					setAudioRoute(AudioRoute.SPEAKER);
				}
			}
		}
	}

	private VoicemailController() {
		PingerApplication pingerApplication = PingerApplication.getInstance();
		pingerApplication.registerReceiver(new HeadsetReceiver(), new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));
		audioManager = (AudioManager) pingerApplication
				.getSystemService(Context.AUDIO_SERVICE);
		// Bound to the main looper, so handleMessage and the posted runnables run on the main
		// thread whatever thread calls in.
		handler = new Handler(Looper.getMainLooper(), this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		if (Build.VERSION.SDK_INT >= 21) {
			// Holds an audio mode, not a stream type; ModeSwitchTask passes it to setMode.
			streamType = AudioManager.MODE_IN_COMMUNICATION;
		} else {
			streamType = AudioManager.MODE_IN_CALL;
		}
		RequestService2.getInstance().addListenerWithPriority(2038, this, Integer.MIN_VALUE);
		RequestService2.getInstance().addListenerWithPriority(2068, this, Integer.MIN_VALUE);
		RequestService2.getInstance().addListenerWithPriority(2082, this, Integer.MIN_VALUE);
		RequestService2.getInstance().addListenerWithPriority(2154, this, Integer.MIN_VALUE);
	}

	public static VoicemailController getInstance() {
		return INSTANCE;
	}

	@Override
	public void onRequestCompleted(Task2 task, Message msg) {
		switch (msg.what) {
			case 2038:

				// Code 2038 falls through to the refresh case only while a call is active;
				// otherwise it does nothing.
				if (!VoiceManager.getInstance().isCallActive()) {
					break;
				}

			case 2082:
			case 2068:

				this.handler.post(new VoicemailRefreshRunnable(this));

				break;
			case 2154:

				this.handler.post(new VoicemailAutoPlayRunnable(this));
		}
	}

	private void resetPlaybackMode() {
		FileLogger.getInstance().info("reset playback mode");
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
	}

	private void setAudioRoute(AudioRoute route) {
		if (audioRoute == route) {
			return;
		}
		audioRoute = route;
		// The field changes at once, but the mode switch itself runs later on a background thread;
		// an equal route returns above and starts no task.
		new ModeSwitchTask(audioRoute).execute();
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public void clearItemIfCurrent(VideoPlayerView item) {
		if (item.equals(mCurrentItem)) {
			setItem(null);
		}
	}

	@Override
	public void playItem(VideoPlayerView item) {
		updateCurrentItem(item);
		// filePath was just set from the item's URL by updateCurrentItem, so the cache is checked
		// for that URL.
		if (!AppCaches.getInstance().getFileCache()
				.contains(this.filePath)) {
			setItemState(VideoPlayerView.PlayerState.DOWNLOADING);
			mIsDownloading = true;
			DownloadTask downloader = new DownloadTask(
					this.tempFilePath, new VoicemailHandlerListener(this),new VoicemailStopListener(this));
			downloader.setPersistent(true);
			AppCaches.getInstance().getDownloader().enqueue(downloader);
		} else {
			loadCurrentFile();
		}
	}

	/**
	 * Needs mMediaPlayer set by updateCurrentItem; reset comes first so a player that already held
	 * a source can take a new one, and the stream is closed even when setDataSource throws.
	 * Playback continues in the prepared listener once prepareAsync finishes.
	 */
	private void loadCurrentFile() {
		pauseOtherMusic(true);
		try {
			File file = AppCaches.getInstance().getFileCache().getFile(filePath);
			FileInputStream io = new FileInputStream(file);
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(io.getFD());
			} finally {
				io.close();
			}
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.prepareAsync();
			Message msg = Message.obtain();
			msg.what = 2074;
			msg.obj = filePath;
			RequestService2.getInstance().sendMessage(msg);
		} catch (IOException e) {
			// Any I/O failure ends playback and marks the item STOPPED.
			stop();
			FileLogger.getInstance()
					.logException(Level.SEVERE, e);
		}
	}

	private void updateCurrentItem(VideoPlayerView item) {
		// onError replays mCurrentItem, so each error on the same item adds one here; e.g. errors
		// arriving at counts 0, 1 and 2 each retry, and the fourth error, at 3, gives up.
		if(item.equals(this.mCurrentItem)){
			retryCount++;
		}else{
			retryCount = 0;
		}

		// finish item playback if not same item
		if (mCurrentItem != null && !mCurrentItem.equals(item)) {
			// stop releases the player and clears mCurrentItem, so the old item shows STOPPED and
			// the player is rebuilt below because mMediaPlayer is then null.
			stop();
		}

		// if media player does not exists or player has different url
		if (this.tempFilePath == null || !this.tempFilePath.equals(item.getUrl())
				|| mMediaPlayer == null) {
			releasePlayer();
			this.tempFilePath = item.getUrl();
			this.filePath = item.getUrl();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(new VoicemailPreparedListener(this));
		}
		mCurrentItem = item;
	}

	private void toggleMusicPause() {
		Context ctx = PingerApplication.getInstance().getApplicationContext();
		// A toggle, not a set, so every pause sent here has to be matched by exactly one resume.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "togglepause");
		ctx.sendBroadcast(i);
	}

	private void pauseOtherMusic(boolean pause) {
		// musicWasActive records that this controller paused other music, so a resume is sent only
		// for a pause it caused. E.g. other music active and this player idle: play toggles it off
		// and sets the flag; a later pause or stop toggles it back and clears the flag.
		if (musicWasActive && !pause) {
			musicWasActive = false;
			toggleMusicPause();
		} else if (this.audioManager.isMusicActive() && !isPlaying() && pause) {
			musicWasActive = true;
			toggleMusicPause();
		}
	}

	@Override
	public void seekTo(int progress) {
		mMediaPlayer.seekTo(progress);
	}

	@Override
	public void play() {
		pauseOtherMusic(true);
		mMediaPlayer.start();
		setItemState(VideoPlayerView.PlayerState.PLAYING);
		scheduleProgressUpdate();
	}

	@Override
	public void pause() {
		// Dropping pending message 1 stops progress polling; play schedules it again.
		handler.removeMessages(1);
		setItemState(VideoPlayerView.PlayerState.PAUSED);
		pauseOtherMusic(false);
		mMediaPlayer.pause();
	}

	@Override
	public boolean isDownloading() {
		return mIsDownloading;
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	@Override
	public boolean isPaused() {
		// A prepared but unstarted player sits at position 0, so it reads as not paused.
		return !mIsDownloading && mMediaPlayer != null
				&& !mMediaPlayer.isPlaying() && mMediaPlayer
						.getCurrentPosition() > 0;
	}

	@Override
	public void setItem(VideoPlayerView role) {
		mCurrentItem = role;
		if (role != null) {
			scheduleProgressUpdate();
		}
	}

	public static enum AudioRoute {
		HEADSET(1), SPEAKER(2);
		int id;

		private AudioRoute(int id) {
			this.id = id;
		}
	}

	@Override
	public void toggleAudioRoute() {
		// Flips the route whether or not a headset is plugged in.
		final AudioRoute route = audioRoute == AudioRoute.HEADSET ? AudioRoute.SPEAKER
				: AudioRoute.HEADSET;
		setAudioRoute(route);
	}

	@Override
	public void stop() {
		// Cancels every queued DownloadTask, not just the one for this item.
		AppCaches
				.getInstance().getDownloader().cancel(DownloadTask.class);
		pauseOtherMusic(false);
		// Must run before mCurrentItem is cleared, because setItemState does nothing without an
		// item.
		setItemState(VideoPlayerView.PlayerState.STOPPED);
		releasePlayer();
		this.mCurrentItem = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
		// stop already marked the item STOPPED; removing message 1 keeps a pending tick from
		// updating it again.
		handler.removeMessages(1);
	}

	@Override
	public void onAudioFocusChange(int arg0) {

	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(null);
			// stop() throws unless the player has been prepared, as while the file still downloads
			// or after an error; reset() below stops it in any state.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			// Sent only when a player actually existed.
			RequestService2.getInstance().sendWhat(2075);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true swallows the error; returning false lets MediaPlayer call onCompletion,
		// which stops playback, and resets the count for the next attempt.
		if(retryCount<3) {
			releasePlayer();
			playItem(this.mCurrentItem);
			return true;
		}else{
			retryCount = 0;
			return false;
		}
	}

	private void scheduleProgressUpdate() {
		// Keeps at most one tick pending; tagging it with filePath lets handleMessage drop ticks
		// that belong to an earlier file.
		handler.removeMessages(1);
		Message msg = handler.obtainMessage(1);
		msg.obj = this.filePath;
		handler.sendMessageDelayed(msg, 50);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			if (mMediaPlayer != null) {
				int currentTime = mMediaPlayer.getCurrentPosition();
				// Polling stops when there is no item, the position reaches duration, or the file
				// has changed since the tick was scheduled.
				if (this.mCurrentItem != null && currentTime < duration
						&& this.filePath.equals(msg.obj)) {
					this.mCurrentItem.setProgress(currentTime, duration);
					scheduleProgressUpdate();
				}
			}
			// Message 1 counts as handled even when there is no player, so it is never passed on.
			return true;
		}
		return false;
	}

	private void setItemState(VideoPlayerView.PlayerState state) {
		if (mCurrentItem != null) {
			mCurrentItem.setState(state);
		}
	}

	/**
	 * doInBackground changes the audio mode off the main thread; onPostExecute then sets looping
	 * on the main thread. The route is fixed at construction, so each task applies the route that
	 * was current when setAudioRoute ran.
	 */
	public class ModeSwitchTask extends AsyncTask<Void, Void, Void> {
		AudioRoute route;

		@Override
		protected Void doInBackground(Void... params) {
			applyAudioMode(params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onRouteApplied(result);
		}

		protected Void applyAudioMode(Void... params) {
			FileLogger.getInstance().info("update playback mode: " + this.route);
			switch (this.route) {
				case HEADSET:
					// Mode 0 equals AudioManager.MODE_NORMAL; HEADSET uses normal mode when a
					// headset is plugged and streamType otherwise, and SPEAKER does the reverse,
					// each also setting the speakerphone.
					audioManager.setMode(headsetPlugged ? 0 : streamType);
					audioManager.setSpeakerphoneOn(false);
					break;

				case SPEAKER:
					audioManager.setMode(headsetPlugged ? streamType : 0);
					audioManager.setSpeakerphoneOn(true);
					break;
			}
			return null;
		}

		protected void onRouteApplied(Void result) {
			// The item may have been cleared while the task ran in the background, so looping is
			// set only if one is still current.
			if (mCurrentItem != null) {
			switch (route) {
					case HEADSET:
						mCurrentItem.setLooping(false);
						break;
					case SPEAKER:
						mCurrentItem.setLooping(true);
						break;
				}
			}
		}

		public ModeSwitchTask(AudioRoute route) {
			this.route = route;
		}
	}

}
