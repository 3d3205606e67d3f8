// Stand-in for the Amazon mobile ads SDK's empty AdListener.
package com.amazon.device.ads;

public class DefaultAdListener implements AdListener {

    @Override
    public void onAdLoaded(Ad ad, AdProperties properties) {
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    @Override
    public void onAdExpanded(Ad ad) {
    }

    @Override
    public void onAdCollapsed(Ad ad) {
    }
}
