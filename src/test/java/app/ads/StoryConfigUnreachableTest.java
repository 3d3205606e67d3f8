package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * E9: the story config lives on fixed CDN hosts that can't be reached here, so StoryConfigManager
 * takes its own path for a config that doesn't load and no story is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoryConfigUnreachableTest {

    @Test
    public void unreachableConfigLeavesTheStoryOff() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Story.initialize(RuntimeEnvironment.getApplication(), new AdRequest6.Builder("story-test").build());
        // The cached config file, then the two CDN files, each read off the main thread and
        // handed back on it.
        while (background.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> configLog = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IAstoryConfigManager")) {
            configLog.add(item.msg);
        }
        assertTrue(configLog.toString(), configLog.contains("Failed getting remote model white list"));
        assertTrue(configLog.toString(), configLog.contains("Failed getting remote Story configuration"));

        assertTrue(Story.isInitialized());
        assertNotNull(StoryConfigManager.getConfig());
        assertFalse(StoryConfigManager.isDeviceSupported());
        assertFalse(Story.getInstance().isLibraryInitialized());

        Story.fetchNextAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Story.getInstance().getPlayer());
        assertNull(Story.getInstance().getResponse());
    }
}
