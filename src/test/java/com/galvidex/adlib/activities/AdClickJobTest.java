/*
 * Checks a banner tap end to end: after login the inbox banner loads an image, and a tap opens
 * AdLibBrowser on the landing URL. Going back to Recents then sends a latency report that names
 * that URL.
 */
package com.galvidex.adlib.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tap on the banner opens its click-through URL in the in-app browser, and closing the
 * browser reports the click to the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickJobTest {

    @Test
    public void aTappedBannerOpensItsLandingPageAndReportsTheClick() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        String landing = "http://" + AppDriver.servers().host() + "/ad/landing";
        AppDriver.servers().backend.createAccount("cal", "secret1", "12125550211");
        AppDriver app = AppDriver.start();
        app.logIn("cal", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        ViewGroup container = (ViewGroup) app.find(R.id.ad_container);
        // The banner counts as shown once the container's first child holds an ImageView as its
        // own first child.
        app.waitUntil("the banner", () -> container.getChildCount() > 0
                && ((ViewGroup) container.getChildAt(0)).getChildAt(0) instanceof ImageView);

        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        AdLibBrowser browser = app.waitFor(AdLibBrowser.class);
        // The browser's WebView must have loaded exactly the landing URL.
        assertEquals(landing, shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl());
        app.back();
        app.waitFor(Recents.class);
        app.waitUntil("the click report", () -> ads.queries("latency").toString().contains("clickUrl=" + URLEncoder.encode(landing, "UTF-8")));
    }
}
