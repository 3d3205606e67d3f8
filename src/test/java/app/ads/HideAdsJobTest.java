package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.GetMinutes;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.StubServers;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Coming back to the foreground, the app connects to the ad server and asks the backend
 * whether the account hides ads; with hide-ads on, it takes the config but loads no ad view and
 * shows no full-screen ad.
 */
@RunWith(RobolectricTestRunner.class)
public class HideAdsJobTest {

    @Test
    public void anAccountThatHidesAdsGetsNoBanner() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("hana", "secret1");
        app.takeFirstNumber();
        StubServers servers = AppDriver.servers();
        servers.backend.setHideAds(TextFreeService.getInstance().getState().getUserId(), true);
        app.homeAndBack();
        app.waitUntil("the hide-ads answer", () -> AdPreferences.getInstance().isHideAds());
        app.pass(3000);
        assertEquals(1, servers.ads.count("connect"));
        assertEquals(1, servers.backend.received("/account/hideAds").size());
        assertEquals(0, ((ViewGroup) app.find(R.id.ad_container)).getChildCount());
        assertFalse(servers.ads.queries("waterfall").toString(), servers.ads.queries("waterfall").toString().contains("type=default"));
        // Screens coming up load no full-screen waterfall and show no full-screen ad.
        for (int i = 0; i < 3; i++) {
            app.homeAndBack();
            app.pass(1000);
        }
        assertFalse(servers.ads.queries("waterfall").toString(), servers.ads.queries("waterfall").toString().contains("fullscreen"));
        assertEquals(Recents.class, app.top().getClass());
        // Partner Offers opens for it too, with the offers SDK never connected.
        app.click(R.id.get_minutes_button);
        app.waitFor(GetMinutes.class);
        app.click(R.id.tapjoy_earn_minutes);
        assertEquals(1, TapjoyConnect.offersAsked());
        assertEquals(GetMinutes.class, app.top().getClass());
    }
}
