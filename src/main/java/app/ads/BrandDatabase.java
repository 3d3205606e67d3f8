package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The brands (bsm_brand) and their messages (bsm_message) of BsmDatabaseHelper. A message is
 * stored with status 1 (unread) and set to another status when its brand is read; the triggers
 * keep bsm_brand.unread_count in step.
 */
public class BrandDatabase extends ManagedDatabase<BrandDatabase> {
    private static BrandDatabase instance;

    private BrandDatabase(Context context) {
        super("bsm_db", new BsmDatabaseHelper(context));
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new BrandDatabase(context);
        }
    }

    public static BrandDatabase getInstance() {
        return instance;
    }

    Cursor findBrand(String backendId) {
        return db.query("bsm_brand", new String[] {"_id"}, "backend_id = ?", new String[] {backendId},
                null, null, null);
    }

    Cursor queryBrand(String backendId) {
        return db.query("bsm_brand", new String[] {"_id", "backend_id", "name", "picture_url", "picture_path",
                "time_stamp", "unread_count"}, "backend_id = ?", new String[] {backendId}, null, null, null);
    }

    long insertBrand(String backendId, String name, String pictureUrl, long timeStamp) {
        return db.insert("bsm_brand", null, brandValues(backendId, name, pictureUrl, timeStamp));
    }

    boolean updateBrand(String backendId, String name, String pictureUrl, long timeStamp) {
        return db.update("bsm_brand", brandValues(backendId, name, pictureUrl, timeStamp), "backend_id = ?",
                new String[] {backendId}) > 0;
    }

    private ContentValues brandValues(String backendId, String name, String pictureUrl, long timeStamp) {
        ContentValues values = new ContentValues();
        values.put("backend_id", backendId);
        values.put("name", name);
        values.put("picture_url", pictureUrl);
        values.put("time_stamp", timeStamp);
        return values;
    }

    /**
     * Renames the brand with this backend id.
     */
    boolean updateBrandField(String backendId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return db.update("bsm_brand", values, "backend_id = ?", new String[] {backendId}) > 0;
    }

    void deleteBrand(String backendId) {
        db.delete("bsm_message", "thread_id = ?", new String[] {backendId});
        db.delete("bsm_brand", "backend_id = ?", new String[] {backendId});
    }

    /**
     * A message with media is stored as two rows of the same backend id, type 0 for the media and
     * type 1 for the text.
     */
    Cursor findMessage(String backendId, int type) {
        return db.query("bsm_message", new String[] {"_id"}, "backend_id = ? AND type = ?",
                new String[] {backendId, String.valueOf(type)}, null, null, null);
    }

    long insertMessage(String backendId, String threadId, String inboxPreview, String message, String mediaUrl,
            String mediaClickUrl, long timeStamp, int type) {
        ContentValues values = messageValues(backendId, threadId, inboxPreview, message, mediaUrl, mediaClickUrl,
                timeStamp, type);
        values.put("status", 1);
        return db.insert("bsm_message", null, values);
    }

    boolean updateMessage(String backendId, String threadId, String inboxPreview, String message, String mediaUrl,
            String mediaClickUrl, long timeStamp, int type) {
        return db.update("bsm_message", messageValues(backendId, threadId, inboxPreview, message, mediaUrl,
                mediaClickUrl, timeStamp, type), "backend_id = ? AND type = ?",
                new String[] {backendId, String.valueOf(type)}) > 0;
    }

    private ContentValues messageValues(String backendId, String threadId, String inboxPreview, String message,
            String mediaUrl, String mediaClickUrl, long timeStamp, int type) {
        ContentValues values = new ContentValues();
        values.put("backend_id", backendId);
        values.put("thread_id", threadId);
        values.put("inbox_preview_text", inboxPreview);
        values.put("message", message);
        values.put("media_url", mediaUrl);
        values.put("media_click_url", mediaClickUrl);
        values.put("time_stamp", timeStamp);
        values.put("type", type);
        return values;
    }

    void deleteMessage(String backendId) {
        db.delete("bsm_message", "backend_id = ?", new String[] {backendId});
    }

    void deleteConversationItem(int id) {
        db.delete("bsm_message", "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Sets the status of every message of the brand.
     */
    void setBrandStatus(String brandId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("bsm_message", values, "thread_id = ?", new String[] {brandId});
    }

    /**
     * The messages of one brand thread, oldest first. The cursor keeps its own reference on the
     * database, so it stays usable after the caller's release.
     */
    public Cursor queryMessages(String threadId) {
        return new ReleasingCursor(this, db.query("bsm_message", null, "thread_id = ?", new String[] {threadId},
                null, null, "time_stamp"));
    }

    /**
     * The brand threads as rows of the inbox view, newest first: 1 name, 2 picture, 5 backend id,
     * 10 unread count, 11 thread type 2 (a brand), 12 the latest preview, 17 the time.
     */
    public Cursor queryInboxThreads() {
        return new ReleasingCursor(this, db.rawQuery("SELECT _id, name, picture_url, 0, NULL, backend_id, 0, -1, NULL, 0,"
                + " unread_count, 2, (SELECT inbox_preview_text FROM bsm_message WHERE thread_id = bsm_brand.backend_id"
                + " ORDER BY time_stamp DESC LIMIT 1), NULL, NULL, NULL, NULL, time_stamp FROM bsm_brand ORDER BY time_stamp DESC", null));
    }

    Cursor countUnread() {
        return db.rawQuery("SELECT COUNT(*) FROM bsm_message WHERE status = ?", new String[] {"1"});
    }
}
