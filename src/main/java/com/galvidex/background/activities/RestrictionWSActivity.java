/*
 * Shows the preview layout and nothing more; there is no state, loading or message handling.
 */
package com.galvidex.background.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import app.ads.AppResourceIds;

public class RestrictionWSActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.LayoutIds.preview_layout);

    }
}
