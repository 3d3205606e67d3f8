// Stand-in for the AdColony SDK's global state, with the member names the code uses. The SDK never
// runs here: no controller, no native ad views.
package com.jirbo.adcolony;

import android.app.Activity;

import java.io.Closeable;
import java.util.ArrayList;

import app.ads.ActivityHolder;

public class ADC {

    public static class Controller {
        public Closeable cache;
    }

    public static boolean show;
    public static boolean block;
    public static int log_level;
    public static Controller controller;
    public static ArrayList<AdColonyNativeAdView> native_ad_view_list = new ArrayList<AdColonyNativeAdView>();

    public static Activity activity() {
        return ActivityHolder.get();
    }
}
