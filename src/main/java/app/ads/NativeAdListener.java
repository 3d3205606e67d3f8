/*
 * Listener told when a native ad is ready and when its visibility changes.
 */
package app.ads;

import com.jirbo.adcolony.AdColonyNativeAdView;

public interface NativeAdListener
{
    void onReady( boolean status, AdColonyNativeAdView ad);
    void onVisibilityChanged( boolean isVisible, AdColonyNativeAdView ad);
}
