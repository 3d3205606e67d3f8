package com.galvidex.sideline.adlib.ui;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import app.ads.DbOps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The native waterfall's house ad becomes the sponsored row at the top of the inbox; shown, it
 * sends its impression, and its REFRESH_NATIVE_AD alarm (RefreshAdBroadcast) loads the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxNativeAdJobTest {

    @Test
    public void theNativeAdHeadsTheInbox() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        String host = "http://" + AppDriver.servers().host() + "/ad/";
        ads.serve("inboxnative", new JSONArray().put(new JSONObject().put("adId", "native-1").put("src", "inline")
                .put("natType", "inboxBrand").put("inaName", "Brew & Co").put("inaText", "Fresh coffee near you")
                .put("inaPictURL", host + "image.png").put("linkurl", host + "landing").put("inaSponsoredLabel", "Sponsored")));
        AppDriver.servers().backend.createAccount("nia", "secret1", "12125550161");
        AppDriver app = AppDriver.start();
        app.logIn("nia", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        app.waitUntil("the native ad stored", () -> DbOps.getFirstLong(app.top()) > 0);
        // The inbox shows the stored ad when it comes back (Recents.resume -> refresh).
        app.homeAndBack();
        View row = app.find(R.id.title);
        app.waitUntil("the sponsored row", () -> row.isShown());
        assertEquals("Brew & Co", ((TextView) row).getText().toString());
        assertEquals("Fresh coffee near you", ((TextView) app.find(R.id.description)).getText().toString());
        app.waitUntil("the impression", () -> ads.queries("impression").toString().contains("screenName=inboxnative"));
        // Shown, the ad is refreshed after its display time by the REFRESH_NATIVE_AD alarm.
        AlarmManager alarms = (AlarmManager) app.top().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("com.galvidex.adlib.REFRESH_NATIVE_AD".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        app.waitUntil("the next native ad stored", () -> DbOps.getFirstLong(app.top()) == 2);
    }

}
