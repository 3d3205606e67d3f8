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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The inbox banner's MRAID creative (from the nexage entry, whose fixed host the device's http
 * proxy setting points at the stand-in) asks to expand when tapped, through the app's mraid.js; the
 * expanded creative is downloaded and shown full size, and closing it reports the close to the ad
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdExpandJobTest.ScriptWebView.class)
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
        app.waitUntil("the creative's page", () -> shadowOf(html).getLastLoadDataWithBaseURL() != null);
        // The user taps the creative's link: its onclick runs in the page.
        Matcher onclick = Pattern.compile("onclick=\"([^\"]*)\"").matcher(shadowOf(html).getLastLoadDataWithBaseURL().data);
        assertTrue(onclick.find());
        ((ScriptWebView) Shadow.extract(html)).run(onclick.group(1));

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

    /**
     * Robolectric runs no JavaScript: this web view plays the page's part with Rhino. A page's
     * inline scripts (the app's mraid.js, the creative's) run in one scope, with the bridge the app
     * added as window.Android, as do the app's calls into the page (javascript:pingerMraid...).
     */
    @Implements(WebView.class)
    public static class ScriptWebView extends FullScreenAdJobTest.PageWebView {
        private Scriptable page;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            Context js = Context.enter();
            try {
                page = js.initStandardObjects();
                ScriptableObject.putProperty(page, "window", page);
            } finally {
                Context.exit();
            }
            for (Matcher script = Pattern.compile("(?is)<script[^>]*>(.*?)</script>").matcher(data); script.find(); ) {
                run(script.group(1));
            }
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (page != null && url.startsWith("javascript:pingerMraid.")) {
                run(url.substring("javascript:".length()));
            }
        }

        public void run(String script) {
            Context js = Context.enter();
            try {
                js.setOptimizationLevel(-1);
                Object bridge = getJavascriptInterface("Android");
                if (bridge != null) {
                    ScriptableObject.putProperty(page, "Android", Context.javaToJS(bridge, page));
                }
                js.evaluateString(page, script, "page", 1, null);
            } finally {
                Context.exit();
            }
        }
    }
}
