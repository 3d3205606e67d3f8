package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * E9: once the ad server's config is applied, the app starts the story SDK (AdManager
 * initInneractive, Story.initialize). Its config lives on fixed CDN hosts that can't be reached
 * here, so StoryConfigManager takes its own path for a config that doesn't load: the device counts
 * as unsupported and no story is fetched or shown, with no crash or hang.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryConfigUnreachableTest {

    @Test
    public void unreachableConfigLeavesTheStoryOff() throws Exception {
        AppDriver.servers().backend.createAccount("sam", "secret1", "12125550201");
        AppDriver app = AppDriver.start();
        app.logIn("sam", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        app.waitUntil("the story config's failure", () -> configLog().contains("Failed getting remote Story configuration"));
        app.waitUntil("the device list's failure", () -> configLog().contains("Failed getting remote model white list"));

        assertTrue(AdManager.getInstance().isInneractiveReady());
        assertFalse(StoryConfigManager.isDeviceSupported());
        assertFalse(Story.getInstance().isLibraryInitialized());
        assertNull(Story.getInstance().getPlayer());
        assertNull(Story.getInstance().getResponse());
    }

    private static List<String> configLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IAstoryConfigManager")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
