// Stand-in for Google Play services' advertising id client: Play services are not on this device,
// so getAdvertisingIdInfo() always throws IOException.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

import app.ads.InitException;
import app.ads.PlayServicesRepairException;

public class AdvertisingIdClient {

    public static class Info {

        public String getId() {
            return null;
        }

        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, InitException, PlayServicesRepairException {
        throw new IOException("Google Play services not available");
    }
}
