package com.galvidex.adlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.Support;
import com.galvidex.sideline.activities.SupportLogin;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ads.ActionBarTitles;
import app.ads.AdHistoryDatabase;
import app.ads.FullScreenAdJobTest;

/**
 * With "Save ad images" on, a banner ad that was shown is recorded with its request's url,
 * the network's response and a screenshot; the ads support screen lists it in the ad history, and
 * a row offers all three to mail through the "Send mail..." chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullScreenAdJobTest.PageWebView.class)
public class AdHistoryJobTest {

    @Test
    public void aShownBannerIsListedAndMailed() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        // The banner's waterfall: a network's html creative (its fixed host is the stand-in through
        // the device's http proxy setting).
        ads.serve("image", new JSONArray().put(new JSONObject().put("adId", "nexage-1").put("src", "nexage")
                .put("type", "image").put("trackid", "dcn1,banner")));
        ads.document("adServe", "<p>House banner</p>");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", AppDriver.servers().host().split(":")[1]);
        AppDriver.servers().backend.createAccount("hal", "secret1", "12125550181");
        AppDriver app = AppDriver.start();
        app.logIn("hal", "secret1");
        app.waitFor(Recents.class);
        // The ads support screen's "Save ad images", saved.
        openAdsSupport(app);
        ListView settings = (ListView) app.find(R.id.my_list);
        settings.setSelection(14);
        app.pass(100);
        settings.performItemClick(settings.getChildAt(14 - settings.getFirstVisiblePosition()), 14, 14);
        app.click(R.id.bt_save);
        app.back();
        app.waitFor(Recents.class);
        app.homeAndBack();
        // The banner's first refresh (its own waterfall's ad) is the one recorded.
        app.waitUntil("the refreshed banner", () -> ads.count("adServe") > 0);
        AdHistoryDatabase recorded = AdHistoryDatabase.getInstance(app.top());
        app.waitUntil("the recorded ad", () -> {
            recorded.acquire();
            try (Cursor rows = recorded.queryAll()) {
                return rows.getCount() > 0;
            } finally {
                recorded.release();
            }
        });

        openAdsSupport(app);
        shadowOf((ListView) app.find(R.id.my_list)).performItemClick(16);
        app.waitFor(AdHistoryActivity.class);
        ListView history = (ListView) app.find(android.R.id.list);
        app.waitUntil("the history row", () -> history.getChildCount() > 0);
        assertEquals("nexage", ((TextView) history.getChildAt(0).findViewById(R.id.ad_provider)).getText().toString());
        assertEquals("banner", ((TextView) history.getChildAt(0).findViewById(R.id.ad_type)).getText().toString());

        shadowOf(history).performItemClick(0);
        app.pass(100);
        Intent chooser = app.startedOutside().get(app.startedOutside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        String url = text.substring("Url: \n".length(), text.indexOf("\n\nResponse: \n"));
        assertTrue(url, ads.queries("adServe").contains(url.substring(url.indexOf("/adServe?") + "/adServe?".length())));
        assertTrue(text, text.endsWith("\n\nResponse: \n<p>House banner</p>"));
        List<Uri> screenshots = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(screenshots.get(0).getPath()).length() > 0);
    }

    // Held for 5 s, the title opens SupportLogin, which continues as support staff.
    private static void openAdsSupport(AppDriver app) throws Exception {
        ActionBarTitles.findActionBarTitleView(app.top()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.waitFor(SupportLogin.class);
        app.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        app.waitFor(Support.class);
        shadowOf((ListView) ((ViewGroup) app.find(android.R.id.content)).getChildAt(0)).performItemClick(4);
        app.waitFor(AdsSupportScreen.class);
    }
}
