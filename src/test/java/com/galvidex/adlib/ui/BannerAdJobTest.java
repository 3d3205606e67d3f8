package com.galvidex.adlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Back in the foreground with a session, the app connects to the ad server,
 * walks the default waterfall to its house image ad and shows it in the inbox's banner; the
 * banner's own waterfall then hands a failing network (the Flurry stand-in) on to its next entry;
 * while the user touches the screen, the banner keeps refreshing.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdJobTest {

    @Test
    public void theHouseImageAdShowsInTheInboxBanner() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        ads.refreshTime(6);
        String host = "http://" + AppDriver.servers().host() + "/ad/";
        ads.serve("image", new JSONArray().put(new JSONObject().put("adId", "flurry-1").put("src", "flurry").put("type", "image"))
                .put(new JSONObject().put("adId", "house-next").put("src", "inline").put("type", "image")
                        .put("linkurl", host + "landing").put("imgurl", host + "image.png")));
        AppDriver app = AppDriver.start();
        app.signUp("ada", "secret1");
        app.takeFirstNumber();
        app.homeAndBack();
        ViewGroup container = (ViewGroup) app.find(R.id.ad_container);
        app.waitUntil("the banner", () -> container.getChildCount() > 0
                && ((ViewGroup) container.getChildAt(0)).getChildAt(0) instanceof ImageView);
        BannerAdView banner = (BannerAdView) container.getChildAt(0);
        ImageView image = (ImageView) banner.getChildAt(0);
        assertTrue(banner.isShown());
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(1, ads.count("connect"));
        app.waitUntil("the next entry's impression", () -> ads.queries("impression").toString().contains("adId=house-next"));
        assertTrue(ads.queries("impression").toString(), ads.queries("impression").toString().contains("unfilled=flurry"));

        // The user touches the inbox every second: past the idle time (the ad server's 6 s
        // refresh time) the banner keeps refreshing.
        int shown = refreshes(ads);
        for (int i = 0; i < 20 && refreshes(ads) < shown + 2; i++) {
            app.top().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
            app.top().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 200, 0));
            app.pass(1000);
        }
        assertEquals(shown + 2, refreshes(ads));
        assertFalse(banner.isIdle());
    }

    private static int refreshes(AdServer ads) {
        return (int) ads.queries("impression").stream().filter(q -> q.contains("adId=house-next")).count();
    }
}
