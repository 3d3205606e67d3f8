/*
 * Provides one shared 320x50 banner AdView. getOrCreate creates it on first call and reuses it
 * afterwards, pointing the shared ActivityWrapper at whichever activity asks. The banner builds no
 * close or mute button.
 */
package com.galvidex.adlib.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.galvidex.adlib.activities.ActivityWrapper;

import app.ads.AdManager;
import app.ads.Assertions;
import app.ads.BuildFlags;

public class BannerAdView extends AdView {
    private static BannerAdView instance;

    public static BannerAdView getOrCreate(Activity activity) {
        if (instance == null) {
            // The wrapper can outlive the instance, so it is reused and retargeted rather than
            // replaced.
            if (activityWrapper == null) {
                activityWrapper = new ActivityWrapper(activity);
            } else {
                activityWrapper.setActivity(activity);
            }
            instance = new BannerAdView(activityWrapper);
        } else {
            activityWrapper.setActivity(activity);
        }
        return instance;
    }

    public void updateActivity(Activity activity) {
        Assertions.check(BuildFlags.DEBUG && instance != null, "Instance should be not null");
        activityWrapper.setActivity(activity);
    }

    /**
     * Returns the existing instance, or null if none exists, without creating one.
     */
    public static BannerAdView sendInitMessage() {
        return instance;
    }

    /**
     * Drops the shared instance so that the next getOrCreate builds a new view.
     */
    public void pollFlurryAd() {
        instance = null;
    }

    public BannerAdView(Context context) {
        super(context);
        width = 320;
        height = 50;

        setAd(AdManager.getInstance().getDefaultAd(getAdType()));
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }

    @Override
    public ImageButton createCloseButton(AdTag tag) {
        return null;
    }

    @Override
    public ImageButton createMuteButton(View adView) {
        return null;
    }
}
