package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A native waterfall whose only network is Flurry goes through the code's own loader
 * (AdWaterfallLoader, FlurryNativeLoader) to the Flurry stand-in, which serves nothing: the
 * network is recorded as unfilled and the inbox gets no sponsored row.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdNoFillTest {

    @Test
    public void aFlurryOnlyWaterfallEndsUnfilled() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        ads.serve("inboxnative", new JSONArray().put(new JSONObject().put("adId", "flurry-native").put("src", "flurry")
                .put("trackid", "inbox_space").put("timeout", 5)));
        AppDriver.servers().backend.createAccount("fay", "secret1", "12125550171");
        AppDriver app = AppDriver.start();
        app.logIn("fay", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        // The waterfall's failure report names the unfilled network.
        app.waitUntil("the failed waterfall's report", () -> {
            for (String query : ads.queries("impression")) {
                if (query.contains("screenName=inboxnative") && query.contains("WFfailed=1") && query.contains("unfilled=flurry")) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(0, DbOps.getFirstLong(app.top()));
        assertFalse(app.find(R.id.title).isShown());
    }
}
