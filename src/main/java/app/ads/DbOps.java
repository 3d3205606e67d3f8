/*
 * Static helpers on NativeAdDatabase: count ads, delete one media entry and then its ad once no
 * media refers to it, clear everything, or delete ads by network type. Each acquires a database
 * session and releases it in finally. The three writers are synchronized on the class and dispatch
 * a numeric code through RequestService; removeMatching does so only when rows were deleted.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class DbOps {
    /**
     * Returns the first column of countAds' first row, or 0 when the cursor has no rows.
     */
    public static long getFirstLong(final Context context) {
        final NativeAdDatabase nativeAdDatabase = NativeAdDatabase.getInstance(context);
        Cursor cursor = null;
        try {
            nativeAdDatabase.acquire();
            cursor = nativeAdDatabase.countAds();
            long long1;
            if (cursor.moveToFirst()) {
                long1 = cursor.getLong(0);
            }
            else {
                long1 = 0L;
            }
            return long1;
        }
        finally {
            // The cursor is closed before the session is released.
            DbUtils.closeCursor(cursor);
            DbUtils.releaseSession(nativeAdDatabase);
        }
    }

    /**
     * Deletes the given media and, once no media refers to the ad any more, the ad itself.
     *
     * @param context App context.
     * @param mediaId Media ID to be deleted.
     * @param adId    Ad ID of the media to be deleted.
     */
    public static synchronized void pruneStale(final Context context, final long mediaId, final long adId) {
        final NativeAdDatabase nativeAdDatabase = NativeAdDatabase.getInstance(context);
        Cursor cursor = null;
        try {
            nativeAdDatabase.acquire();
            nativeAdDatabase.deleteMediaById(mediaId);
            // Queried after the media delete, so a count of zero means the removed entry was the
            // ad's last media.
            cursor = nativeAdDatabase.queryMedia(adId);
            // A null cursor skips the ad delete.
            if (cursor != null && cursor.getCount() == 0) {
                nativeAdDatabase.deleteById(adId);
            }
            // Dispatched whether or not the ad row itself was deleted.
            RequestService.getInstance().dispatch(1004);
        }
        finally {
            DbUtils.closeCursor(cursor);
            DbUtils.releaseSession(nativeAdDatabase);
        }
    }

    public static synchronized void clearAll(final Context context) {
        final NativeAdDatabase nativeAdDatabase = NativeAdDatabase.getInstance(context);
        try {
            nativeAdDatabase.acquire();
            nativeAdDatabase.deleteAll();
            // After all ads are gone, media rows left without an ad are removed as well.
            nativeAdDatabase.deleteOrphanMedia();
            RequestService.getInstance().dispatch(1005);
        }
        finally {
            DbUtils.releaseSession(nativeAdDatabase);
        }
    }

    public static synchronized int removeMatching(final Context context, final AdNetworkType adNetworkType) {
        final NativeAdDatabase nativeAdDatabase = NativeAdDatabase.getInstance(context);
        try {
            nativeAdDatabase.acquire();
            final int byNetworkType = nativeAdDatabase.deleteByNetworkType(adNetworkType);
            // Orphan cleanup and the dispatch happen only when at least one ad row was deleted;
            // the count is returned in every case.
            if (byNetworkType > 0) {
                nativeAdDatabase.deleteOrphanMedia();
                RequestService.getInstance().dispatch(1005);
            }
            return byNetworkType;
        }
        finally {
            DbUtils.releaseSession(nativeAdDatabase);
        }
    }
}
