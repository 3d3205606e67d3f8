package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.ellevan.library.StoryFullScreenVideoActivity;
import com.galvidex.adlib.ui.RectAdView;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Once the ad server's config is applied, the app starts the story SDK, which fetches its config
 * and supported-devices list (which names this model) from its fixed https hosts (the stand-in,
 * through the JVM's https proxy setting); a conversation's rectangle whose waterfall names the
 * story network fetches the story's VAST answer and video from the story ad server the config
 * names and shows it; tapped, the video plays full screen to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryVideoJobTest {

    @Test
    public void aStoryVideoShowsInTheRectangle() throws Exception {
        AdServer ads = AppDriver.servers().ads;
        ads.storyModels(Build.MODEL);
        ads.serve("image", new JSONArray().put(new JSONObject().put("adId", "story-1").put("src", "inneractive")
                .put("type", "lrec").put("trackid", "story").put("timeout", 10)));
        // The JVM's https proxy setting: the story SDK's fixed hosts are the stand-in.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", AppDriver.servers().host().split(":")[1]);
        AppDriver.servers().backend.createAccount("sam", "secret1", "12125550201");
        AppDriver app = AppDriver.start();
        app.logIn("sam", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        app.waitUntil("the story SDK", () -> Story.getInstance() != null && Story.getInstance().isLibraryInitialized());

        SendTextJobTest.send(app, "2125550202", "hello");
        ViewGroup container = (ViewGroup) app.find(R.id.ad_container);
        app.waitUntil("the story in the rectangle", () -> container.getChildAt(0) instanceof RectAdView
                && ((RectAdView) container.getChildAt(0)).getCurrentAdView().findViewById(R.id.story_video_view_host) != null);
        ViewGroup story = (ViewGroup) ((RectAdView) container.getChildAt(0)).getCurrentAdView().findViewById(R.id.story_video_view_host);
        app.waitUntil("the story video", () -> story.getChildAt(story.getChildCount() - 1) instanceof StoryNativeVideoView);
        assertEquals(2000, Story.getInstance().getPlayer().getDuration());

        // The user taps the video: it plays full screen to its end, then the conversation is back.
        story.getChildAt(story.getChildCount() - 1).performClick();
        app.waitFor(StoryFullScreenVideoActivity.class);
        // Robolectric draws no TextureView: the test hands the video's view its surface, as the
        // display does.
        TextureView video = textureView(app.top().getWindow().getDecorView());
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);
        app.waitUntil("the video playing", () -> Story.getInstance().getPlayer().isPlaying());
        app.waitFor(Conversation.class);
        assertEquals(PlayerState.Completed, Story.getInstance().getPlayer().getState());
        assertTrue(ads.queries("impression").toString(), ads.queries("impression").toString().contains("adId=story-1&adn=inneractive"));
    }

    private static TextureView textureView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextureView found = textureView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof TextureView ? (TextureView) view : null;
    }
}
