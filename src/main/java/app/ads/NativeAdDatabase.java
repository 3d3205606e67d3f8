package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Native ad database helper class.
 */
public class NativeAdDatabase extends DatabaseSession {

    /**
     * Internal native_ad table columns for a brief ad list.
     */
    public interface ListColumns {
        /**
         * The order of each projection fixes the cursor column indexes callers read, so new
         * columns go at the end rather than in the middle.
         */
        public static final String[] projection = new String[] {
            "native_ad._id",
            "native_ad.timestamp",
            "native_ad.icon",
            "native_ad.name",
            "native_ad.description",
            "native_ad.sponsor_label",
            "native_ad.button_label"
        };
    }

    /**
     * Internal native_ad table columns for a recent ad.
     */
    public interface RecentColumns {
        /**
         * Used by queryRecent(true) for a light read of the newest ad's display state.
         */
        public static final String[] projection = new String[] {
            "_id",
            "visible",
            "timestamp",
            "min_display_time"
        };
    }

    /**
     * Internal native_ad table columns, brief SELECT.
     */
    public interface SummaryColumns {
        public static final String[] projection = new String[] {
            "native_ad._id",
            "native_ad.click_url",
            "native_ad.media_page_title",
            "native_ad.media_page_icon"
        };
    }

    /**
     * Internal native_ad table columns for a detailed ad.
     */
    public interface DetailColumns {
        public static final String[] projection = new String[] {
            "native_ad._id",
            "native_ad.click_url",
            "native_ad.impression_urls",
            "native_ad.unique_impression_urls",
            "native_ad.click_tracking_urls",
            "native_ad.adnetwork_type",
            "native_ad.pinger_ad_id",
            "native_ad.min_display_time",
            "native_ad.visible",
            "native_ad.impression_count",
            "native_ad.click_count",
            "native_ad.extra_content",
            "native_ad.wf_failed_num",
            "native_ad.wf_latency",
            "native_ad.latencies"
        };
    }

    /**
     * Internal native_ad_media table columns for a detailed ad.
     */
    public interface MediaColumns {
        public static final String[] projection = new String[] {
            "_id",
            "timestamp",
            "message",
            "media_url",
            "click_url",
            "click_tracking_urls"
        };
    }

    // Static fields are declared.
    public static volatile NativeAdDatabase instance;

    protected NativeAdDatabase(Context context) {
        super("native_ad", new NativeAdOpenHelper(context));
    }

    /**
     * Gets the native ad database.
     *
     * @param c The application context.
     * @return The database wrapper used to execute requests.
     */
    public static NativeAdDatabase getInstance(Context c) {
        // Fastpath: Returns existing instance.
        if (instance == null) {
            synchronized (NativeAdDatabase.class) {
                // Creates a new instance, if one does not already exist.
                if (instance == null) {
                    // The application context is kept so the singleton does not hold a
                    // shorter-lived context.
                    final Context context = c.getApplicationContext();
                    Assertions.checkArgument(BuildFlags.DEBUG && context != null,
                            "application context cannot be null!");
                    instance = new NativeAdDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Deletes the database through the current instance and drops the instance, so the next
     * getInstance opens a new, empty database. Does nothing if no instance exists yet.
     */
    public static void release(Context c) {
        if (instance != null) {
            instance.deleteDatabase(c);
            instance = null;
        }
    }

    /**
     * Inserts a new Native Ad record to the database.
     *
     * @param ad The remote data to store.
     * @return True if the insertion was successful, otherwise false.
     */
    public boolean insertNativeAd(NativeAd ad, AdRequest2 request) {
        final ContentValues values = new ContentValues();

        // Core ad fields.
        values.put("timestamp", System.currentTimeMillis());
        values.put("icon", ad.getIcon());
        values.put("name", ad.getName());
        values.put("description", ad.getDescription());
        values.put("sponsor_label", ad.getSponsorLabel());
        values.put("button_label", ad.getButtonLabel());
        values.put("click_url", ad.getClickUrl());

        // Native ads page fields.
        values.put("media_page_title", ad.getMediaPageTitle());
        values.put("media_page_icon", ad.getMediaPageIcon());

        // Ad network fields.
        values.put("adnetwork_type", request.getNetworkType().getType());
        values.put("pinger_ad_id", request.getClickUrl());

        // min_display_time takes the request's load time.
        values.put("min_display_time", request.getLoadTime());

        values.put("wf_failed_num", request.getTargeting().getFailedNetworkCount());
        values.put("wf_latency", request.getTargeting().getFetchStartTime());

        // Impression URLs - store as a comma separated string.
        if (ad.getImpressionUrls() != null) {
            // A null list leaves the column NULL, while an empty list stores an empty string. The
            // same applies to the other joined lists below.
            values.put("impression_urls", TextUtils.join(",", ad.getImpressionUrls()));
        }

        // Unique Impression URLs - store as a comma separated string.
        if (ad.getUniqueImpressionUrls() != null) {
            values.put("unique_impression_urls", TextUtils.join(",", ad.getUniqueImpressionUrls()));
        }

        // Click URLs - store as a comma separated string.
        if (ad.getClickTrackingUrls() != null) {
            values.put("click_tracking_urls", TextUtils.join(",", ad.getClickTrackingUrls()));
        }

        // Extra content
        if (ad.getExtraContent() != null) {
            values.put("extra_content", ad.getExtraContent());
        }

        // Latencies
        JSONObject latencies = AdUtils.toJson(request.getItems());
        // A null result is stored as an empty string, not NULL.
        values.put("latencies",
                latencies == null ? "" : latencies.toString());

        // Execute insert.
        long id = database.insert("native_ad", null, values);
        // insert returns -1 on failure, so only a positive id counts as success.
        boolean success = id > 0L;

        // For each media in the list, add the media to the database
        // with a foreign key reference to the ad.
        if (ad.getMediaList() != null) {
            for (AdRequestRecord item : ad.getMediaList()) {
                // && stops further inserts after the first failure. This includes a failed ad
                // insert, so no media rows are written with id -1. Media rows written before a
                // failure are not removed here.
                success = success && insertMedia(item, id);
            }
        }

        return success;
    }

    /**
     * Adds an entry to the native ad media table.
     *
     * @param item Remote data to add.
     * @return True if added successfully, otherwise false.
     */
    private boolean insertMedia(AdRequestRecord item, long adId) {
        final ContentValues media = new ContentValues();
        // native_ad_id has no foreign key constraint. Deleting ads leaves these rows in place
        // until deleteOrphanMedia runs.
        media.put("native_ad_id", adId);
        media.put("timestamp", item.getCreatedAt());
        media.put("message", item.getPlacement());
        media.put("media_url", item.getAdn());
        media.put("click_url", item.getAdId());

        // Click Tracking URLs - store as a comma separated string.
        if (item.getTags() != null) {
            media.put("click_tracking_urls", TextUtils.join(",", item.getTags()));
        }
        return database.insert("native_ad_media", null, media) > 0L;
    }

    /**
     * Returns a Cursor to query the number of ads.
     */
    public Cursor countAds() {
        // Yields one row with the count in column 0.
        final Cursor c = database.query("native_ad",
                new String[] { "COUNT(*)" }, null, null, null, null, null);
        return new AutoCloseCursor(this, c);
    }

    /**
     * Returns a cursor to query the most recent native ad.
     *
     * @return A cursor on the most recent native ad.
     */
    public Cursor getLatestAd() {
        return queryRecent(false);
    }

    /**
     * Returns a cursor to query the most recent native ad.
     *
     * @return The query cursor.
     */
    public Cursor queryRecent(boolean light) {
        // Ads are ordered by _id, not timestamp. AUTOINCREMENT ids only grow, so the highest id is
        // the latest insert. LIMIT rides on the orderBy argument, giving at most one row; an empty
        // table gives an empty cursor.
        final Cursor c = database.query("native_ad", light ?
            RecentColumns.projection : ListColumns.projection, null, null, null, null, "_id DESC LIMIT 1");
        return new AutoCloseCursor(this, c);
    }

    /**
     * Returns a cursor to the detailed information about a single native ad.
     *
     * @param id The unique identifier of the native ad.
     * @return The query cursor.
     */
    public Cursor queryById(long id) {
        final Cursor c = database.query("native_ad", DetailColumns.projection,
                "_id = ?", new String[] {
                    String.valueOf(id),
                }, null, null, null);
        return new AutoCloseCursor(this, c);
    }

    /**
     * Returns a cursor to query information about a single native ad.
     *
     * @param id The unique identifier of the native ad.
     * @return The query cursor.
     */
    public Cursor queryMetadataById(long id) {
        final Cursor c = database.query("native_ad", SummaryColumns.projection,
                "_id = ?", new String[] {
                    String.valueOf(id),
                }, null, null, null);
        return new AutoCloseCursor(this, c);
    }

    /**
     * Returns a cursor to query the media files associated with a single native ad.
     *
     * @param id The unique identifier of the native ad.
     * @return The query cursor.
     */
    public Cursor queryMedia(long id) {
        final Cursor c = database.query("native_ad_media", MediaColumns.projection,
                "native_ad_id = ?", new String[] {
                    String.valueOf(id),
                }, null, null, null);
        return new AutoCloseCursor(this, c);
    }

    /**
     * Updates the visibility of the native ad with the matching ID.
     *
     * @param id      The unique identifier of the native ad.
     * @param visible The new visibility state.
     * @return True if update was successful, otherwise false.
     */
    public boolean setVisible(long id, boolean visible) {
        final ContentValues values = new ContentValues();
        // The Boolean is stored as 1 or 0, matching the INTEGER DEFAULT 0 column.
        values.put("visible", visible);
        int rows = database.update("native_ad", values, "_id = ?", new String[] {
            String.valueOf(id)
        });
        return rows > 0;
    }

    /**
     * Deletes the native ad with the matching ID.
     *
     * @param id The unique identifier of the native ad.
     * @return True if update was successful, otherwise false.
     */
    public boolean deleteById(long id) {
        // Media rows for this ad stay until deleteOrphanMedia is called.
        final int rows = database.delete("native_ad",
                "_id = ?", new String[] {
                    String.valueOf(id)
                });
        return rows > 0;
    }

    /**
     * Deletes all existing ads.
     *
     * @return True if no rows were deleted, otherwise false.
     */
    public boolean deleteAll() {
        // Returns true only when the table was already empty; false means rows were deleted.
        final int rows = database.delete("native_ad", null, null);
        return rows == 0;
    }

    /**
     * Deletes all ads except for the specified identifier.
     *
     * @param id The unique identifier of the native ad.
     * @return True if deletion was successful, otherwise false.
     */
    public boolean deleteOthers(long id) {
        // If no ad has this id, every ad is deleted.
        final int rows = database.delete("native_ad",
                "_id != ?", new String[] {
                    String.valueOf(id),
                });
        return rows > 0;
    }

    /**
     * Deletes the item from the ad media table with the matching ID.
     *
     * @param id The unique identifier of the native ad media.
     * @return True if update was successful, otherwise false.
     */
    public boolean deleteMediaById(long id) {
        int rows = database.delete("native_ad_media",
                "_id = ?", new String[] {
                    String.valueOf(id)
                });
        return rows > 0;
    }

    /**
     * Deletes all ads associated with a given ad network type.
     *
     * @param type The unique ad network type.
     * @return The total number of removed rows, zero otherwise.
     */
    public int deleteByNetworkType(AdNetworkType type) {
        // Returns the number of deleted ads. Their media rows stay until deleteOrphanMedia runs.
        return database.delete("native_ad",
                "adnetwork_type = ?", new String[] { type.getType() });
    }

    /**
     * Updates the impression count of a native ad.
     *
     * @param id    The unique identifier of the native ad.
     * @param count The count to update the target record.
     * @return True if update was successful, otherwise false.
     */
    public boolean setImpressionCount(long id, int count) {
        final ContentValues values = new ContentValues();
        // Overwrites the stored count; the caller supplies the new total, not an increment.
        values.put("impression_count", count);
        int rows = database.update("native_ad", values, "_id = ?", new String[] {
            String.valueOf(id),
        });
        return rows > 0;
    }

    /**
     * Updates the click count of a native ad.
     *
     * @param id    The unique identifier of the native ad.
     * @param count The count to update the target record.
     * @return True if update was successful, otherwise false.
     */
    public boolean setClickCount(long id, int count) {
        final ContentValues values = new ContentValues();
        values.put("click_count", count);
        int rows = database.update("native_ad", values, "_id = ?", new String[] {
            String.valueOf(id),
        });
        return rows > 0;
    }

    /**
     * Deletes media rows that are no longer associated with any ad.
     */
    public void deleteOrphanMedia() {
        // DELETE FROM native_ad_media WHERE native_ad_id NOT IN
        //    (SELECT _id FROM native_ad)
        StringBuilder query = new StringBuilder()
                .append("DELETE FROM ").append("native_ad_media")
                .append(" WHERE ").append("native_ad_id")
                .append(" NOT IN ( ")
                .append(" SELECT ").append("_id")
                .append(" FROM ").append("native_ad")
                .append(")");
        // Run this after any native_ad delete, since the schema has no foreign key or cascade to
        // remove media rows.
        database.execSQL(query.toString());
    }

}
