package com.galvidex.adlib.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.ActionBarTitles;

/**
 * E10: a banner ad that was shown is recorded; the ads support screen lists it in the ad history,
 * and a row offers itself to mail through the "Send mail..." chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class AdHistoryJobTest {

    @Test
    public void aShownBannerIsListedAndMailed() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        AppDriver.servers().backend.createAccount("hal", "secret1", "12125550181");
        AppDriver app = AppDriver.start();
        app.logIn("hal", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        // The banner's first refresh (its own waterfall's ad) is the one recorded.
        app.waitUntil("the refreshed banner", () -> ads.queries("impression").toString().contains("adId=house-image"));
        app.pass(2000);

        // Held for 5 s, the title opens SupportLogin, which continues as support staff.
        ActionBarTitles.findActionBarTitleView(app.top()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.waitFor(SupportLogin.class);
        app.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        app.waitFor(Support.class);
        shadowOf((ListView) ((ViewGroup) app.find(android.R.id.content)).getChildAt(0)).performItemClick(4);
        app.waitFor(AdsSupportScreen.class);
        shadowOf((ListView) app.find(R.id.my_list)).performItemClick(16);
        app.waitFor(AdHistoryActivity.class);
        ListView history = (ListView) app.find(android.R.id.list);
        app.waitUntil("the history row", () -> history.getChildCount() > 0);
        assertEquals("pinger", ((TextView) history.getChildAt(0).findViewById(R.id.ad_provider)).getText().toString());
        assertEquals("banner", ((TextView) history.getChildAt(0).findViewById(R.id.ad_type)).getText().toString());

        shadowOf(history).performItemClick(0);
        app.pass(100);
        Intent chooser = app.startedOutside().get(app.startedOutside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
    }
}
