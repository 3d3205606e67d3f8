/*
 * Manages a banner ad view and an optional rect ad view inside a container supplied by a
 * ContainerProvider, on behalf of an activity that forwards its lifecycle, keyboard, touch, back
 * and configuration events here. Views are created lazily by initBannerViews, and attachAd places
 * one of them as the container's first child, which the rest of the code treats as the ad
 * currently shown. The paused, isHidden, softKeyboardShown and bannerSuppressed flags combine in
 * isActive and canShowRect to decide visibility and refreshing, and an idle timer is re-armed on
 * user activity and cancelled whenever ads stop. Messages delivered to handleMessage drive the
 * asynchronous work: resizing an ad into an overlay, opening the expand activity, switching to the
 * rect ad and tearing views down. initialize must run before those messages arrive, and release
 * unregisters them.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galvidex.adlib.activities.AdExpandActivity;
import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.AdView.AdEvent;
import com.galvidex.adlib.ui.AdView.AdTag;
import com.galvidex.adlib.ui.AdView.AdType;
import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;

import java.util.List;

import app.ads.AppLogger.LogArea;
import app.ads.LocationTracker.DataSource;

/**
 * Controller for Banner and Rect ads. It acts as delegate for handling Activity's callbacks
 * which allows Activities that use Ads to have minimal amount of code.
 */
public class AdContainerController extends BaseActivityHandler {

    /**
     * Tests whether a touch point, in the coordinates of the MotionEvent given to handleTouch,
     * lies in a zone where a touch dismisses the shown rect ad in favour of the banner.
     */
    public interface TouchZoneChecker {
        boolean contains(float x, float y);
    }

    /**
     * Callback interface for provided ad container.
     */
    public interface ContainerProvider {
        /**
         * @return container that represents area where ad banners should be displayed
         */
        ViewGroup getContainer();
    }

    /**
     * Callback listener which is called when an {@code AdView} is attached
     * to the container.
     */
    public interface AdViewListener {
        void onAdViewChanged(AdView adView);
    }

    /**
     * Callback listener which is called when an Ad action happen.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * Receives the ad view that disableAds has just hidden or removed from the container.
     */
    public interface AdViewCallback {
        void onAdViewReady(AdView adView);
    }

    private AdViewCallback adViewCallback;

    /**
     * Set when an ad is first resized into the overlay; detachAd reports the time elapsed since
     * then as the close latency.
     */
    protected long openTimeMillis;

    protected boolean hideOnKeyboard;
    /**
     * The single pending idle task; every call to scheduleIdleTask cancels it before replacing it,
     * so at most one is scheduled by this controller.
     */
    private AdStats idleTask;
    private ContainerProvider containerProvider;

    protected boolean softKeyboardShown;
    /**
     * Set by message 2080 when a rect ad is requested in portrait while the keyboard is up or
     * hideOnKeyboard is set; the next onKeyboardToggle swaps the banner for the rect and clears
     * it.
     */
    protected boolean rectRestorePending;
    protected boolean bannerSuppressed;

    protected ViewGroup adContainer;
    protected RectAdView rectAdView;
    protected BannerAdView bannerAdView;
    /**
     * Non-null only while an ad is resized into an overlay; its tag holds the AdType of that ad,
     * which every detach path reads back.
     */
    protected ViewGroup expandedContainer;

    /**
     * Orientation recorded when the overlay was laid out; -1 means no resize is in progress.
     */
    private int lastOrientation = -1;

    private View.OnClickListener closeClickListener = new CloseButtonListener(this);
    private View.OnClickListener expandClickListener = new ExpandButtonListener(this);

    private AdViewListener adViewListener;
    private ActionCallback actionCallback;

    private TouchZoneChecker touchZoneChecker;
    protected boolean isHidden;
    protected boolean paused;

    /**
     * Constructs new instance of controller
     *
     * @param activity          to which this controller attach itself
     * @param containerProvider to which {@code AdContainerController} need to attach ads
     */
    public AdContainerController(Activity activity, ContainerProvider containerProvider, boolean isHidden) {
        super(activity);
        Preconditions.checkArgument(BuildFlags.DEBUG && containerProvider != null, "Missing AdContainerProvider");
        this.containerProvider = containerProvider;
        this.isHidden = isHidden;
    }

    public AdContainerController(Activity activity, ContainerProvider containerProvider) {
        this(activity, containerProvider, false);
    }

    /**
     * Needs to be called as soon as possible so listeners can receive messages.
     */
    public final void initialize(Bundle savedInstanceState) {
        registerMessageHandlers();
    }

    /**
     * Registers listeners that tunnels specific messages to the {@link #handleMessage(Message)} method.
     */
    protected void registerMessageHandlers() {
        // Each id registered here reaches handleMessage; ids with no case there fall through to
        // the base handler. Message 2080 is not registered here because requestRectAd posts it
        // through postMessage.
        RequestService.getInstance().addListener(1002, this, 0);
        RequestService.getInstance().addListener(2033, this, -1);
        RequestService.getInstance().addListener(2062, this, -1);
        RequestService.getInstance().addListener(2058, this, 0);
        RequestService.getInstance().addListener(2036, this, 0);
        RequestService.getInstance().addListener(2065, this, 0);
        RequestService.getInstance().addListener(2037, this, 0);
        RequestService.getInstance().addListener(2072, this, 0);
        RequestService.getInstance().addListener(2071, this, 0);
    }

    /**
     * Initializes the ad views if there is no container yet.
     */
    public final void ensureContainer() {
        if (!hasContainer()) {
            initBannerViews(activity);
        }
    }

    public final void resumeAds() {
        paused = false;
        // initBannerViews may leave the views null when the ad manager is not ready, so
        // isBannerReady guards everything that follows.
        if (!hasContainer()) {
            initBannerViews(activity);
        }

        if (isBannerReady() && isActive()) {
            // Rebinds the banner to this activity before it is attached to the container.
            bannerAdView.updateActivity(activity);
            attachAd(bannerAdView);
            // canShowRect is true only when the keyboard is hidden, the banner is not suppressed
            // and ads are not hidden; only then is a SWITCH_SCREEN refresh requested.
            if (canShowRect()) {
                bannerAdView.requestAd(AdEvent.SWITCH_SCREEN);
            }

            // keep the banner hidden while the keyboard is shown
            if (softKeyboardShown) {
                bannerAdView.setAdVisibility(false);
            }
            reattachWebView();
        }
        // Each waterfall flagged for refresh is loaded once and its flag cleared so the next
        // resume does not load it again; an unflagged native-ad waterfall gets a refresh check
        // instead.
        if (AdPreferences.getInstance().getConnectParams() != null) {
            for (WaterfallType type : WaterfallType.values()) {
                if (AdPreferences.getInstance().shouldRefreshAd(type)) {
                    AdLoader.load(type);
                    AdPreferences.getInstance().setShouldRefreshAd(type, false);
                } else if (type == WaterfallType.NATIVE_AD) {
                    NativeAdHelper.checkAdRefresh(activity);
                }
            }
        }
        Story.onResume();
    }

    /**
     * Marks the controller as paused and hides the ads.
     */
    public final void pauseAds() {
        paused = true;
        hideAds();
        Story.onPause();
    }

    /**
     * Removes the rect ad if it is shown.
     */
    public final void suspendAds() {
        removeRectAd();
    }

    /**
     * Unregisters the message listeners and releases the activity.
     */
    public final void release() {
        // After this, activity is null and isActivityFinished returns true; methods that
        // dereference activity must not be called afterwards.
        RequestService.getInstance().removeListener(this);
        this.activity = null;
    }

    public final void onUserActivity() {
        // Runs only while the ad at index 0 is actually on screen; rescheduling the idle timer
        // means the ad goes idle only after a full timeout with no interaction.
        if (isBannerReady() && adContainer.getChildCount() > 0 && adContainer.getChildAt(0).isShown()) {
            scheduleIdleTask();

            // if banner is in idle state - wake up
            if (((AdView) adContainer.getChildAt(0)).isIdle()) {
                AppLogger.getInstance().logVerbose(LogArea.BANNER, "User interaction detected." +
                        "Application exits idle state." +
                        "Get Ads shall be triggered.");

                if (isBannerReady()) {
                    // The child at index 0 may be the rect view, so this local, not the banner
                    // field, is what gets woken up.
                    AdView bannerAdView = (AdView) adContainer.getChildAt(0);
                    bannerAdView.setRefreshing(true);
                    bannerAdView.setIdle(false);
                    bannerAdView.requestAd(AdEvent.IDLE);
                }
            }
        }
    }

    /**
     * Needs to be called when user request Back.
     *
     * @return true if message has been handled, false otherwise
     */
    public final boolean handleBackPressed() {
        // Order of precedence: a shown rect is replaced by the banner, otherwise an open overlay
        // is closed, otherwise the press is left to the activity.
        if (hasBothAdViews() && isRectShown()) {
            switchToBanner(AdEvent.BACK_PRESSED_KAU);
        } else if (expandedContainer != null) {
            detachAd((AdType) expandedContainer.getTag());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Needs to be called when configuration change...
     */
    public final void onConfigurationChanged(Configuration newConfig) {
        // A rect shown in landscape with the keyboard hidden is replaced by the banner.
        if (hasBothAdViews()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    adContainer.getChildAt(0) instanceof RectAdView && !softKeyboardShown) {
                switchToBanner(AdEvent.LANDSCAPE);
            }
            if (isActive()) {
                reattachWebView();
            }
        }
        // The overlay position was clamped against screen bounds in the orientation stored in
        // lastOrientation, so an orientation change closes it and puts the ad back in the
        // container.
        if (expandedContainer != null && lastOrientation != newConfig.orientation) {
            Preconditions.checkArgument(BuildFlags.DEBUG && lastOrientation != -1, "No value set for orientation");
            detachAd((AdType) expandedContainer.getTag());
        }
    }

    /**
     * Switches from the Rect to the Banner view when the touch falls inside
     * the zone of the {@link TouchZoneChecker}.
     *
     * @return true if the event has been handled.
     */
    public boolean handleTouch(MotionEvent ev) {

        // Consumes the touch only if a rect is on screen and a zone checker is set and reports the
        // point as inside; a null checker disables this switch.
        if (hasBothAdViews() && isRectShown() && touchZoneChecker != null &&
                touchZoneChecker.contains(ev.getX(), ev.getY()) ) {
            switchToBanner(AdEvent.CLICKED_HIDE_KAU_ZONE);
            return true;
        }
        return false;
    }

    /**
     * Needs to be called when keyboard is shown or hidden.
     *
     * @param visible true if keyboard is shown.
     */
    public final void setKeyboardVisible(boolean visible) {
        // Stored first because canShowRect, used below, reads this flag.
        softKeyboardShown = visible;

        // try to show lrec when keyboard is up
        if (visible && hasBothAdViews() && !isRectShown()) {
            // When the keyboard comes up with only the banner shown, the limit manager is asked
            // for a rect with SHOW_SOFT_KEYBOARD as the reason.
            AdLimitManager.getInstance().checkScreenLimit(this, AdType.RECT.getValue(),
                    AdView.AdEvent.SHOW_SOFT_KEYBOARD);
        }
        // An open overlay is closed on any keyboard change; otherwise the shown ad is updated with
        // canShowRect, which is false while the keyboard is up.
        if (expandedContainer != null) {
            detachAd((AdType) expandedContainer.getTag());
        } else {
            onKeyboardToggle(canShowRect());
        }
    }

    /**
     * Sets hideOnKeyboard flag.
     */
    public final void setHideOnKeyboard(boolean hideOnKeyboard) {
        this.hideOnKeyboard = hideOnKeyboard;
    }

    /**
     * @param refreshNeeded true, if ad refresh should be triggered.
     */
    public final void setSuppressBanner(boolean bannerSuppressed, boolean refreshNeeded) {
        this.bannerSuppressed = bannerSuppressed;
        if (refreshNeeded) {
            onKeyboardToggle(canShowRect());
        }
    }


    /**
     * @param isHidden true, if ad views have to be hidden.
     */
    public final void setHidden(boolean isHidden) {
        // Becoming visible while not paused re-attaches and refreshes the banner; otherwise the
        // ads are hidden but their views stay in the container.
        this.isHidden = isHidden;
        if (isActive()) {
            if (isBannerReady()) {
                attachAd(bannerAdView);
                bannerAdView.requestAd(AdView.AdEvent.SWITCH_SCREEN);
            }
        } else {
            hideAds();
        }
    }

    /**
     * Saves ad container state to the bundle.
     *
     * @param bundle where the ad container state should be saved
     */
    public void saveState(Bundle bundle) {
        // Only the hidden flag is persisted; restoreState falls back to false when the key is
        // absent and ignores a null bundle.
        bundle.putBoolean("key_is_hidden", isHidden);
    }

    /**
     * Restores ad container state from the bundle
     *
     * @param bundle a params to restore state from
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            isHidden = bundle.getBoolean("key_is_hidden", false);
        }
    }

    @Override
    protected boolean isActivityFinished() {
        return activity == null || activity.isFinishing();
    }

    /**
     * hideAds runs first so the current ad stops refreshing and the idle timer is cancelled (or an
     * overlay is closed without re-attaching); the rect is then removed and the banner attached
     * and refreshed with the given event as the reason.
     */
    void switchToBanner(AdEvent adEvent) {
        AppLogger.getInstance().logInfo(new LogArea[]{LogArea.BANNER, LogArea.LREC},
                "Switch from Lrec to Banner: " + adEvent);
        hideAds();
        removeRectAd();
        attachAd(bannerAdView);
        bannerAdView.requestAd(adEvent);
    }

    private boolean isActive() {
        return !paused && !isHidden;
    }

    /**
     * Also decides banner visibility in attachAd and disableAds, and is the value passed to
     * onKeyboardToggle.
     */
    public boolean canShowRect() {
        return !softKeyboardShown && !bannerSuppressed & !isHidden;
    }

    /**
     * True only when the rect is the container's first child and View.isShown holds, so a rect
     * that is attached but hidden, or whose ancestors are hidden, does not count.
     */
    private boolean isRectShown() {
        return adContainer != null && adContainer.getChildAt(0) instanceof RectAdView
                && adContainer.getChildAt(0).isShown();
    }

    /**
     * Does nothing without both views or while the rect is already shown. An in-feed ad tag whose
     * play is valid posts 2080 directly as a non-quick switch, skipping the limit check; any other
     * case goes through AdLimitManager with SEND_MESSAGE.
     */
    public void requestRectAd() {
        if (!hasBothAdViews() || isRectShown()) { return; }

        AdEvent reason = AdEvent.SEND_MESSAGE;
        AdView.AdTag adTag = (AdView.AdTag) ((null != rectAdView && null != rectAdView.getCurrentAdView()
                && null != rectAdView.getCurrentAdView().getTag()) ? rectAdView.getCurrentAdView().getTag() : null);

        if (null != adTag && adTag.getInFeed() && adTag.getPlayValid()) {
            Message msg = Message.obtain();
            msg.what = 2080;
            msg.obj = new Pair<AdEvent, Boolean>(reason, false);
            postMessage(msg);
            return;
        }

        AdLimitManager.getInstance().checkScreenLimit(this, AdType.RECT.getValue(), reason);
    }

    /**
     * Callers pass canShowRect, so true means the ad may be shown. A pending rect restore in
     * portrait swaps the banner for the rect; a banner at index 0 is shown and refreshed or hidden
     * and stopped; a rect at index 0 is switched to the banner when showing is allowed, otherwise
     * hidden. Example: keyboard goes up, canShowRect is false, so the banner is hidden, stops
     * refreshing and the idle timer is cancelled. The pending flag is cleared whenever the banner
     * is ready.
     */
    protected void onKeyboardToggle(boolean keyboardShown) {
        if (isBannerReady()) {
            if (rectRestorePending && activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                hideAds();
                // The banner must leave the container first, since attachAd adds a view only when
                // no banner is at index 0.
                adContainer.removeView(bannerAdView);
                rectAdView.setAdVisibility(true);
                bannerAdView.setAdVisibility(false);
                // Attached as RECT, so attachAd makes it visible regardless of canShowRect.
                attachAd(rectAdView, AdType.RECT);
            } else if (adContainer.getChildAt(0) instanceof BannerAdView && isActive()) {
                // show or hide the banner and toggle its refreshing
                bannerAdView.setAdVisibility(keyboardShown);

                bannerAdView.setRefreshing(keyboardShown);
                if (keyboardShown) {
                    bannerAdView.requestAd(AdEvent.HIDE_SOFT_KEYBOARD);
                    scheduleIdleTask();
                    AppLogger.getInstance().logInfo(LogArea.BANNER, "Keyboard down start get ad request");
                } else {
                    AppLogger.getInstance().logInfo(LogArea.BANNER, "Keyboard up stop get ad request");
                    cancelIdleTask();
                }
            } else if (adContainer.getChildAt(0) instanceof RectAdView) {
                if (keyboardShown) {
                    switchToBanner(AdEvent.HIDE_SOFT_KEYBOARD);
                } else {
                    rectAdView.setAdVisibility(keyboardShown);
                    rectAdView.setRefreshing(keyboardShown);
                    cancelIdleTask();
                }
            }
            rectRestorePending = false;
        }
    }

    protected void hideAds() {
        disableAds(false);
    }

    /**
     * With an overlay open, only the overlay is closed, without re-attaching, and the remove flag
     * is ignored. Otherwise the ad at index 0 stops refreshing and stays visible only when not
     * removing and canShowRect holds; removing also empties the container. The idle timer is
     * cancelled and the callback receives that ad.
     */
    protected void disableAds(boolean remove) {
        if (expandedContainer != null) {
            detachAd((AdType) expandedContainer.getTag(), false);
        } else {
            if (isBannerReady() && adContainer.getChildCount() > 0) {
                AppLogger.getInstance().logInfo(LogArea.BANNER, "disable ads");
                AdView currentAd = (AdView) adContainer.getChildAt(0);
                currentAd.setRefreshing(false);
                currentAd.setAdVisibility(!remove && canShowRect());
                if (remove) {
                    adContainer.removeAllViews();
                }
                cancelIdleTask();
                if (adViewCallback != null) {
                    adViewCallback.onAdViewReady(currentAd);
                }
            }
        }
    }

    protected void removeRectAd() {
        if (hasBothAdViews() && isRectShown()) {
            AppLogger.getInstance().logInfo(LogArea.LREC, "remove rect ad");
            adContainer.removeView(rectAdView);
            rectAdView.setAdVisibility(isRectShown());
        }
    }

    protected boolean hasContainer() {
        return this.adContainer != null;
    }

    /**
     * False also while the ad server is disabled, even when the banner view exists.
     */
    protected boolean isBannerReady() {
        return bannerAdView != null && AdManager.getInstance().isAdServerEnabled();
    }

    protected boolean hasBothAdViews() {
        return bannerAdView != null && rectAdView != null;
    }

    public boolean isBannerShowing() {
        return hasContainer() && isBannerReady() && adContainer.getChildCount() > 0 &&
                adContainer.getChildAt(0) instanceof BannerAdView;
    }

    protected void attachAd(AdView adView) {
        attachAd(adView, AdView.AdType.BANNER);
    }

    /**
     * A banner's visibility follows canShowRect while any other type is always visible, and the
     * idle timer is armed only for a visible ad. When a banner is already at index 0 the view is
     * not added again, only its idle, visibility and refreshing state are reset, so repeated calls
     * from resume or setHidden do not duplicate it.
     */
    protected void attachAd(AdView adView, AdView.AdType adType) {
        AppLogger.getInstance().logVerbose(adType, "Attach ad: " + getClass() + " " + adView);

        // a banner is attached as visible only if it can be shown
        boolean visible = true;
        if (adType == AdView.AdType.BANNER) {
            visible = canShowRect();
        }

        if (visible) {
            scheduleIdleTask();
        }

        if (!isBannerShowing()) {
            adView.attachToWithVisibility(adContainer, visible);
        }
        adView.setIdle(false);
        adView.setAdVisibility(visible);
        adView.setRefreshing(visible);
        if (adViewListener != null) {
            adViewListener.onAdViewChanged(adView);
        }
    }

    /**
     * Creates nothing unless the manager status is 1 and a default banner ad exists. If the
     * provider returns no container, hasContainer stays false and later calls retry. The rect view
     * is created only when a default rect ad exists, so it can stay null while the banner exists.
     */
    protected void initBannerViews(final Activity activity) {
        if (AdManager.getInstance().getStatus() != 1 ||
                AdManager.getInstance().getDefaultAd(AdView.AdType.BANNER) == null) {
            return;
        }

        idleTask = AdManager.getInstance().getAdStats();
        adContainer = containerProvider.getContainer();
        if (adContainer == null) {
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        bannerAdView = BannerAdView.getOrCreate(activity);

        if (AdManager.getInstance().getDefaultAd(AdView.AdType.RECT) != null) {
            rectAdView = RectAdView.getOrCreate(activity);
        }
    }

    private void cancelIdleTask() {
        if (idleTask != null) {
            idleTask.cancel();
            AppLogger.getInstance().logVerbose(LogArea.BASIC, "Idle task unscheduled");
        }
    }

    /**
     * A new task is created for each scheduling after the previous one is cancelled; nothing is
     * scheduled while the banner is not ready.
     */
    private void scheduleIdleTask() {
        cancelIdleTask();
        if (isBannerReady()) {
            idleTask = AdManager.getInstance().createAdStats();
            TimerHolder.getTimer().schedule(idleTask, idleTask.getTimeout());
            AppLogger.getInstance().logVerbose(LogArea.BASIC, "scheduleIdleTask, timeOut: " + idleTask.getTimeout());
        }
    }

    /**
     * The banner is attached only when this controller's activity is the one the app config names
     * as current.
     */
    private void forceInitAdView(Activity activity) {
        AppLogger.getInstance().logVerbose(LogArea.BASIC, "Forcing init ad view!" + getClass());
        initBannerViews(activity);
        if (isBannerReady() && isActive() &&
                AdManager.getInstance().getAppConfig().getActivity() == activity) {
            attachAd(bannerAdView);
        }
    }

    private void reattachWebView() {
        AdView adView = isRectShown() ? rectAdView : bannerAdView;
        WebView webView = findWebView();
        if (webView != null) {
            adView.setWebViewLayout(webView);
        }
    }

    /**
     * The rect view wraps its WebView in a RelativeLayout at child 0, while the banner holds the
     * WebView directly; null is returned when the shown view has no children or that child is not
     * a WebView.
     */
    private WebView findWebView() {
        AdView adView = isRectShown() ? rectAdView : bannerAdView;
        if (adView == null || adView.getChildCount() == 0) {
            return null;
        }

        View child = isRectShown() ? ((RelativeLayout) adView.getChildAt(0)).getChildAt(0) : adView.getChildAt(0);

        return child instanceof WebView ? (WebView) child : null;
    }

    /**
     * Layout the expanded ad, so that it overlays the current activity's view
     */
    private void layoutExpandedAd(ViewGroup container, CloseButtonPlacement cbp) {
        container.bringToFront();
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                AdUtils.dpToPx(50), AdUtils.dpToPx(50));
        buttonParams.setMargins(AdUtils.dpToPx(cbp.getOffsetCloseX()),
                AdUtils.dpToPx(cbp.getOffsetCloseY()), 0, 0);
        container.findViewById(15151).setLayoutParams(buttonParams);
        // the first child holds the WebView
        ViewGroup viewGroup = ((ViewGroup) container.getChildAt(0));
        ((WebView) viewGroup.getChildAt(0)).setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        viewGroup.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                AdUtils.dpToPx(cbp.getWidth()), AdUtils.dpToPx(cbp.getHeight()));
        params.setMargins(AdUtils.dpToPx(cbp.getScreenX()),
                AdUtils.dpToPx(cbp.getScreenY()), 0, 0);
        container.setLayoutParams(params);
    }

    void detachAd(AdType adType) {
        detachAd(adType, true);
    }

    /**
     * Requires an open overlay, since its parent is dereferenced, and an AdTag on the ad's
     * WebView. A close event carrying the network name, placement, latency since openTimeMillis
     * and best known location is started, the view is returned to its default state with
     * wrap-content params and the overlay removed. Clearing expandedContainer and lastOrientation
     * at the end lets the next resize build a new overlay and makes onConfigurationChanged ignore
     * orientation.
     */
    private void detachAd(AdType adType, boolean reattach) {
        AdView adView = adType == AdType.RECT ? rectAdView : bannerAdView;
        View webView = adType == AdType.RECT ? ((RelativeLayout) adView.getChildAt(0)).getChildAt(0) : adView.getChildAt(0);
        AdNetwork request = ((AdTag) webView.getTag()).getAd();
        Pair<Location, DataSource> location = AdManager.getInstance().getBestBestLocationPair();

        AdEventTracker at = new AdEventTracker(request.getNetworkName(),
                adType, request.getPlacement());
        // Inject network ad close latency
        at.setCloseLatency(System.currentTimeMillis() - openTimeMillis);

        // Inject current location
        at.setServerLocation(location.first, location.second);
        at.start();
        adView.setDefaultState();
        adView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) expandedContainer.getParent()).removeView(expandedContainer);
        // disableAds passes false so a paused or hidden ad is not put back on screen.
        if (reattach) {
            attachAd(adView, adType);
        }
        expandedContainer = null;
        lastOrientation = -1;
    }

    /**
     * Cases that return true consume the message; cases that break fall through to the base
     * handler.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1002:
                // Only store actions from a DefaultAdManager while the ad server is enabled are
                // handled, and they are consumed even for an empty list. The creative id of the
                // first item decides whether a missing banner or rect view is created.
                StoreAction action = (StoreAction) msg.obj;
                if (action.getStore() instanceof DefaultAdManager &&
                        AdManager.getInstance().isAdServerEnabled()) {

                    List<AdNetwork> adNetworkList = (List<AdNetwork>) action.getItems();
                    if (adNetworkList.size() > 0) {
                        if (adNetworkList.get(0).getCreativeId().equals("banner") &&
                                bannerAdView == null) {
                            forceInitAdView(activity);
                        } else if (adNetworkList.get(0).getCreativeId().equals("lrec") &&
                                rectAdView == null) {
                            rectAdView = RectAdView.getOrCreate(AdManager.getInstance().getAppConfig().getActivity());
                        }
                    }
                    return true;
                }
                break;
            case 2062:
                // The container is emptied before the references are dropped, so hasContainer
                // turns false and the next resume builds the views again.
                disableAds(true);
                bannerAdView = null;
                rectAdView = null;
                adContainer = null;
                rectRestorePending = false;
                return true;
            case 2033:
                if (AdManager.getInstance().isAdServerEnabled() && !hasContainer()) {
                    forceInitAdView(activity);
                }
                return true;
            case 2058: {
                // Status 0 only cancels the idle timer; otherwise the ad at index 0 is marked idle
                // and stops refreshing, which onUserActivity later reverses with an IDLE request.
                if (AdManager.getInstance().getStatus() == 0) {
                    cancelIdleTask();
                } else if (isBannerReady() || hasBothAdViews()) {
                    AdView adView = (AdView) adContainer.getChildAt(0);
                    if (adView != null) {
                        adView.setRefreshing(false);
                        adView.setIdle(true);
                    }
                }
                return true;
            }

            // Neither timer case consumes the message; both continue to the base handler.
            case 2072:
                scheduleIdleTask();
                break;

            case 2071:
                cancelIdleTask();
                break;

            // The target is the shown ad, rect if shown, else banner. Acting requires the matching
            // views, exactly one child in the ad view, a WebView whose id equals data.first, and
            // this activity being the configured current one. The message is consumed even when
            // the action is not allowed.
            case 2036:
            case 2065:
                Pair<Integer, Object> data = (Pair<Integer, Object>) msg.obj;
                AdView adView = isRectShown() ? rectAdView : bannerAdView;
                AdType adType = isRectShown() ? AdType.RECT : AdType.BANNER;
                WebView webView = findWebView();
                if (null == webView) {
                    return true;
                }
                boolean actionAllowed = isRectShown() ? hasBothAdViews() : isBannerReady();
                actionAllowed = actionAllowed && adView.getChildCount() == 1 &&
                        webView.getId() == data.first &&
                        AdManager.getInstance().getAppConfig().getActivity() == activity;
                if (actionAllowed) {
                    if (adType == AdType.RECT) {
                        // Remove the close button
                        ((RelativeLayout) adView.getChildAt(0)).removeViewAt(2);
                    }
                    switch (msg.what) {
                        case 2036:
                            ItemConfig config = (ItemConfig) data.second;
                            // Expand: opens the expand activity with the config label as the URL
                            // plus the custom-close flag and the ad type.
                            Intent intent = new Intent(activity, AdExpandActivity.class);
                            intent.putExtra("url", config.getLabel());
                            intent.putExtra("use_custom_close", config.isUseCustomClose());
                            intent.putExtra("ad_type", adType);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(intent);
                            break;
                        case 2065:
                            // Resize: a null placement, a size under 50 in either dimension, or an
                            // unfixable position sends an "error" callback to the WebView. Unless
                            // off-screen is allowed, a rect not inside the screen has negative
                            // origins set to 0 and is then shifted left or up so its right and
                            // bottom edges fit, never below 0. Example: screen right 1080, screenX
                            // 900, width 300 gives right 1200, so screenX becomes 780; width 1200
                            // gives screenX 0 and still overflows, so it errors.
                            CloseButtonPlacement cbp = (CloseButtonPlacement) data.second;
                            if (cbp == null) {
                                MraidBridge2.getInstance().injectCallbacks(webView, new String[]{"error"});
                                return true;
                            }
                            Rect screenBounds = AdUtils.getScreenBounds(activity);
                            Rect adRect = new Rect(cbp.getScreenX(), cbp.getScreenY(),
                                    cbp.getScreenX() + cbp.getWidth(), cbp.getScreenY() +
                                    cbp.getHeight());
                            boolean reject = adRect.width() < 50 || adRect.height() < 50;

                            if (!reject && !screenBounds.contains(adRect)) {
                                if (!cbp.isAllowOffScreen()) {
                                    if (cbp.getScreenX() < 0) {
                                        cbp.setScreenX(0);
                                    }
                                    if (cbp.getScreenY() < 0) {
                                        cbp.setScreenY(0);
                                    }
                                    adRect.set(cbp.getScreenX(), cbp.getScreenY(),
                                            cbp.getScreenX() + cbp.getWidth(), cbp.getScreenY() +
                                            cbp.getHeight());

                                    if (adRect.right > screenBounds.right) {
                                        cbp.setScreenX(Math.max(screenBounds.right - adRect.width(), 0));
                                    }

                                    if (adRect.bottom > screenBounds.bottom) {
                                        cbp.setScreenY(Math.max(screenBounds.bottom - adRect.height(), 0));
                                    }

                                    adRect.set(cbp.getScreenX(), cbp.getScreenY(),
                                            cbp.getScreenX() + cbp.getWidth(),
                                            cbp.getScreenY() + cbp.getHeight());

                                    if (!screenBounds.contains(adRect)) {
                                        MraidBridge2.getInstance().injectCallbacks(webView, new String[]{"error"});
                                        return true;
                                    }
                                }

                                // Checked only when the rect was not on screen at first: the close
                                // button's top-left point must lie on screen even when off-screen
                                // placement is allowed.
                                reject = !screenBounds.contains(cbp.getScreenX() + cbp.getOffsetCloseX(),
                                        cbp.getScreenY() + cbp.getOffsetCloseY());
                            }

                            if (reject) {
                                MraidBridge2.getInstance().injectCallbacks(webView, new String[]{"error"});
                                return true;
                            }

                            // Only the first resize builds the overlay; later resizes reuse it and
                            // are only laid out again. The overlay is added as the last child of
                            // the container's parent so it draws above it, and the ad stops
                            // refreshing with the idle timer cancelled while resized.
                            if (!adView.isResized()) {
                                openTimeMillis = System.currentTimeMillis();
                                Button closeButton = new Button(activity);
                                closeButton.setId(15151);
                                closeButton.setOnClickListener(expandClickListener);
                                closeButton.setBackgroundColor(0x00000000);

                                expandedContainer = new RelativeLayout(activity);
                                expandedContainer.setBackgroundResource(android.R.color.transparent);
                                expandedContainer.setTag(adType);

                                adView.attachTo(expandedContainer);

                                expandedContainer.addView(closeButton);
                                ViewGroup topView = (ViewGroup) adContainer.getParent();
                                ((ViewGroup) adContainer.getParent()).addView(expandedContainer,
                                        topView.getChildCount());

                                adView.setRefreshing(false);
                                cancelIdleTask();
                            }
                            // Recorded so a later orientation change closes the overlay in
                            // onConfigurationChanged.
                            lastOrientation = activity.getResources().getConfiguration().orientation;
                            // The new position is reported to the bridge and laid out before
                            // "sizeChange" is sent to the WebView.
                            MraidBridge2.getInstance().setCurrentPosition(webView, cbp.getScreenX(),
                                    cbp.getScreenY(), cbp.getWidth(), cbp.getHeight());
                            layoutExpandedAd(expandedContainer, cbp);
                            adView.setResizedState();
                            MraidBridge2.getInstance().injectCallbacks(webView, new String[]{"sizeChange"});
                            break;
                        default:
                            break;
                    }
                    // Logged after an expand or a successful resize; a rejected resize returns
                    // before reaching here.
                    AnalyticsLogger.logAdClick(activity, adType);
                }
                return true;

            // Without an open overlay the message falls through to the base handler.
            case 2037:
                if (expandedContainer != null) {
                    detachAd((AdType) expandedContainer.getTag());
                    return true;
                }
                break;

            // Needs a non-null rect view. The rect is requested with SEND_MESSAGE only in
            // portrait, for a non-quick switch, while the keyboard is up or hideOnKeyboard is set;
            // that also sets rectRestorePending and invokes actionCallback, which is not
            // null-checked. A SHOW_SOFT_KEYBOARD event requests the rect directly, and other
            // combinations only set the close listener.
            case 2080:
                Pair<AdEvent, Boolean> values = (Pair<AdEvent, Boolean>) msg.obj;
                boolean isQuickSwitch = values.second;

                // set close button listener from ad container
                rectAdView.setCloseButtonListener(closeClickListener);

                if (activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT && !isQuickSwitch
                        && (softKeyboardShown || hideOnKeyboard) && values.first == AdEvent.SEND_MESSAGE) {
                    rectRestorePending = true;
                    actionCallback.onAction();
                    rectAdView.requestAd(AdEvent.SEND_MESSAGE);
                } else if (values.first == AdEvent.SHOW_SOFT_KEYBOARD) {
                    rectAdView.requestAd(AdEvent.SHOW_SOFT_KEYBOARD);
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     *
     * @param touchZoneChecker
     *  touch zones inside which a touch on the ads switches
     *  from the Rect to the Banner view.
     *
     * @see #handleTouch(MotionEvent)
     */
    public void setTouchZoneChecker(TouchZoneChecker touchZoneChecker) {
        this.touchZoneChecker = touchZoneChecker;
    }

    public void setActionCallback(ActionCallback callback) {
        this.actionCallback = callback;
    }
}
