/*
 * Tracks a cached VAST ad in two parts: a file named by the ad type under adlib/vast_cache in the
 * app files directory, and CachedVast info in AdPreferences. An ad counts as cached only when both
 * parts exist. ensureCached starts a load only when none is pending and nothing is cached.
 * cacheVast removes both parts on a background task.
 */
package app.ads;

import android.content.Context;
import android.util.Pair;

import com.galvidex.adlib.ui.AdView;

import java.io.File;

public class VastCache {

  public static File getCacheFile(AdView.AdType adType) {
    Context context = AdManager.getInstance().getAppConfig().getContext();
    // The context comes from AdManager's app config, so AdManager must be set up before this is
    // called.
    File cacheFile = new File(context.getFilesDir() + "/adlib/vast_cache/", adType.getValue());
    return cacheFile;
  }

  public static boolean isCached(AdView.AdType adType) {
    // This goes through getCachedVast, so each check reads preferences and tests the file again.
    boolean isCached = getCachedVast(adType) != null;
    AppLogger.getInstance().logVerbose(AppLogger.LogArea.PRECACHEVAST, "VAST CACHE: Checking if vast is cached -> " + isCached);

    return isCached;
  }

  public static void ensureCached(WaterfallType vastReplay) {
    if (!AdLoader.isPending(vastReplay) && !isCached(vastReplay.getAdType())) {
      AppLogger.getInstance().logVerbose(AppLogger.LogArea.PRECACHEVAST, "VAST CACHE: Vast cache is needed. Requesting a new ad.");
      // Start fetch waterfall only if not already started and not cached.
      AdLoader.load(vastReplay);
    }
  }

  public static Pair<File, CachedVast> getCachedVast(AdView.AdType adType) {
    Pair<File, CachedVast> vastFilePair = null;
    if (adType != null) {
      File video = getCacheFile(adType);
  
      CachedVast vastCache = AdPreferences.getInstance().getCachedVastInfo(adType);
      // If either part is missing, the result is null; for example, a file remains but its
      // preference entry was cleared.
      if (video.exists() && vastCache != null) {
        AppLogger.getInstance().logVerbose(AppLogger.LogArea.PRECACHEVAST, "VAST CACHE: Found cached vast ad: " + video.getAbsolutePath());
        vastFilePair = new Pair<File, CachedVast>(video, vastCache);
      }
    }
    return vastFilePair;
  }

  public static void cacheVast(AdView.AdType adType) {
    if (adType != null) {
      // Deletion runs off the main thread in VastCacheDeleteTask; a null type does nothing.
      new VastCacheDeleteTask(adType).execute();
    }
  }
}
