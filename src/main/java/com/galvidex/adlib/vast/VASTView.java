/*
 * Plays a VAST video ad inside a RelativeLayout: a SurfaceView shows a MediaPlayer, with a text
 * label at the bottom left and a mute button at the top left. Media comes in through loadVastXml
 * or loadMediaFile. Both end in prepareMedia, which stores the VastAd and its tracking URL map and
 * prepares the player asynchronously. onPrepared marks the view ready and notifies the listener;
 * play then starts playback, fires impressions and starts a 250 ms progress timer whose task fires
 * quartile events from its own thread. The prepared, started, completed and released flags decide
 * which calls take effect, and release must come last because the player cannot be used
 * afterwards.
 */
package com.galvidex.adlib.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.adlib.activities.VASTActivity;
import com.galvidex.adlib.ui.AdView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ads.AdNetwork;
import app.ads.AdUtils;
import app.ads.AppLogger;
import app.ads.AppResources;
import app.ads.BestMediaFileChooser;
import app.ads.MediaFileSelector;
import app.ads.TrackingEvent;
import app.ads.VastAd;
import app.ads.VastCountdownRunnable;
import app.ads.VastError;
import app.ads.VastLoadTask;
import app.ads.VastMuteRunnable;
import app.ads.VastXmlUtils;
import ads.VideoClicks;

import org.w3c.dom.Document;

public class VASTView extends RelativeLayout implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageButton muteButton;
	private TextView label;

	private int viewWidth;
	private int viewHeight;
	private int videoWidth;
	private int videoHeight;

	private Timer progressTimer;
	/**
	 * Kept apart from the view's own context, which is the application context; click handling and
	 * starting VASTActivity use this one.
	 */
	private Context activity;
	private Listener listener;
	private MediaPlayer mediaPlayer;
	private VastAd vastModel;
	/**
	 * Stays null until prepareMedia runs, so events tracked before that are only logged.
	 */
	private HashMap<TrackingEvent, List<String>> trackingUrls;
	private AdNetwork adConfig;
	private AdView.AdType adMode;
	/**
	 * Last milestone passed to setCurrentEvent: start, a quartile or complete.
	 */
	private TrackingEvent currentEvent;

	/**
	 * Starts at 0, so the first progress tick with a nonzero position only advances it to 1;
	 * values 1, 2 and 3 select which quartile event fires next.
	 */
	private int quartileIndex;

	private boolean prepared;
	private boolean muted;
	private boolean completed;
	private boolean started;
	/**
	 * Set by replay and never cleared here; while true, a surface click goes to the click-through
	 * instead of opening the full-screen activity.
	 */
	private boolean autoPlaying;
	private boolean expanded;
	/**
	 * Set by release; every method that touches the player checks it because a released
	 * MediaPlayer cannot be used again.
	 */
	private boolean released;

	/**
	 * Static accessors expose private state to code that receives the view as an argument;
	 * loadMediaFile is the way into prepareMedia from outside the class.
	 */
	public static boolean isAutoPlaying(VASTView view) {
		return view.autoPlaying;
	}

	public static MediaPlayer getMediaPlayer(VASTView view) {
		return view.mediaPlayer;
	}

	public static boolean isReleased(VASTView view) {
		return view.released;
	}

	public static TextView getLabel(VASTView view) {
		return view.label;
	}

	public static Listener getListener(VASTView view) {
		return view.listener;
	}

	public static MediaFileSelector maxMediaSizeOf(VASTView view) {
		return view.getMaxMediaSize();
	}

	public static void loadMediaFile(VASTView view, String url, VastAd model) {
		view.prepareMedia(url, model);
	}

	public VASTView(Context activity, int width, int height, AdNetwork adConfig, AdView.AdType adMode, Listener listener) {
		super(activity.getApplicationContext());
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.activity = activity;
		this.listener = listener;
		this.viewWidth = width;
		this.viewHeight = height;
		this.adConfig = adConfig;
		this.adMode = adMode;
		// Only full-screen ads start with sound; other modes start muted until the user taps the
		// mute button.
		this.muted = adMode != AdView.AdType.FULL_SCREEN;
		this.initSurface();
		this.initLabel();
		this.initMuteButton();
	}

    @SuppressWarnings("deprecation")
    private void initSurface() {
		this.surfaceView = new SurfaceView(this.getContext());
		// The ids 1 and 2 given to the surface and mute button are the cases onClick switches on.
		this.surfaceView.setId(1);
		this.surfaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.surfaceView.setOnClickListener(this);
		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		if (Build.VERSION.SDK_INT < 11)
			this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.addView(this.surfaceView);

		// The player is created along with the surface, so listeners are set before any data
		// source is; onPrepared and the other callbacks always reach this view.
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnCompletionListener(this);
		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnVideoSizeChangedListener(this);
		this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	private void initLabel() {
		final int margin = AdUtils.dpToPx(5);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.setMargins(margin, margin, margin, margin);
		this.label = new TextView(this.getContext());
		this.label.setLayoutParams(lp);
		this.label.setTextColor(Color.WHITE);
		this.label.setPadding(margin, 0, margin, 0);
		this.label.setBackgroundColor(Color.argb(127, 127, 127, 127));
		this.addView(label);
	}

	public void initMuteButton() {
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		muteButton = (ImageButton) inflater.inflate(AppResources.LayoutRes.custom_mute_button, null);
		muteButton.setImageDrawable(this.getResources().getDrawable(muted ? AppResources.DrawableRes.mute : AppResources.DrawableRes.unmute));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.setMargins(AdUtils.dpToPx(10), AdUtils.dpToPx(10), 0, 0);
		muteButton.setId(2);
		muteButton.setLayoutParams(params);
		muteButton.setOnClickListener(this);
		// Hidden until onPrepared, because setMuted ignores taps before the player is prepared.
		muteButton.setVisibility(View.GONE);
		this.addView(muteButton);
	}

	public void onClick(View view) {
        switch (view.getId()) {
            case 1:
                // A surface tap opens the click-through only when the ad is full screen, expanded,
                // finished or replaying; otherwise it opens VASTActivity and tracks fullscreen.
                if (this.adMode == AdView.AdType.FULL_SCREEN || this.expanded || this.completed || this.autoPlaying) {
                    if (this.vastModel == null) return;
                    VideoClicks vcins = this.vastModel.getVideoClicks();
                    // A missing VideoClicks or an empty click-through URL makes the tap do
                    // nothing, so no click tracking fires either.
                    if (vcins == null || TextUtils.isEmpty(vcins.getClickThrough())) return;
                    AdUtils.fireTrackingUrls(vcins.getClickTrackings(), this.adMode);
                    AdUtils.handleClick(this.activity, this.adConfig, this.adMode, false, vcins.getClickThrough());
                    this.pause();
                    if (this.listener != null)
                        this.listener.onAdClicked(this);
                } else {
                    Intent intent = new Intent(this.activity, VASTActivity.class);
                    intent.setFlags(0);
                    this.activity.startActivity(intent);
                    this.trackEvent(TrackingEvent.fullscreen);
                }
                break;
            case 2:
                this.setMuted(!this.muted);
                break;
            default:
                break;
        }
	}

	public void loadVast(String xmlUrl) {
		new VastLoadTask(this, xmlUrl).execute();
	}

	public void loadVastXml(String mediaUrl, String xml) {
		Document document = VastXmlUtils.parseXml(xml);
		// A null parse result is reported as a schema validation error, and the player is never
		// touched.
		if (document != null)
			this.prepareMedia(mediaUrl, new VastAd(document));
		else if (this.listener != null)
			this.listener.onAdError(this, VastError.ERROR_SCHEMA_VALIDATION);
	}

	private void prepareMedia(String url, VastAd model) {
		AppLogger.getInstance().logEvent(this.adMode, "VAST media file url: " + url);
		this.vastModel = model;
		// Any exception from setting the data source or starting preparation becomes a playback
		// error; success is signalled later by onPrepared.
		try {
			this.vastModel.setPickedMediaFileURL(url);
			this.trackingUrls = model.getTrackingUrls();
			this.mediaPlayer.setDataSource(url);
			this.mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			if (this.listener != null)
				this.listener.onAdError(this, VastError.ERROR_VIDEO_PLAYBACK);
		}
	}

	private MediaFileSelector getMaxMediaSize() {
		NetworkInfo info = ((ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A missing active network counts as Wi-Fi. Off Wi-Fi the screen size is halved, so a
		// 1080x1920 screen on cellular asks the chooser for media up to 540x960.
		boolean isWiFi = (info != null) ? (info.getType() == ConnectivityManager.TYPE_WIFI) : true;
		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
		int width = isWiFi ? metrics.widthPixels : metrics.widthPixels / 2;
		int height = isWiFi ? metrics.heightPixels : metrics.heightPixels / 2;
		return new BestMediaFileChooser(width, height);
	}

	private void updateVideoSize() {
		// Skipped until onVideoSizeChanged has reported the video's size, which keeps the scale
		// divisions below from dividing by zero.
		if (this.videoWidth == 0 || this.videoHeight == 0)
			return;
		double scaleFactorX = (double) this.viewWidth * 1.0 / videoWidth;
		double scaleFactorY = (double) this.viewHeight * 1.0 / videoHeight;
		// The smaller factor fits the whole video inside the view while keeping its aspect ratio.
		// For a 600x600 view and a 1280x720 video, the factors are 0.46875 and 0.833, giving a
		// 600x337 surface.
		double scaleFactor = Math.min(scaleFactorX, scaleFactorY);
		int newWidth = (int) (videoWidth * scaleFactor);
		int newHeight = (int) (videoHeight * scaleFactor);
		this.surfaceHolder.setFixedSize(newWidth, newHeight);
	}

	public void resize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		LayoutParams lp = new LayoutParams(width, height);
		lp.addRule(CENTER_IN_PARENT);
		this.setLayoutParams(lp);
		this.updateVideoSize();
	}

	public void play() {
		// Calls before preparation, after completion or after release are ignored.
		if (!this.prepared || this.completed || this.released)	return;
		this.mediaPlayer.start();
		// Only the first successful play fires start and impressions and starts the progress
		// timer; later calls count as resume.
		if (!this.started) {
			this.trackEvent(TrackingEvent.start);
			AdUtils.fireTrackingUrls(this.vastModel.getImpressions(), this.adMode);
			this.startProgressTimer();
			this.setCurrentEvent(TrackingEvent.start);
			this.started = true;
		}
		else this.trackEvent(TrackingEvent.resume);
	}

	public void pause() {
		// The isPlaying check keeps a pause event from firing for a player that is already paused.
		if (this.prepared && !this.completed && !this.released && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();
			this.trackEvent(TrackingEvent.pause);
		}
	}

	public void replay() {
		if (!this.prepared || this.released) return;
		this.autoPlaying = true;
		if (this.completed) {
			// A finished ad replays its last five seconds: a 30000 ms video seeks to 25000, and a
			// 3000 ms one seeks to 0.
			int time = (int)(this.mediaPlayer.getDuration() - 5000L);
			this.mediaPlayer.seekTo(time > 0 ? time : 0);
		}
		this.mediaPlayer.start();
		final boolean state = this.muted;
		// Mutes without firing a mute event, then posts VastMuteRunnable with the earlier mute
		// state 250 ms later.
		this.setMuted(true, false);
		this.postDelayed(new VastMuteRunnable(this, state), 250);
	}

	public void expand(int width, int height) {
		// Full-screen ads never expand or collapse, and repeat calls are ignored, so each expand
		// or collapse event fires once per change of state.
		if (this.adMode == AdView.AdType.FULL_SCREEN || this.expanded) return;
		this.resize(width, height);
		this.trackEvent(TrackingEvent.expand);
		this.expanded = true;
	}

	public void collapse(int width, int height) {
		if (this.adMode == AdView.AdType.FULL_SCREEN || !this.expanded) return;
		this.resize(width, height);
		this.trackEvent(TrackingEvent.collapse);
		this.expanded = false;
	}

	public void release() {
		// The listener is cleared first so no callback reaches the owner after release; the timer
		// is cancelled before the player it polls is freed.
		this.listener = null;
		this.cancelProgressTimer();
		this.mediaPlayer.release();
		this.released = true;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public boolean isCompleted() {
		return this.completed;
	}

	public void setMuted(boolean mute) {
		this.setMuted(mute, true);
	}

	public void setMuted(boolean mute, boolean tracking) {
		// Does nothing before preparation or when the state would not change, so repeated taps do
		// not fire duplicate mute events.
		if (!this.prepared || this.released || this.muted == mute) return;
		this.muted = mute;
		float vol = (mute) ? 0.0f : 1.0f;
		this.mediaPlayer.setVolume(vol, vol);
		// The tracking flag lets replay change the volume without firing mute or unmute events.
		this.muteButton.setImageDrawable(this.getResources().getDrawable(mute ? AppResources.DrawableRes.mute : AppResources.DrawableRes.unmute));
		if (tracking) this.trackEvent(mute ? TrackingEvent.mute : TrackingEvent.unmute);
	}

	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
		this.videoWidth = width;
		this.videoHeight = height;
	}

	public void onPrepared(MediaPlayer mp) {
		this.prepared = true;
		// Applies the mute state chosen in the constructor, since setMuted had no effect before
		// this point.
		float vol = (muted) ? 0.0f : 1.0f;
		this.mediaPlayer.setVolume(vol, vol);
		this.mediaPlayer.setLooping(false);
		this.muteButton.setVisibility(View.VISIBLE);
		// Sizing waits until here because the video's size is usually only known once the player
		// is prepared.
		this.updateVideoSize();
		if (this.listener != null) this.listener.onAdReady(this);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (this.listener != null && !this.prepared)
			this.listener.onAdError(this, VastError.ERROR_VIDEO_PLAYBACK);
		// An error before preparation finishes is reported to the listener and handled here, so
		// onCompletion does not run for an ad that never played. During playback, returning false
		// lets MediaPlayer go on to call onCompletion.
		return !this.prepared;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// The flag makes complete fire once, but the listener below is told on every call, and the
		// timer is cancelled each time.
		if (!this.completed) {
			this.completed = true;
			this.setCurrentEvent(TrackingEvent.complete);
			this.muteButton.setVisibility(View.GONE);
			this.trackEvent(TrackingEvent.complete);
		}
		if (this.listener != null) this.listener.onAdCompleted(this);
		this.cancelProgressTimer();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (this.released) return;
		// The player only gets the surface once it exists and is valid.
		if (holder.getSurface() == null) return;
		if (!holder.getSurface().isValid()) return;
		this.mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (!this.released) {
			// Detaches the display while the player is still alive, so it does not render into a
			// destroyed surface.
			this.mediaPlayer.setDisplay(null);
		}
	}

	/**
	 * Progress Timer logic
	 */

	public class PlaybackProgressTask extends TimerTask {

		public final VASTView outer = VASTView.this;
		/**
		 * The media duration read once when the timer starts; it is the base for every percentage.
		 */
		private int duration;
		private int position;

		public static int getPosition(PlaybackProgressTask task) {
			return task.position;
		}

		public static int getDuration(PlaybackProgressTask task) {
			return task.duration;
		}

		public PlaybackProgressTask(int duration) {
			this.duration = duration;
		}

		@Override
		public void run() {
			// The task runs on the Timer's thread every 250 ms, so it checks the shared flags
			// before touching the player.
			if (released || completed)
				return;
			int percent;
			try {
				// Inside the try: release() on the UI thread may free the player during this tick.
				if (!mediaPlayer.isPlaying()) return;
				this.position = mediaPlayer.getCurrentPosition();
				// A position of 0 means playback has not moved yet, so no quartile is counted.
				if (position == 0) return;
				// A zero duration throws here and is caught below, which cancels the task. As an
				// example, 5000 ms into a 20000 ms video gives 25 percent.
				percent = (position * 100) / duration;
			} catch (Exception e) {
				cancel();
				return;
			}
			// At most one quartile fires per tick, so a jump past several thresholds advances one
			// per 250 ms; these events, and the listener calls they make, run on the timer thread.
			if (percent >= (quartileIndex * 25)) {
				if (quartileIndex == 1) {
					setCurrentEvent(TrackingEvent.firstQuartile);
					trackEvent(TrackingEvent.firstQuartile);
				} else if (quartileIndex == 2) {
					setCurrentEvent(TrackingEvent.midpoint);
					trackEvent(TrackingEvent.midpoint);
				} else if (quartileIndex == 3) {
					setCurrentEvent(TrackingEvent.thirdQuartile);
					trackEvent(TrackingEvent.thirdQuartile);
				}
				quartileIndex++;
			}
			// Posts the countdown update to the view's UI thread on every tick that reaches this
			// point.
			post(new VastCountdownRunnable(this));
		}
	}

	private void cancelProgressTimer() {
		if (this.progressTimer != null) {
			this.progressTimer.cancel();
			// A cancelled Timer cannot be rescheduled, so the field is cleared and
			// startProgressTimer builds a new one.
			this.progressTimer = null;
		}
	}

	private void startProgressTimer() {
		this.cancelProgressTimer();
		if (this.completed)
			return;
		this.progressTimer = new Timer();
		// Runs the first tick at once and then every 250 ms at a fixed rate, using the duration
		// known at this moment.
		this.progressTimer.scheduleAtFixedRate(new PlaybackProgressTask(this.mediaPlayer.getDuration()), 0, 250);
	}

	public TrackingEvent getCurrentEvent() {
		return this.currentEvent;
	}

	private void setCurrentEvent(TrackingEvent event) {
		this.currentEvent = event;
		if (this.listener != null) {
			this.listener.onAdEvent(this, event);
		}
	}

	private void trackEvent(TrackingEvent event) {
		AppLogger.getInstance().logEvent(this.adMode, "VAST event: " + event.toString());
		if (this.trackingUrls != null)
			AdUtils.fireTrackingUrls(this.trackingUrls.get(event), this.adMode);
	}

	/**
	 * VAST listener interface
	 */

	public interface Listener {
		/**
		 * Called from onPrepared after the volume and surface size are set, when play may be
		 * called.
		 */
		public void onAdReady(VASTView view);
		public void onAdEvent(VASTView view, TrackingEvent event);
		/**
		 * Gets a schema validation error from loadVastXml, and a playback error from prepareMedia
		 * or from a player error before preparation finishes.
		 */
		public void onAdError(VASTView view, VastError error);

		/**
		 * May be called more than once if the player reports completion again.
		 */
		public void onAdCompleted(VASTView view);
		public void onAdClicked(VASTView view);
	}
}
