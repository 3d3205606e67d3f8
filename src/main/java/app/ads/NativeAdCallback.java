/*
 * Callback given a native ad view and its visibility whenever the view updates.
 */
package app.ads;

import com.jirbo.adcolony.AdColonyNativeAdView;

public interface NativeAdCallback
{
    void onViewUpdated(AdColonyNativeAdView view, boolean isVisible);
}
