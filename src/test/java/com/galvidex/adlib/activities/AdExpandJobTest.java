package com.galvidex.adlib.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import app.ads.FullScreenAdJobTest;
import app.ads.MraidBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * E6: the inbox banner's MRAID creative (from the nexage entry, whose fixed host the device's http
 * proxy setting points at the stand-in) asks to expand; the expanded creative is downloaded and
 * shown full size, and closing it reports the close to the ad server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullScreenAdJobTest.PageWebView.class)
public class AdExpandJobTest {

    @Test
    public void theBannersExpandShowsTheExpandedCreativeAndReportsItsClose() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        String creative = "http://" + AppDriver.servers().host() + "/ad/landing";
        ads.serve("image", new JSONArray().put(new JSONObject().put("adId", "mraid-1").put("src", "nexage")
                .put("type", "image").put("trackid", "dcn1,banner")));
        ads.document("adServe", "<script src=\"mraid.js\"></script><a onclick=\"mraid.expand('" + creative + "')\">House banner</a>");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", AppDriver.servers().host().split(":")[1]);
        AppDriver app = AppDriver.start();
        app.signUp("eve", "secret1");
        app.takeFirstNumber();
        app.homeAndBack();
        ViewGroup banner = (ViewGroup) app.find(R.id.ad_container);
        app.waitUntil("the banner", () -> banner.getChildCount() > 0 && ((ViewGroup) banner.getChildAt(0)).getChildAt(0) instanceof WebView);
        WebView html = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        // What the creative's mraid.expand(url) calls (Robolectric runs no JavaScript).
        ((MraidBridge) shadowOf(html).getJavascriptInterface("Android"))
                .treatEvent("expand", creative, "" + html.getId(), null, null, 0, false, null, null, null, null);

        AdExpandActivity screen = app.waitFor(AdExpandActivity.class);
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.ad_container);
        WebView expanded = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            expanded = container.getChildAt(i) instanceof WebView ? (WebView) container.getChildAt(i) : expanded;
        }
        WebView page = expanded;
        app.waitUntil("the creative", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(expanded).getLastLoadDataWithBaseURL().data.contains("House ad"));

        container.getChildAt(container.getChildCount() - 1).performClick();
        app.waitFor(Recents.class);
        app.waitUntil("the close report", () -> ads.queries("latency").toString().contains("closeLatency="));
    }
}
