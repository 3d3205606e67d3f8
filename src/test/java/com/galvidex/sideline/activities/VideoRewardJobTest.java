package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.AdManager;

@RunWith(RobolectricTestRunner.class)
public class VideoRewardJobTest {

    @Test
    public void withNoVideoServedTheVideoButtonSaysSoAndStaysOff() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("vicky", "secret1");
        app.takeFirstNumber();
        // Before the ad server's connect, Partner Offers opens the offers SDK all the same.
        app.click(R.id.get_minutes_button);
        app.waitFor(GetMinutes.class);
        app.click(R.id.tapjoy_earn_minutes);
        // The count is 1 even though the ad server has not yet connected.
        assertEquals(1, TapjoyConnect.offersAsked());
        app.back();
        app.waitFor(Recents.class);
        // Back from the background, a signed-in app connects to the ad server.
        app.homeAndBack();
        // homeAndBack gives the return from the background; the wait polls AdManager until its
        // status reaches 1.
        app.waitUntil("the ad server's answer", () -> AdManager.getInstance().getStatus() == 1);
        app.click(R.id.get_minutes_button);
        app.waitFor(GetMinutes.class);
        TextView video = (TextView) app.find(R.id.video_reward);
        // The button starts with "Checking" while its query runs; the wait ends on whatever
        // replaces that text.
        app.waitUntil("the video check", () -> !video.getText().toString().startsWith("Checking"));

        assertEquals("No videos right now", video.getText().toString());
        assertFalse(video.isEnabled());
        assertEquals(View.GONE, app.find(R.id.video_reward_progress).getVisibility());
        assertTrue(AppDriver.servers().ads.queries("waterfall").stream().anyMatch(q -> q.contains("videoreward")));
        // Partner Offers opens the offers SDK, which has none to show.
        app.click(R.id.tapjoy_earn_minutes);
        // The count goes from 1 to 2, one per tap, and GetMinutes stays on top because nothing
        // from the app launches.
        assertEquals(2, TapjoyConnect.offersAsked());
        assertTrue(app.top() instanceof GetMinutes);
    }
}
