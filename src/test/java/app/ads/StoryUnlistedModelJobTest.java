package app.ads;

import static org.junit.Assert.assertEquals;

import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The other answer of the story SDK's device list (StoryVideoJobTest has a listed model; the
 * list is read once a run, so each answer needs its own run): on a model the list leaves out the
 * story SDK shows nothing, so a conversation's rectangle asks no story and passes to the next ad of
 * its waterfall.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryUnlistedModelJobTest {

    @Test
    public void aModelTheListLeavesOutGetsNoStory() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        ads.storyModels("Nexus 5");
        String base = "http://" + AppDriver.servers().host() + "/ad/";
        ads.serve("image", new JSONArray().put(new JSONObject().put("adId", "story-1").put("src", "inneractive")
                        .put("type", "lrec").put("trackid", "story").put("timeout", 5))
                .put(new JSONObject().put("adId", "house-1").put("src", "inline").put("type", "lrec").put("trackid", "house")
                        .put("linkurl", base + "landing").put("imgurl", base + "image.png").put("timeout", 10)));
        // The JVM's https proxy setting: the story SDK's fixed hosts are the stand-in.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", AppDriver.servers().host().split(":")[1]);
        AppDriver.servers().backend.createAccount("una", "secret1", "12125550211");
        AppDriver app = AppDriver.start();
        app.logIn("una", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        // The story SDK asks for its config once the list and the cached config are read.
        app.waitUntil("the story config asked", () -> ads.count("story_config_" + Story.getRevisionSuffix() + ".json") > 0);

        SendTextJobTest.send(app, "2125550212", "hello");
        // The story entry has its 5 s (a listed model's story shows within one, StoryVideoJobTest), then the next ad shows.
        app.waitUntil("the house rectangle", () -> ads.queries("impression").toString().contains("adId=house-1"));
        assertEquals(0, ads.count("story"));
    }
}
