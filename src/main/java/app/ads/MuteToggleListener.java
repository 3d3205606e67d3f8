/*
 * Click handler that mutes or unmutes an AdColonyNativeAdView, calling ę.鷭 first with the new
 * muted flag whenever ę is set.
 */
package app.ads;

import android.view.View;

import com.jirbo.adcolony.AdColonyNativeAdView;

public class MuteToggleListener implements View.OnClickListener {
    final AdColonyNativeAdView adView;

    public MuteToggleListener(AdColonyNativeAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        // When 岱 is true the click mutes; otherwise it unmutes only if Ƞ equals ঽ্.鷭. Any other
        // state leaves the view unchanged.
        if (adView.岱) {
            if (adView.ę != null) {
                adView.ę.鷭(adView, true);
            }
            adView.setMuted(true);
            adView.躆 = true;
        } else if (adView.Ƞ == adView.ঽ্.鷭) {
            if (adView.ę != null) {
                adView.ę.鷭(adView, false);
            }
            adView.躆 = false;
            adView.setMuted(false);
        }
    }
}
