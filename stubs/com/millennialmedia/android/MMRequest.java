// Stand-in for the Millennial Media SDK's targeting request: kept, never sent anywhere.
package com.millennialmedia.android;

import android.location.Location;

import java.util.Map;

public class MMRequest {

    public static void setUserLocation(Location location) {
    }

    public void setMetaValues(Map<String, String> values) {
    }

    public void setGender(String gender) {
    }

    public void setAge(String age) {
    }

    public void setZip(String zip) {
    }

    public void setKeywords(String keywords) {
    }
}
