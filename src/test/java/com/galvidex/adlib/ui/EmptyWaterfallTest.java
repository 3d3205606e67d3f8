/*
 * Serves empty default and default_rec waterfalls, logs in an existing account and brings the app
 * back to the foreground, then checks that once both waterfalls are fetched no default banner is
 * kept and the inbox ad container is hidden.
 */
package com.galvidex.adlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.AdManager;

/**
 * When the default waterfalls come back empty, the app keeps no default ad and the inbox shows
 * no banner (AdManager schedules its retry instead).
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyWaterfallTest {

    @Test
    public void anEmptyDefaultWaterfallLeavesNoBanner() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        // Both default waterfalls the app fetches are served as empty arrays.
        ads.serve("default", new JSONArray());
        ads.serve("default_rec", new JSONArray());
        AppDriver.servers().backend.createAccount("emy", "secret1", "12125550241");
        AppDriver app = AppDriver.start();
        app.logIn("emy", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        // Splitting the logged waterfall queries on "type=default" gives three pieces once the
        // marker appears twice, meaning both requests have arrived; "type=default_rec" contains
        // the marker too.
        app.waitUntil("both default waterfalls", () -> ads.queries("waterfall").toString().split("type=default").length == 3);
        // Gives the app another second to handle the empty answers before the checks.
        app.pass(1000);
        assertNull(AdManager.getInstance().getDefaultAd(AdView.AdType.BANNER));
        assertEquals(View.GONE, app.find(R.id.ad_container).getVisibility());
    }
}
