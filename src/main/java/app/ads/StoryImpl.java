/*
 * Drives one ad slot from configuration through fetching, playback and tracking. Once
 * StoryConfigManager reports a loaded config, checkReadyToInit may start a fetch. scheduleFetch
 * either calls startFetch at once or arms a Timer whose FetchTask2 calls it later, and startFetch
 * runs an AdRequestTask that reports back through onRequestStart, onAdsParsed, onRequestSucceeded
 * and onRequestFailed. A fetched response becomes mediaResponse, and its first ad unit is handed
 * to VideoPlayer, whose state and progress callbacks update the status, fire tracking URLs and
 * schedule the next fetch. The fields state, errorCount, playCount, paused and the timers tie
 * these paths together.
 */
package app.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.ellevan.library.InneractiveInternalBrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * The player, request, parse and config collaborators all call back into this one object, and the
 * timer tasks reach it through the package-private startFetch and onBufferTimeout.
 */
public final class StoryImpl implements
    VideoPlayer.Listener,
    AdRequestTask.AdRequestCallback,
    AdRequestTask.AdsParsedListener,
    StoryConfigManager.StoryConfigListener
{
    private static int [] EMPTY_INTS = new int[] {};

    /**
     * Package name of the store app that openUrl prefers when resolving a click URL.
     */
    private final String playStorePackage = "com.android.vending";

    /**
     * Holds the application context set in the constructor, which is why every activity started
     * from here needs FLAG_ACTIVITY_NEW_TASK.
     */
    Context context = null;
    private boolean disposed;
    /**
     * Package-visible so FetchTask2 can clear it after running; pause treats a non-null value as a
     * fetch that must be deferred.
     */
    Timer scheduledFetch = null;
    /**
     * This is the request currently in flight. The request callbacks return early while it is
     * null, so clearing it makes results from a cancelled request be ignored.
     */
    private AdRequestTask vastFetcher;
    private VideoPlayer player;
    /**
     * The ad that has been prepared for showing. trackEvents and openClickThrough use it, and it
     * is set from mediaResponse only when the player reports Prepared.
     */
    private AdResponse2 response;
    /**
     * The latest fetched response. Its ad units are consumed from the front as playback attempts
     * fail.
     */
    private AdResponse2 mediaResponse;
    private int startCount = 0;
    /**
     * Counts views since the last Prepared. Reaching the configured max plays in onAdViewed
     * triggers a fetch, and entering Playing clamps it to max minus one.
     */
    private int playCount = 0;
    private Timer fetchTimer;
    private Timer bufferTimer;
    private Story.AdStateListener stateListener;
    private Story.AdStatus state;
    private boolean clickThrough;
    /**
     * Last delay passed to scheduleFetch, reused by resume when the fetch was deferred during a
     * pause.
     */
    private int fetchDelay;
    private boolean paused = false;
    private boolean fetchAllowed = true;
    /**
     * Failures since the last Prepared. Once it reaches the configured max errors, scheduleFetch
     * refuses further fetches until onPrepared resets it.
     */
    private int errorCount = 0;
    /**
     * Keeps the completion tracking event to one send per play; only a Started event clears it.
     */
    private boolean completeSent;
    /**
     * Set when a fetch was requested or pending while paused; resume then calls scheduleFetch with
     * fetchDelay.
     */
    private boolean fetchDeferred;

    /**
     * The 300x250 StaticResource tracker of the prepared ad, or null, as chosen by
     * findStaticResource.
     */
    private AdTracker staticResource;

    /**
     * configLoaded, trackingEnabled and initialized gate checkReadyToInit, which initializes once
     * and only after a config has arrived on a supported device.
     */
    private boolean configLoaded = false;
	boolean trackingEnabled = false;
    private boolean initialized;

    private int videoWidth;
    private int videoHeight;
    /**
     * Kept as a Set, so adding the same playback listener twice registers it once.
     */
    private Set<PlaybackListener> playbackListeners = new HashSet<PlaybackListener>();
	private ArrayList<Story.StoryStateListener> eventListeners = new ArrayList<Story.StoryStateListener>();
    private String userAgent;
    /**
     * Screen width times height in pixels, so 1080x1920 gives 2073600; MediaComparator prefers
     * units whose area is closest to this value.
     */
    private int screenArea;
    private Bitmap posterBitmap;
    private Bitmap frameBitmap;

    /**
     * Reads screen metrics from the passed context but keeps only its application context.
     * initConfig runs last and registers this object with StoryConfigManager, so onConfigChanged
     * may follow.
     */
    StoryImpl(Context context, AdRequest6 request){
		this.context = context.getApplicationContext();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        videoWidth = dm.widthPixels;
        videoHeight = dm.heightPixels;
        screenArea = videoWidth * videoHeight;
        WebView webView = new WebView(context);
        // The WebView is created only to read the device's default browser user agent; it is not
        // kept and is destroyed once the value is read.
        userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        initConfig(request);
        Logger3.log(2, 1, "Story", "Library initializing started");
	}

	/*package*/ void maybeFetch() {
		// Starts an immediate fetch unless one is already pending, running or being parsed. Any
		// other state, Playing included, lets the fetch through.
		if(state != Story.AdStatus.Fetching && state != Story.AdStatus.Fetch_Pending
				&& state != Story.AdStatus.Parsing){
			scheduleFetch(0);
		}
	}

    /*package*/ void addEventListener(Story.StoryStateListener listener){
		// Listeners are kept in insertion order and added only once. notifyEvent and notifyError
		// iterate over a copy, so a listener may remove itself during a callback.
		if(eventListeners != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

	/*package*/ void removeEventListener(Story.StoryStateListener listener){
        if(eventListeners != null) {
            eventListeners.remove(listener);
        }
    }
	
	/*package*/ void setStateListener(Story.AdStateListener listener){
		stateListener = listener;
	}

    /*package*/ void addPlaybackListener(PlaybackListener listener){
        if(playbackListeners != null) {
            playbackListeners.add(listener);
        }
    }

    /*package*/ void removePlaybackListener(PlaybackListener listener){
        if(playbackListeners != null) {
            playbackListeners.remove(listener);
        }
    }

    /*package*/ String getSlotId() {
        // Read from the global options on each call rather than cached here.
        return StoryConfigManager.getOptions().adSpaceId;
    }

    /*package*/ String getUserAgent() {
        return userAgent;
    }

    public AdResponse2 getResponse() {
        return response;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /*package*/ boolean isPlayerActive() {
        return player != null && player.isPlaying();
    }

    /*package*/ void onMovingToFullscreen() {
        notifyEvent(StoryEvent.Ad_Moving_To_Fullscreen);
    }

    /**
     * Requires a player, so playback must already have started. The surface is detached before
     * tracking. On a click-through, event 14 also raises Ad_Clicked through fireEventForType, and
     * clickThrough is set so that consumeClickThrough can open the URL later.
     */
    public void onExitFullscreen(boolean clickedThrough) {
        player.pause();

        player.setSurface(null);
        if (clickedThrough) {
            trackEvents(new int[] {14, 12});
            this.clickThrough = true;
        } else {
            trackEvents(new int[] {12});
        }
        notifyEvent(StoryEvent.Ad_Exiting_Fullscreen);
    }

    /*package*/ void onAdViewed() {
        // With max plays of 3, the third call schedules a fetch one second later; if the ad is
        // played again, entering Playing clamps playCount back to 2.
        playCount++;
        trackEvents(new int[] {9});
        if(playCount == StoryConfigManager.getConfig().getMaxPlays()) {
            scheduleFetch(1);
        }
    }

    /**
     * Counts as an error, so repeated empty responses eventually hit the max-error limit in
     * scheduleFetch. A retry is scheduled only when allowBack is set.
     */
    private void onNoAd() {
        setState(Story.AdStatus.No_Ad);
        notifyError(AdError2.No_Ad);
        errorCount++;
        if (StoryConfigManager.getOptions().allowBack) {
            scheduleFetch(StoryConfigManager.getConfig().getNoAdFetchDelay());
        }
    }

    private void cancelFetchTimer() {
        if (fetchTimer != null) {
            fetchTimer.cancel();
            fetchTimer = null;
        }
    }

    private void cancelBufferTimer() {
        if (this.bufferTimer != null) {
            this.bufferTimer.cancel();
            this.bufferTimer = null;
        }
    }

    /**
     * Maps player states onto ad status and returns early once disposed is set. Entering Playing
     * cancels any running or scheduled fetch, so a new ad cannot replace the one being shown.
     */
    @Override
    public void onPlayerStateChanged(PlayerState state) {

        if (disposed) {
            return;
        }
        if (state == PlayerState.Preparing) {
            setState(Story.AdStatus.Buffering);
        } else if (state == PlayerState.Prepared) {
            onPrepared();
        } else if (state == PlayerState.Playing) {

            setState(Story.AdStatus.Playing);
            cancelFetch();
            cancelScheduledFetch();

            // don't allow more than MAX_PLAYS - 1 after the initial start
            if(playCount >= StoryConfigManager.getConfig().getMaxPlays()) {
                playCount = StoryConfigManager.getConfig().getMaxPlays() - 1;
            }

        } else if (state == PlayerState.Error) {
            setState(Story.AdStatus.Error_Playing);
            // A playback error goes to handleError, which tries the next ad unit before giving up.
            handleError(false);
        } else if (state == PlayerState.Paused) {
            setState(Story.AdStatus.Paused);
        } else if (state == PlayerState.Completed) {
            setState(Story.AdStatus.Completed);
            // After completion, a new fetch is scheduled only when allowRotate is set, after the
            // configured completed-fetch delay in seconds.
            if (StoryConfigManager.getOptions().allowRotate) {
                scheduleFetch(StoryConfigManager.getConfig().getCompletedFetchDelay());
            }
        }
    }

    /**
     * Fires event 15 on mediaResponse, which must be non-null, then drops the failed front unit
     * and tries the next; playNextMediaFile reports the failure once the list is empty.
     * fromTimeout is true only from onBufferTimeout, which also resets the player when no unit
     * remains.
     */
    private void handleError(boolean fromTimeout) {

        fireTrackingEvents(mediaResponse,  new int[] {15});

        if (mediaResponse.getAdUnitCount() > 0) {
            mediaResponse.removeAdUnit(0);
            playNextMediaFile();

        } else {
            failWith(AdError2.No_Compitable_Media, Story.AdStatus.Error_Playing_All);
            if (fromTimeout) {
                player.reset();
            }
        }
    }

    /**
     * Promotes mediaResponse to response, so trackEvents and click-through now use this ad.
     * Resetting the counters makes the play and error limits count per ad, and cancelling the
     * buffer timer stops a timeout for a source that did load.
     */
    private void onPrepared() {
        this.response = mediaResponse;
        Logger3.log(1, 1, "Story", "StoryImpl: storyPlayerStateChanged called with Prepared");
        setState(Story.AdStatus.Ready);
        notifyEvent(StoryEvent.Ad_Available);
        cancelBufferTimer();
        playCount = 0;
        errorCount = 0;
        findStaticResource();
    }

    /**
     * Picks the first tracker of type StaticResource sized exactly 300x250; with no such tracker,
     * staticResource stays null and no download starts.
     */
    private void findStaticResource() {
        this.staticResource = null;
        List<AdTracker> trackers = mediaResponse.getTrackers();
        if (trackers != null && trackers.size() > 0) {
            int width = 300;
            int height = 250;
            for (AdTracker tracker: trackers) {
                if (tracker.getType().equals("StaticResource")
                        && tracker.getWidth() == width
                        && tracker.getHeight() == height) {
                    this.staticResource = tracker;
                    break;
                }
            }
        }
        if (this.staticResource != null) {
            // Downloads asynchronously; onSuccess attaches the bitmap to the tracker it was started for.
            final AdTracker tracker = staticResource;
            new ImageDownloadTask(staticResource.getUrl(), new ImageDownloadTask.Callback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    tracker.setFrameBitmap(bitmap);
                }

                @Override
                public void onError() {
                    // best effort. we don't do anything here
                }
            }).execute();
        }
    }


    /**
     * Turns progress milestones into tracking events. Restarted does not clear completeSent, so
     * completion is tracked once per Started.
     */
    @Override
    public void onVideoEvent(VideoPlayer.Event event) {
        if (event == VideoPlayer.Event.Started) {
            this.completeSent = false;
            // trackStart sends types 1, 2 and 13, and type 1 also raises Impression through
            // fireEventForType.
            trackStart();
        } else if (event == VideoPlayer.Event.FirstQuarter) {
            trackEvents(new int[] {3});
        } else if (event == VideoPlayer.Event.MidPoint) {
            trackEvents(new int[] {4});
        } else if (event == VideoPlayer.Event.ThirdPQuarter) {
            trackEvents(new int[] {5});
        } else if (event == VideoPlayer.Event.Completed && !completeSent) {
            trackEvents(new int[] {6});
            this.completeSent = true;
        } else if (event == VideoPlayer.Event.Restarted) {
            trackEvents(new int[] {17});
        }
    }

    /**
     * trackingEnabled is captured once here, and checkReadyToInit needs it and a fresh
     * device-support check to both be true. The listener is registered after init.
     */
    private void initConfig(AdRequest6 request) {
        StoryConfigManager.init(context, request);
        trackingEnabled = StoryConfigManager.isDeviceSupported();
        StoryConfigManager.addListener(this);
    }

    /**
     * Replaces any scheduled fetch and clears fetchDeferred, so only the latest request is
     * remembered. The error limit is checked before fetchDelay is stored, and the pause check
     * comes after, so a paused call keeps the delay for resume. The delay is in seconds: 0 fetches
     * synchronously on the calling thread, while 30 arms a Timer for 30000 ms whose task calls
     * startFetch on the timer thread.
     */
    private void scheduleFetch(int delay) {
        cancelScheduledFetch();

        fetchDeferred = false;

        if (disposed) {
            return;
        }
        // don't allow further fetches once the allowed number of errors has been reached
        if (errorCount >= StoryConfigManager.getConfig().getMaxErrors()) {
            Logger3.log(1, 8, "Story", "Encountered " + errorCount + " fetch errors. Fetching is not allowed");
            return;
        }
        fetchDelay = delay;

        if (paused) {
            fetchDeferred = true;
            return;
        }

        if (delay == 0) {
            startFetch();
        } else {
            setState(Story.AdStatus.Fetch_Pending);
            cancelScheduledFetch();
            Logger3.log(1, 1, "Story", "Schedueling another fetch in " + delay + " seconds");
            scheduledFetch = new Timer();
            scheduledFetch.schedule(new FetchTask2(this), delay * 1000);
        }
    }

    private void cancelScheduledFetch() {
        if (scheduledFetch != null) {
            scheduledFetch.cancel();
            scheduledFetch = null;
        }
    }

    /*package*/ final void startFetch(){

        setState(Story.AdStatus.Fetching);
        VersionProvider builder = new VersionProvider(this.context);
        builder.setSlotId(getSlotId());
        AdRequest6 config = StoryConfigManager.getOptions();
        if (config.preload) {
            builder.addParam("8421");
        } else if (config instanceof StoryItem){
            builder.addParam(((StoryItem)config).sourceUrl);
        }
        int timeout = StoryConfigManager.getConfig().getRequestTimeout();
        String url = builder.buildUrl(StoryConfigManager.getConfig().getAdUrl());
        vastFetcher = new AdRequestTask(this.context, this, this, timeout);
        vastFetcher.setTimeoutSeconds(StoryConfigManager.getConfig().getRequestTimeout());
        vastFetcher.execute(url);
    }

    /**
     * Arms a one-shot timeout in seconds, using the Wi-Fi value when connected over Wi-Fi, so 10
     * becomes 10000 ms. It is started before setSource so that a source that never prepares is
     * caught; onPrepared cancels it.
     */
    private void startBufferTimer() {
        cancelBufferTimer();
        int buffTimeout = this.isWifiConnected()?
            StoryConfigManager.getConfig().getBufferTimeoutWifi() : StoryConfigManager.getConfig().getBufferTimeout();

        bufferTimer = new Timer();
        bufferTimer.schedule(new BufferTimeoutTask(this), buffTimeout * 1000);
    }

    private boolean isWifiConnected() {
        return DeviceInfo.getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Runs on the timer thread and treats a source that did not prepare in time like a playback
     * error, moving on to the next ad unit.
     */
    protected void onBufferTimeout() {
        setState(Story.AdStatus.Buffer_Timeout);
        handleError(true);
    }

    /**
     * The common failure path: status and listeners come first, then the buffer timer and any
     * request are stopped. The retry condition mirrors scheduleFetch's limit, so with max errors 3
     * the third failure makes errorCount 3 and schedules no retry. A retry also needs allowSkip.
     */
    private void failWith(AdError2 error, Story.AdStatus state) {
        setState(state);
        notifyError(error);

        // may receive failWith on media playback error. so cancel any buffer timeout if it exists
        cancelBufferTimer();
        cancelFetch();
        errorCount++;
        if (StoryConfigManager.getOptions().allowSkip && errorCount < StoryConfigManager.getConfig().getMaxErrors()) {
            // schedule fetch only when allowSkip is true
            scheduleFetch(StoryConfigManager.getConfig().getErrorFetchDelay());
        }
    }

    /**
     * Iterates over a copy so listeners can unsubscribe during the call. An exception from one
     * listener ends delivery to the rest and is swallowed.
     */
    private void notifyError(AdError2 error) {
        Logger3.log(3, 128, "Story", "reporting error to listeners: " + error.getMessage());

        try {
            if(eventListeners != null){
                for(Story.StoryStateListener listener : new ArrayList<Story.StoryStateListener>(eventListeners)){
                    listener.onError2(error);
                }
            }
        } catch(Exception e){};
    }
    
    /**
     * Follows the same delivery rules as notifyError.
     */
    private void notifyEvent(StoryEvent event){
        Logger3.log(1, 128, "Story", "reporting event to listeners: " + event);

		try {
			if(eventListeners != null){
				for(Story.StoryStateListener listener : new ArrayList<Story.StoryStateListener>(eventListeners)){
					listener.onStateChanged(event);
				}
			}
		} catch(Exception e){};
    }

    /**
     * Repeated states are ignored, so listeners see each change once. Availability becomes true on
     * Playing and false on Completed or Paused; other states leave it as it was.
     */
    private void setState(Story.AdStatus newState) {
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        if (stateListener != null) {
            stateListener.onAdStatusChanged(state);
            if (state == Story.AdStatus.Playing) {
                stateListener.onAdAvailabilityChanged(true);
            } else if (state == Story.AdStatus.Completed || state == Story.AdStatus.Paused) {
                stateListener.onAdAvailabilityChanged(false);
            }
        }
    }

    private void trackStart() {
        trackEvents(new int[] {1, 2, 13});
    }

    /**
     * Always tries the front unit. Callers remove failed units before calling again, so the list
     * shrinks until failWith ends the chain.
     */
    private void playNextMediaFile() {
        Logger3.log(2, 1, "Story", "Story: playNextMediaFile");
        if (mediaResponse == null || mediaResponse.getAdUnitCount() == 0) {
            // too bad, no more files to play
            Logger3.log(2, 1, "Story", "Story: No next compitable media file. Sending error and re-fetching");
            failWith(AdError2.Invalid_Data_Error, Story.AdStatus.Error_Playing_All);
            fireTrackingEvents(mediaResponse, new int[] {15});
            return;
        }
        AdUnit unit = mediaResponse.getAdUnit(0);
        startPlayback(unit.getUrl());
        Logger3.log(2, 1, "Story", "Story: trying to play media file" +
                " - type = " + unit.getMimeType() + " bitrate = " + unit.getBitrate());
    }

    /**
     * Creates the player lazily with the configured volume, or 1.0 without a config. An error
     * right after setSource drops the front unit and recurses through playNextMediaFile, so units
     * fail in turn without waiting for the buffer timer.
     */
    private void startPlayback(String url) {

        Logger3.log(2, 1, "Story", "Story: Start playing video for url: " + url);
        if (player == null) {
            Logger3.log(2, 1, "Story", "Story: creating media player");
            StoryConfig c = StoryConfigManager.getConfig();
            float vol = c != null ? c.getVolume() : 1.0f;
            this.player = new VideoPlayer(context, vol);
            this.player.setListener(this);
        }
        startBufferTimer();
        this.player.setSource(url);

        if (this.player.getError() != null) {
            Logger3.log(2, 1, "Story", "Story: error initializing video. trying next media file");
            if (mediaResponse != null) {
                mediaResponse.removeAdUnit(0);
            }
            playNextMediaFile();
        }
    }

    /**
     * Uses response, the prepared ad, so before the first Prepared nothing is sent.
     */
    public void trackEvents(final int... eventTypes) {
        fireTrackingEvents(response, eventTypes);
    }

    /**
     * Gathers the URLs for every event type into one list and sends them in one batch.
     * fireEventForType notifies listeners for each type even when the response has no URLs for it.
     * An empty array or a null response returns before any of this.
     */
    private void fireTrackingEvents(AdResponse2 parser, final int... eventTypes) {
        if(eventTypes.length == 0) {
            Logger3.log(3, 4, "Story", "trackEvents: eventTypes array is empty");
            return;
        }
        if(parser == null) {
            Logger3.log(3, 4, "Story", "trackEvents: parser is null");
            return;
        }

        List<String> urlList = new ArrayList<String>();

        for (int eventType : eventTypes) {
            String typeName = AdHeaderEntry.getHeaderName(eventType);
            Logger3.log(1, 4, "Story", "Firing events for type: " + typeName);
            fireEventForType(eventType);
            List<String> urls = parser.getHeaderValues(eventType);

            if(urls.size() == 0) {
                Logger3.log(1, 4, "Story", "no events for type: " + typeName);
                continue;
            }

            urlList.addAll(urls);

            if (Logger3.isEnabled(2)) {

                Logger3.log(1, 4, "Story", "found " + urls.size() + " events for type: " + typeName);
                for(String url : urls) {
                    Logger3.log(1, 4, "Story", "   event url: " + url);
                }
            }
        }
        sendTrackingUrls(urlList);
    }

    private void fireEventForType(int eventType) {
        if (eventType == 1) {
            notifyEvent(StoryEvent.Impression);
        } else if (eventType == 14 || eventType == 16) {
            notifyEvent(StoryEvent.Ad_Clicked);
        }
    }

    private void sendTrackingUrls(List<String> urls) {
        new TrackingSender().sendUrls(urls);
    }

    /*package*/ void pause() {
        Logger3.log(1, 1, "Story", "Story: pause");
        if (scheduledFetch != null) {
            fetchDeferred = true;
            cancelScheduledFetch();
        }
        paused = true;
        for (PlaybackListener listener : new ArrayList<PlaybackListener>(playbackListeners)) {
            listener.onPause();
        }
    }

    /*package*/ void resume() {
        Logger3.log(1, 1, "Story", "Story: resume");

        paused = false;
        for (PlaybackListener listener : new ArrayList<PlaybackListener>(playbackListeners)) {
            listener.onResume();
        }
        if (fetchDeferred) {
            scheduleFetch(fetchDelay);
        }
    }

    /*package*/ boolean isPaused() {
        return paused;
    }

    /*package*/ static void logDeviceInfo(Context context) {
        // The logger is initialized first so the device lines that follow can be written.
        Logger3.init(context);

        Logger3.log(1, 1, "Story", "***** Log Started *****");
        Logger3.log(1, 1, "Story", "Brand: " + Build.BRAND);
        Logger3.log(1, 1, "Story", "Device: " + Build.DEVICE);
        Logger3.log(1, 1, "Story", "Model: " + Build.MODEL);
        Logger3.log(1, 1, "Story", "Product: " + Build.PRODUCT);
        Logger3.log(1, 1, "Story", "Android Version: " + Build.VERSION.SDK_INT);
        Logger3.log(1, 1, "Story", "App Version: " + AppInfo.getVersionName(context));
    }

    /*package*/ AdTracker getStaticResource() {
        return staticResource;
    }

    /*package*/ void onSkipped() {
        trackEvents(new int[] { 10 });
    }

    /**
     * Ignored when vastFetcher is null, which happens after cancelFetch or a repeated callback. A
     * response without units is reported as no compatible media; a null parser changes nothing
     * beyond clearing the request.
     */
    @Override
    public void onRequestSucceeded(AdResponse2 parser) {

        if(vastFetcher == null) {
            return;
        }
        vastFetcher = null;
        cancelFetchTimer();

        if (parser != null) {
            Logger3.log(2, 1, "Story", "Story: Got Vast Response");
            setState(Story.AdStatus.Parsed);
            if (parser.getAdUnitCount() == 0) {
                failWith(AdError2.No_Compitable_Media, Story.AdStatus.No_Media_Files);
                fireTrackingEvents(parser, new int[] {15});
                Logger3.log(4, 32, "Story", "No media files found");
                return;
            }
            mediaResponse = parser;
            Logger3.log(2, 1, "Story", "Story: Found " + mediaResponse.getAdUnitCount() + " media files");
            playNextMediaFile();
        }
    }

    @Override
    public void onRequestFailed(AdRequestTask.AdRequestError error, AdResponse2 response) {

        if(vastFetcher == null) {
            return;
        }
        vastFetcher = null;
        cancelFetchTimer();

        if (error.equals(AdRequestTask.AdRequestError.NO_AD)) {
            onNoAd();
        } else if (error.equals(AdRequestTask.AdRequestError.INVALID_RESPONSE)) {
            failWith(AdError2.Invalid_Data_Error, Story.AdStatus.Parsing_Error);
            fireTrackingEvents(response, new int[] {15});
        } else if (error.equals(AdRequestTask.AdRequestError.CONNECTION_ERROR)) {
            failWith(AdError2.Connection_Error, Story.AdStatus.Failed_Fetching);
            fireTrackingEvents(response, new int[] {15});
        }
    }

    @Override
    public void onRequestStart() {
        setState(Story.AdStatus.Parsing);
    }

    /**
     * Stops both a scheduled and an in-flight request; with vastFetcher cleared, the cancelled
     * task's callbacks return early.
     */
    private void cancelFetch() {
        cancelScheduledFetch();
        if (this.vastFetcher != null) {
            this.vastFetcher.cancel(true);
            this.vastFetcher = null;
            cancelFetchTimer();
        }
    }

    /*package*/ boolean consumeClickThrough() {
        // One-shot: the flag set by onExitFullscreen is cleared before opening, so a second call
        // returns false.
        if (clickThrough) {
            clickThrough = false;
            return openClickThrough();
        }
        return false;
    }

    /*package*/ boolean openClickThrough() {
        // Returns false when there is no prepared ad or its redirect URL is null or empty.
        if (response == null) {
            return false;
        }
        String redirectStr = response.getRedirectUrl();
        if (TextUtils.isEmpty(redirectStr)) {
            return false;
        }
        Logger3.log(1, 1, "Story", "StoryInListVideoView: opening click through URL");
        return openUrl(redirectStr);
    }

    /**
     * Prefers the store app. Each activity that can view the URI is checked for the store package
     * and, if one matches, launched explicitly; if none matches or the launch throws, it falls
     * back to openClickUrl.
     */
    private boolean openUrl(String redirectStr) {
        Uri redirectUri = null;
        try {
            redirectUri = Uri.parse(redirectStr);
        } catch (Exception e) {
            Logger3.log(1, 1, "Story", "StoryInListVideoView: openUrl: Invalid url " + redirectStr);
            return false;
        }
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, redirectUri);

        //Try to open in playstore
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 32);
        if (list != null && ! list.isEmpty()) {

            for (ResolveInfo ri : list) {
                if (ri.activityInfo.packageName.equalsIgnoreCase(playStorePackage)) {
                    try {
                        intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return openClickUrl(redirectStr);
    }

    /*package*/ boolean openClickUrl(String redirectStr) {
        try {
            // The internal browser is used when configured, falling back to the external browser
            // if its activity is not found. The method returns false only when the final launch
            // throws.
            if(StoryConfigManager.getConfig().isInternalBrowser()) {
                try {
                    openInInternalBrowser(redirectStr);
                } catch (ActivityNotFoundException e) {
                    // fall back to the external browser
                    openInExternalBrowser(redirectStr);
                }
            } else {
                openInExternalBrowser(redirectStr);
            }
            return true;
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }
        return false;
    }

    private void openInExternalBrowser(String redirectStr) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectStr));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity(browserIntent);
    }

    private void openInInternalBrowser(String redirectStr) {
        Intent intent = new Intent(context, InneractiveInternalBrowserActivity.class);
        intent.putExtra("extra_url", redirectStr);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setPosterBitmap(Bitmap bitmap) {
        this.posterBitmap = bitmap;
    }

    /*package*/ Bitmap getPosterBitmap() {
        return posterBitmap;
    }

    @Override
    public void onConfigChanged(StoryConfig newConfig) {
        configLoaded = true;
        checkReadyToInit();
    }

    private void checkReadyToInit() {
        // Runs at most once because initialized is set afterwards. With fetchOnLoad, the immediate
        // fetch starts before Library_Initialized is announced.
        if (!initialized && configLoaded && StoryConfigManager.isDeviceSupported() && trackingEnabled) {
            if(StoryConfigManager.getOptions().fetchOnLoad) {
                scheduleFetch(0);
            }
            initialized = true;
            notifyEvent(StoryEvent.Library_Initialized);
        }
    }

    /*
     * AdsParsedListener implementation
     */
    @Override
    public void onAdsParsed(List<AdUnit> mediaFiles) {

        // iterate over files and filter out the unwanted ones
        int size = mediaFiles.size();
        Logger3.log(1, 32, "Story", "Story: Going over media files for filtering: ");
        for (int i = 0; i < size; i++) {
            AdUnit media = mediaFiles.get(i);
            Logger3.log(1, 32, "Story", "Story: Found media file (" + i + ")" +
                    " - type = " + media.getMimeType() + " bitrate = " + media.getBitrate());
            boolean remove = false;
            int bitrate = isWifiConnected()?
                    StoryConfigManager.getConfig().getMaxBitrateWifi() : StoryConfigManager.getConfig().getMaxBitrate();
            if (!media.getDelivery().equals(AdUnit.DeliveryType.progressive) ||
                    media.getBitrate() > bitrate ||
                    media.getMimeType().equals("video/x-flv")) {
                remove = true;
            }
            if (remove) {
                Logger3.log(1, 32, "Story", "Story: skipping ad");
                mediaFiles.remove(i);
                // Decrementing i and size re-checks the element that shifted into slot i, so
                // removing index 1 of 4 next checks the new index 1 with size 3.
                i--;
                size--;
            }
        }

        if (Logger3.isEnabled(32)) {
            Logger3.log(1, 32, "Story", "Story: printing media files after filtering:");
            logMediaFiles(mediaFiles);
        }
        // set the files order by priority, bitrate, size diff from screen size
        Collections.sort(mediaFiles, new MediaComparator());


        if (Logger3.isEnabled(32)) {
            Logger3.log(1, 32, "Story", "Story: printing media files after final sorting:");
            logMediaFiles(mediaFiles);
        }
    }

    private void logMediaFiles(List<AdUnit> mediaFiles) {
        int size = mediaFiles.size();
        for (int i = 0; i < size; i++) {
            AdUnit media = mediaFiles.get(i);
            Logger3.log(1, 32, "Story", "Story: Found media file (" + i + ")" +
                    " - type = " + media.getMimeType() + " bitrate = " + media.getBitrate());
        }
    }

    /*
    * Orders media files by priority descending, then by bitrate descending,
    * then ascending by the distance of their area from the screen area.
    */
    class MediaComparator implements Comparator{
        private MediaComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            // A raw Comparator, so both elements are cast to AdUnit before comparing.
            return compareMedia((AdUnit)o1, (AdUnit)o2);
        }

        public int compareMedia(AdUnit m1, AdUnit m2) {

            Integer p1 = m1.getPriority();
            Integer p2 = m2.getPriority();
            // The arguments are reversed to sort higher priority first, and the same applies to
            // bitrate below.
            int result = p2.compareTo(p1);
            if (result != 0) {
                return result;
            }
            p1 = m1.getBitrate();
            p2 = m2.getBitrate();
            result = p2.compareTo(p1);
            if (result != 0) {
                return result;
            }

            // With screen area 2073600, a 1280x720 unit (921600) is 1152000 away while a 1920x1080
            // unit is 0 away, so on a priority and bitrate tie the 1920x1080 unit sorts first.
            int size1 = m1.getWidth() * m1.getHeight();
            int size2 = m2.getWidth() * m2.getHeight();
            int diff1 = Math.abs(size1 - screenArea);
            int diff2 = Math.abs(size2 - screenArea);
            if (diff1 < diff2) {
                return -1;
            } else if (diff1 > diff2) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Opens the static resource's click URL through openUrl and returns whether it launched;
     * returns false when there is no static resource.
     */
    public boolean canShowStaticResource() {
        boolean shown = false;
        if (staticResource != null) {
            shown = openUrl(staticResource.getClickUrl());
        }
        return shown;
    }

    /**
     * Does nothing, so trackingEnabled keeps the value read in initConfig.
     */
    @Override
    public void onDeviceSupportChanged(boolean newVal) {
    }

    /*package*/ boolean isLibraryInitialized() {
        return initialized;
    }

    /*package*/ void setFrameBitmap(Bitmap frameBitmap) {
        this.frameBitmap = frameBitmap;
    }

    /*package*/ Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    /*package*/ interface PlaybackListener {
        void onResume();
        void onPause();
    }
}
