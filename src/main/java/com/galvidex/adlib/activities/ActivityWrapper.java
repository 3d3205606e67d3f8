package com.galvidex.adlib.activities;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.view.LayoutInflater;

/**
 * The context of the shared banner and rect views: it stands for the activity they are shown in
 * at the moment, which setActivity replaces.
 */
public class ActivityWrapper extends MutableContextWrapper {

    public ActivityWrapper(Activity activity) {
        super(activity);
    }

    public void setActivity(Activity activity) {
        setBaseContext(activity);
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getBaseContext());
    }

    /**
     * The class name of the current activity, as AdView.ScreenName knows the screens.
     */
    public String getScreenName() {
        return getBaseContext().getClass().getSimpleName();
    }
}
