/*
 * Provides one shared 300x250 AdView that builds its own close and mute buttons. getOrCreate
 * creates or reuses the instance and points the shared ActivityWrapper at the calling activity.
 * The listener passed to setCloseButtonListener is kept, so every newly inflated close button gets
 * it. In-feed AdColonyAdNetwork ads get a wrap-content height and a left-aligned close button, and
 * only in-feed InneractiveAdNetwork ads show the mute button.
 */
package com.galvidex.adlib.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galvidex.adlib.activities.ActivityWrapper;

import app.ads.AdColonyAdNetwork;
import app.ads.AdManager;
import app.ads.AdUtils;
import app.ads.AppResources;
import app.ads.InneractiveAdNetwork;

public class RectAdView extends AdView {
    private static RectAdView instance;
    private ImageButton closeButton;
    // kept so that a recreated close button gets the same listener
    private View.OnClickListener closeListener;

    public static RectAdView getOrCreate(Activity activity) {
        if (instance == null) {
            if (activityWrapper == null) {
                activityWrapper = new ActivityWrapper(activity);
            } else {
                activityWrapper.setActivity(activity);
            }
            instance = new RectAdView(activityWrapper);
        } else {
            activityWrapper.setActivity(activity);
        }
        return instance;
    }

    /**
     * Returns the current instance, or null, without creating one.
     */
    public static RectAdView sendInitMessage() {
        return instance;
    }

    /**
     * Clears the shared instance so that the next getOrCreate builds a fresh view.
     */
    public void pollFlurryAd() {
        instance = null;
    }

    public RectAdView(Context context) {
        super(context);
        width = 300;
        height = 250;

        setAd(AdManager.getInstance().getDefaultAd(getAdType()));

        hideOnClose = false;
    }

    @Override
    public AdType getAdType() {
        return AdType.RECT;
    }

    @Override
    public ImageButton createCloseButton(AdTag tag) {
        closeButton = (ImageButton) LayoutInflater.from(getContext()).
                inflate(AppResources.LayoutRes.custom_close_button, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // AdColonyAdNetwork ads get the close button at the top left, and all others at the top
        // right, each with 10dp margins.
        if (tag != null && tag.getAd() instanceof AdColonyAdNetwork) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(AdUtils.dpToPx(10), AdUtils.dpToPx(10), 0, 0);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, AdUtils.dpToPx(10), AdUtils.dpToPx(10), 0);
        }
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(closeListener);

        return closeButton;
    }

    public void setCloseButtonVisibility(boolean visible) {
        if (closeButton != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout while it is
            // hidden.
            closeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public ImageButton createMuteButton(View v) {
        muteButton = (ImageButton) LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.custom_mute_button, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(AdUtils.dpToPx(10), AdUtils.dpToPx(10), 0, 0);
        muteButton.setLayoutParams(params);
        muteButton.setOnClickListener(new MuteClickListener(v));
        // The button shows only when the view's tag is in-feed and its ad is an
        // InneractiveAdNetwork; otherwise it is GONE and takes no space.
        muteButton.setVisibility(recordAdEvent((AdTag) v.getTag()) ? View.VISIBLE : View.GONE);

        return muteButton;
    }

    private boolean recordAdEvent(AdTag tag) {
        return tag.getInFeed() && tag.getAd() instanceof InneractiveAdNetwork;
    }

    public void setCloseButtonListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        // The listener is applied at once to an existing button, and a button created later gets
        // it in createCloseButton.
        if (closeButton != null) {
            closeButton.setOnClickListener(closeListener);
        }
    }

    @Override
    protected RelativeLayout.LayoutParams createCenteredParams(int width, int height, AdTag adTag) {
        // In-feed AdColonyAdNetwork ads keep the width but wrap the height; for example, 300x250
        // becomes 300 by WRAP_CONTENT. Every other ad keeps both dimensions.
        if (adTag != null && adTag.getInFeed() && adTag.getAd() instanceof AdColonyAdNetwork) {
            return super.createCenteredParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, adTag);
        }
        return super.createCenteredParams(width, height, adTag);
    }
}
