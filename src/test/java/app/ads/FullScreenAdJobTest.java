package app.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvidex.adlib.activities.FullScreenAdActivity;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Screens coming up load the full-screen waterfall and then show its ad (an MRAID creative
 * from the nexage entry, whose fixed host the device's http proxy setting points at the stand-in)
 * in FullScreenAdActivity; its close button returns to the screen, and the impression is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullScreenAdJobTest.PageWebView.class)
public class FullScreenAdJobTest {

    @Test
    public void aScreenComingUpShowsTheFullScreenAdUntilItIsClosed() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        ads.serve("fullscreen", new JSONArray().put(new JSONObject().put("adId", "fs-1").put("src", "nexage")
                .put("type", "fullscreen").put("trackid", "dcn1,interstitial")));
        ads.document("adServe", "<script src=\"mraid.js\"></script><p>House interstitial</p>");
        // The device's http proxy setting: the ad network's fixed host is the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", AppDriver.servers().host().split(":")[1]);
        AppDriver app = AppDriver.start();
        app.signUp("fay", "secret1");
        app.takeFirstNumber();
        // Full-screen ads come after the ad server's config, applied when the app comes back;
        // the next screen coming up loads the waterfall, the one after shows its ad.
        app.homeAndBack();
        app.waitUntil("the ad server's config", () -> AdManager.getInstance().getStatus() == 1);
        app.homeAndBack();
        app.waitUntil("the full-screen waterfall", () -> !FullScreenAdManager.getInstance().isAdListEmpty());
        app.homeAndBack();

        FullScreenAdActivity screen = app.waitFor(FullScreenAdActivity.class);
        WebView ad = (WebView) ((ViewGroup) screen.findViewById(R.id.webview_container)).getChildAt(0);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("House interstitial"));
        assertTrue(ads.queries("adServe").toString(), ads.queries("adServe").get(0).contains("pos=interstitial"));
        FullScreenAdActivity.getCloseButton(screen).performClick();
        app.waitFor(Recents.class);
        app.waitUntil("the impression", () -> ads.queries("impression").toString().contains("adId=fs-1"));
    }

    /**
     * Robolectric runs no JavaScript: this web view loads its page and runs the line the app's ad
     * views load, ContentChecker.setBodyContent(body[, isInneractive]).
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            performNoPageLoadClientCallbacks();
        }

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (url.startsWith("javascript:window.ContentChecker.setBodyContent(")) {
                Object checker = getJavascriptInterface("ContentChecker");
                String body = getLastLoadDataWithBaseURL().data.replaceAll("(?is).*<body[^>]*>(.*)</body>.*", "$1");
                for (Method method : checker.getClass().getMethods()) {
                    if (method.getName().equals("setBodyContent")) {
                        try {
                            method.invoke(checker, method.getParameterCount() == 1 ? new Object[] {body} : new Object[] {body, url.endsWith("true);")});
                        } catch (ReflectiveOperationException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }
        }
    }
}
