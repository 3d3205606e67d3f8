package com.galvidex.adlib.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.galvidex.adlib.vast.VASTView;
import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import app.ads.AdManager;
import app.ads.FullScreenAdManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The full-screen waterfall's VAST entry (vastnexage, whose fixed host the device's http proxy
 * setting points at the stand-in) brings a VAST document that is parsed; VastStarter hands it to
 * VASTActivity, which plays the media file that best fits the screen, and its impression and
 * tracking events reach their URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class VastAdJobTest {

    @Test
    public void theVastVideoPlaysItsBestMediaFileAndTracksItsEvents() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        String host = "http://" + AppDriver.servers().host() + "/ad/";
        String vast = "<VAST version=\"2.0\"><Ad id=\"v1\"><InLine><AdSystem>stub</AdSystem><AdTitle>House video</AdTitle>"
                + "<Impression><![CDATA[" + host + "vast-impression]]></Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:02</Duration><TrackingEvents>"
                + "<Tracking event=\"start\"><![CDATA[" + host + "vast-start]]></Tracking>"
                + "<Tracking event=\"complete\"><![CDATA[" + host + "vast-complete]]></Tracking></TrackingEvents>"
                + "<MediaFiles>"
                + media(host + "huge.mp4", "video/mp4", 4000, 3000) + media(host + "fit.flv", "video/x-flv", 160, 120)
                + media(host + "fit.mp4", "video/mp4", 160, 120)
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host + "fit.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppDriver app = openVast(vast);

        VASTActivity screen = app.waitFor(VASTActivity.class);
        app.waitUntil("the start", () -> ads.count("vast-start") == 1);
        // Of a file too big for the screen, one of a type it can't play and one that fits, the last.
        assertEquals(DataSource.toDataSource(host + "fit.mp4"), shadowOf(VASTView.getMediaPlayer(video(screen))).getDataSource());
        assertEquals(1, ads.count("vast-impression"));
        app.waitUntil("the complete", () -> ads.count("vast-complete") == 1);
    }

    /** Serves the VAST document as the full-screen waterfall's ad and signs up until the app shows it. */
    static AppDriver openVast(String vast) throws Exception {
        AppDriver.servers().ads.serve("fullscreen", new JSONArray().put(new JSONObject().put("adId", "v1").put("src", "vastnexage")
                .put("type", "fullscreen").put("trackid", "dcn1,video")));
        AppDriver.servers().ads.document("adServe", vast);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", AppDriver.servers().host().split(":")[1]);
        AppDriver app = AppDriver.start();
        app.signUp("val", "secret1");
        app.takeFirstNumber();
        // Full-screen ads come after the ad server's config, applied when the app comes back;
        // the next screen coming up loads the waterfall, the one after shows its ad.
        app.homeAndBack();
        app.waitUntil("the ad server's config", () -> AdManager.getInstance().getStatus() == 1);
        app.homeAndBack();
        app.waitUntil("the full-screen waterfall", () -> !FullScreenAdManager.getInstance().isAdListEmpty());
        app.homeAndBack();
        return app;
    }

    static VASTView video(VASTActivity screen) {
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.ad_container);
        VASTView video = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            video = container.getChildAt(i) instanceof VASTView ? (VASTView) container.getChildAt(i) : video;
        }
        return video;
    }

    private static String media(String url, String type, int width, int height) {
        return "<MediaFile delivery=\"progressive\" type=\"" + type + "\" width=\"" + width + "\" height=\"" + height + "\"><![CDATA["
                + url + "]]></MediaFile>";
    }
}
