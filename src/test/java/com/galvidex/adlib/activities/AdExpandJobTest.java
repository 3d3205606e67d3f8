package com.galvidex.adlib.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galvidex.adlib.ui.AdView;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E6: an expanded creative (the intent AdContainerController sends for an MRAID expand of the
 * banner) is downloaded and shown full size; closing it reports the close to the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExpandJobTest {

    @Test
    public void theExpandedCreativeIsLoadedAndItsCloseReported() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        String creative = "http://" + AppDriver.servers().host() + "/ad/landing";
        AppDriver.servers().backend.createAccount("eve", "secret1", "12125550231");
        AppDriver app = AppDriver.start();
        app.logIn("eve", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        ViewGroup banner = (ViewGroup) app.find(R.id.ad_container);
        app.waitUntil("the banner", () -> banner.getChildCount() > 0
                && ((ViewGroup) banner.getChildAt(0)).getChildAt(0) instanceof ImageView);

        app.top().startActivity(new Intent(app.top(), AdExpandActivity.class).putExtra("url", creative)
                .putExtra("use_custom_close", false).putExtra("ad_type", AdView.AdType.BANNER));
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
