package com.galvidex.adlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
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
 * E2 (and issue 7): back in the foreground with a session, the app connects to the ad server,
 * walks the default waterfall to its house image ad and shows it in the inbox's banner; the
 * banner's own waterfall then hands a failing network (the Flurry stand-in) on to its next entry.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdJobTest {

    @Test
    public void theHouseImageAdShowsInTheInboxBanner() throws Exception {
        AdServer ads = AppDriver.servers().ads;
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
    }
}
