// Stand-in for the Amazon mobile ads SDK's targeting options: kept, never sent anywhere.
package com.amazon.device.ads;

public class AdTargetingOptions {

    public void enableGeoLocation(boolean enable) {
    }

    public void setAge(int age) {
    }
}
