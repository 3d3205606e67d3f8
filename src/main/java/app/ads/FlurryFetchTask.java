/*
 * Sets up the Flurry native ad for a FlurryNativeLoader on the thread it runs on, which is the
 * main looper when the loader's prepare posts it. It builds targeting from the account's age and
 * gender, the current location and the test-mode flag. It then creates the ad with the source's
 * site id and attaches the loader's listener. Last, it releases the semaphore prepare is waiting
 * on.
 */
package app.ads;

import android.location.Location;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;

import java.util.concurrent.Semaphore;

class FlurryFetchTask implements Runnable {

    final AdConfig context;
    final AdPreferences config;
    final FlurryNativeLoader owner;
    final Semaphore lock;
    final AdSource source;

    FlurryFetchTask(FlurryNativeLoader owner, AdConfig context, AdPreferences config, AdSource source, Semaphore lock) {
        this.owner = owner;
        this.context = context;
        this.config = config;
        this.source = source;
        this.lock = lock;
    }

    @Override
    public void run() {


        FlurryAdTargeting targetAds = new FlurryAdTargeting();
        Account2 account = context.getAccount();
        // -1 marks an unset age or gender; such values are left out of the targeting.
        if (account.getAge() != -1) {
            targetAds.setAge(account.getAge());
        }
        if (account.getGender() != -1) {
            // Gender 1 maps to MALE; any other set value, such as 2, maps to FEMALE.
            targetAds.setGender(account.getGender() == 1 ? FlurryGender.MALE : FlurryGender.FEMALE);
        }

        // Set Location
        Location location = AdManager.getInstance().getLocation();
        if (null != location) {
            targetAds.setLocation((float) location.getLatitude(), (float) location.getLongitude());
        }
        targetAds.setEnableTestAds(config.isAdTestMode());

        AppLogger.getInstance().logDebug(AppLogger.LogArea.SDK,"Flurry native ad track id = "+source.getSiteId());
        // Create the main NativeAd object
        owner.nativeAd = new FlurryAdNative(context.getContext(), source.getSiteId());
        owner.nativeAd.setListener(owner.new FlurryListener());
        owner.nativeAd.setTargeting(targetAds);

        // Released only after owner.nativeAd is set, so when prepare returns the ad object exists.
        lock.release();

    }
}
