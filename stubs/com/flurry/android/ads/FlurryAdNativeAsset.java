// Stand-in for the Flurry ads SDK's native ad asset (never handed out: no ad is served).
package com.flurry.android.ads;

import android.view.View;

public class FlurryAdNativeAsset {

    public String getValue() {
        return null;
    }

    public void loadAssetIntoView(View view) {
    }
}
