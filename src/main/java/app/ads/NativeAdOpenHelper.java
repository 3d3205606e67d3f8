/*
 * Creates and migrates the native_ad database, which holds one native_ad row per stored ad and
 * native_ad_media rows linked to an ad by native_ad_id. A fresh install runs onCreate and gets the
 * full version 5 schema at once. An existing file at a lower version runs onUpgrade instead, which
 * adds the columns of each later version with ALTER TABLE. The CREATE TABLE statement and the
 * migration steps must therefore describe the same columns, so a new column needs both an entry in
 * createTables and a new migration step with a version bump.
 */
package app.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Used to manage creation and update of the Native Ad database.
 */
public class NativeAdOpenHelper extends SQLiteOpenHelper {

    /**
     * Creates a new instance.
     *
     * @param context The application context.
     */
    public NativeAdOpenHelper(Context context) {
        // Raising this number is what triggers onUpgrade for existing files, and the new value
        // must match the last migration step.
        super(context, "native_ad", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * The checks fall through in order, each one bumping oldVersion. Upgrading from version 2
     * therefore runs addExtraContent, addLatencyStats and addLatencies, while from version 4 only
     * addLatencies runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each schema migration in turn.
        if (oldVersion == 1) {
            addImpressionAndClickCounts(db);
            ++oldVersion;
        }
        if (oldVersion == 2) {
            addExtraContent(db);
            ++oldVersion;
        }
        if (oldVersion == 3) {
            addLatencyStats(db);
            ++oldVersion;
        }
        if (oldVersion == 4) {
            addLatencies(db);
            ++oldVersion;
        }
    }

    /**
     * The empty body keeps a newer file openable by this code, instead of the SQLiteOpenHelper
     * default, which throws on downgrade; the schema is left as found.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Intentionally empty.
    }

    private void createTables(SQLiteDatabase db) {
        final StringBuilder nativeAdQuery = new StringBuilder();
        nativeAdQuery.append("CREATE TABLE IF NOT EXISTS ").append("native_ad")
                .append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(", ").append("timestamp").append(" INTEGER")
                .append(", ").append("visible").append(" INTEGER DEFAULT 0")
                .append(", ").append("icon").append(" TEXT")
                .append(", ").append("name").append(" TEXT")
                .append(", ").append("description").append(" TEXT")
                .append(", ").append("sponsor_label").append(" TEXT")
                .append(", ").append("button_label").append(" TEXT")
                .append(", ").append("click_url").append(" TEXT")
                .append(", ").append("impression_urls").append(" TEXT")
                .append(", ").append("unique_impression_urls").append(" TEXT")
                .append(", ").append("click_tracking_urls").append(" TEXT")
                .append(", ").append("media_page_title").append(" TEXT")
                .append(", ").append("media_page_icon").append(" TEXT")
                .append(", ").append("adnetwork_type").append(" TEXT")
                .append(", ").append("pinger_ad_id").append(" TEXT")
                .append(", ").append("min_display_time").append(" INTEGER")
                .append(", ").append("impression_count").append(" INTEGER DEFAULT 0")
                .append(", ").append("click_count").append(" INTEGER DEFAULT 0")
                .append(", ").append("extra_content").append(" TEXT")
                .append(", ").append("wf_failed_num").append(" INTEGER DEFAULT 0")
                .append(", ").append("wf_latency").append(" INTEGER DEFAULT 0")
                .append(", ").append("latencies").append(" TEXT")
                .append(")");

        // native_ad_id has no foreign key constraint, so deleting an ad leaves its media rows in
        // place until NativeAdDatabase.deleteOrphanMedia removes them.
        final StringBuilder mediaAdQuery = new StringBuilder();
        mediaAdQuery.append("CREATE TABLE IF NOT EXISTS ").append("native_ad_media")
                .append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(", ").append("native_ad_id").append(" INTEGER")
                .append(", ").append("timestamp").append(" INTEGER")
                .append(", ").append("message").append(" TEXT")
                .append(", ").append("media_url").append(" TEXT")
                .append(", ").append("click_url").append(" TEXT")
                .append(", ").append("click_tracking_urls").append(" TEXT")
                .append(")");

        // Execute queries.
        db.execSQL(nativeAdQuery.toString());
        // Both statements use IF NOT EXISTS, so running them against a file that already has
        // either table does not fail.
        db.execSQL(mediaAdQuery.toString());
    }

    /**
     * Migration from version 1. DEFAULT 0 makes existing rows read a count of zero rather than
     * null.
     */
    private void addImpressionAndClickCounts(SQLiteDatabase db) {
        StringBuilder impressionQuery = new StringBuilder();
        StringBuilder clicksQuery = new StringBuilder();
        impressionQuery.append("ALTER TABLE ").append("native_ad")
                .append(" ADD ").append("impression_count")
                .append(" INTEGER DEFAULT 0");
        clicksQuery.append("ALTER TABLE ").append("native_ad")
                .append(" ADD ").append("click_count")
                .append(" INTEGER DEFAULT 0");
        db.execSQL(impressionQuery.toString());
        db.execSQL(clicksQuery.toString());
    }

    /**
     * Migration from version 2, after which existing rows read null in extra_content.
     */
    private void addExtraContent(SQLiteDatabase db) {
        StringBuilder extraContentQuery = new StringBuilder();
        extraContentQuery.append("ALTER TABLE ").append("native_ad")
                .append(" ADD ").append("extra_content")
                .append(" TEXT");
        db.execSQL(extraContentQuery.toString());
    }

    /**
     * Migration from version 3. Both columns default to 0 for existing rows.
     */
    private void addLatencyStats(SQLiteDatabase db) {
        StringBuilder wfFailedQuery = new StringBuilder();
        StringBuilder wfLatencyQuery = new StringBuilder();
        wfFailedQuery.append("ALTER TABLE ").append("native_ad")
                .append(" ADD ").append("wf_failed_num")
                .append(" INTEGER DEFAULT 0");
        wfLatencyQuery.append("ALTER TABLE ").append("native_ad")
                .append(" ADD ").append("wf_latency")
                .append(" INTEGER DEFAULT 0");
        db.execSQL(wfFailedQuery.toString());
        db.execSQL(wfLatencyQuery.toString());
    }

    /**
     * Migration from version 4, the last step. Existing rows read null here, while every new
     * insert writes either a JSON string or an empty string.
     */
    private void addLatencies(SQLiteDatabase db) {
        StringBuilder latencies = new StringBuilder();
        latencies.append("ALTER TABLE ").append("native_ad")
                .append(" ADD ").append("latencies")
                .append(" TEXT");
        db.execSQL(latencies.toString());
    }

}
