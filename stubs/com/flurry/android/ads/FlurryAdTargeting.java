// Stand-in for the Flurry ads SDK's targeting options: kept, never sent anywhere.
package com.flurry.android.ads;

public class FlurryAdTargeting {

    public void setAge(int age) {
    }

    public void setGender(FlurryGender gender) {
    }

    public void setLocation(float latitude, float longitude) {
    }

    public void setEnableTestAds(boolean enable) {
    }
}
