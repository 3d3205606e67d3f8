/*
 * Background task that deletes the cache file for its ad type and clears its stored CachedVast
 * info, so VastCache then reports that type as not cached.
 */
package app.ads;

import android.os.AsyncTask;

import com.galvidex.adlib.ui.AdView;

final class VastCacheDeleteTask extends AsyncTask<Void, Void, Void> {

  final AdView.AdType adType;

  VastCacheDeleteTask(AdView.AdType adType) {
    this.adType = adType;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    AppLogger.getInstance().logVerbose(AppLogger.LogArea.PRECACHEVAST, "VAST CACHE: Deleting cached ad");
    VastCache.getCacheFile(adType).delete();
    // The result of the file delete is ignored, so the info is cleared even if the file remains.
    AdPreferences.getInstance().setCachedVastInfo(adType, null);
    return null;
  }
}
