/*
 * Static entry points for the brand and message store. Each call takes the BrandDatabase
 * singleton, opens it, does its work and releases it in a finally block, so every open is matched
 * by a release even when a query throws. The two save methods first split their input by checking
 * which rows already exist. They then write updates and inserts in separate transactions, built
 * from the task classes and passed to runInTransaction. Brand deletion and the status change then
 * post a numeric code through RequestService2.
 */
package app.ads;

import android.database.Cursor;

import com.galvidex.sideline.app.TFApplication;

import java.util.ArrayList;
import java.util.List;

public class BrandStore {

    /** Inserts unknown brands, updates known ones, and returns the brand whose
        name matches {@code nameToLocate}, or null if none does. */
    public static ThreadRecord saveBrands(List<ThreadRecord> brands, String nameToLocate) {
        BrandDatabase database = BrandDatabase.getInstance();
        ArrayList<ThreadRecord> toInsert = new ArrayList<>();
        ArrayList<ThreadRecord> toUpdate = new ArrayList<>();
        ThreadRecord located = null;

        // One cursor variable is reused across the loop. Each pass closes the previous cursor
        // before the next lookup, and the finally block closes the last one, so at most one lookup
        // cursor is open at a time.
        Cursor scan = null;
        try {
            database.open();
            for (ThreadRecord brand : brands) {
                DbUtils2.closeQuietly(scan);
                scan = database.findBrand(brand.getBackendId());
                // A null cursor, or one with no first row, means the backend id is not stored yet.
                // Every lookup happens before any write, so two input brands that share a new
                // backend id both land in toInsert.
                if (scan == null || !scan.moveToFirst()) {
                    toInsert.add(brand);
                } else {
                    toUpdate.add(brand);
                }
                // This check runs for every brand and overwrites located each time. With several
                // name matches, the last one in the list is returned, and a null nameToLocate
                // never matches anything.
                if (nameToLocate != null && nameToLocate.equals(brand.getName())) {
                    located = brand;
                }
            }
        } finally {
            DbUtils2.closeQuietly(scan);
            DbUtils2.release(database);
        }

        // Updates are committed before inserts, each in its own open, transaction and release
        // cycle. Unlike saveMessages, both cycles run even when their list is empty.
        try {
            database.open();
            database.runInTransaction(new BrandUpdateTask(toUpdate, database));
        } finally {
            DbUtils2.release(database);
        }

        try {
            database.open();
            database.runInTransaction(new BrandInsertTask(toInsert, database));
        } finally {
            DbUtils2.release(database);
        }

        return located;
    }

    /** Upsert conversation items for their threads. */
    public static void saveMessages(List<ConversationItem> conversationItems) {
        BrandDatabase database = BrandDatabase.getInstance();
        ArrayList<ConversationItem> toInsert = new ArrayList<>();
        ArrayList<ConversationItem> toUpdate = new ArrayList<>();

        try {
            database.open();
            for (ConversationItem item : conversationItems) {
                Cursor scan = null;
                try {
                    // Existence is decided by thread id plus state, not by the item's own id. Any
                    // stored message with the same thread id and state therefore turns the item
                    // into an update.
                    scan = database.findMessage(item.getThreadId(), item.getState());
                    if (scan == null || !scan.moveToFirst()) {
                        toInsert.add(item);
                    } else {
                        toUpdate.add(item);
                    }
                } finally {
                    DbUtils2.closeQuietly(scan);
                }
            }
        } finally {
            DbUtils2.release(database);
        }

        // An empty list skips the open and the transaction entirely. Updates still run before
        // inserts.
        if (!toUpdate.isEmpty()) {
            try {
                database.open();
                database.runInTransaction(new MessageUpdateTask(toUpdate, database));
            } finally {
                DbUtils2.release(database);
            }
        }

        if (!toInsert.isEmpty()) {
            try {
                database.open();
                database.runInTransaction(new MessageInsertTask(toInsert, database));
            } finally {
                DbUtils2.release(database);
            }
        }
    }

    public static void deleteBrand(String backendId) {
        BrandDatabase db = BrandDatabase.getInstance();
        try {
            db.open();
            db.deleteBrand(backendId);
            // Code 3008 is posted only after deleteBrand returns, while the database is still
            // open. If the delete throws, nothing is sent, but the release still runs.
            RequestService2.getInstance().sendWhat(3008);
        } finally {
            DbUtils2.release(db);
        }
    }

    public static void deleteMessage(String messageId) {
        BrandDatabase db = BrandDatabase.getInstance();
        try {
            db.open();
            db.deleteMessage(messageId);
        } finally {
            DbUtils2.release(db);
        }
    }

    public static void deleteConversationItem(int conversationItemId) {
        BrandDatabase db = BrandDatabase.getInstance();
        try {
            db.open();
            db.deleteConversationItem(conversationItemId);
        } finally {
            DbUtils2.release(db);
        }
    }

    /** Initializes the database singleton with the application context. */
    public static void initDatabase() {
        BrandDatabase.initialize(TFApplication.getInstance2().getApplicationContext());
    }

    public static ThreadRecord getBrand(String backendId) {
        BrandDatabase db = BrandDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.queryBrand(backendId);
            ThreadRecord result;
            // Only the first row is read. Columns 0 to 6 go to the ThreadRecord constructor by
            // position, so the query's column order must match the constructor's parameter order.
            // If no row matches, the method returns null.
            if (cursor.moveToFirst()) {
                result = new ThreadRecord(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getLong(5),
                    cursor.getInt(6)
                );
            } else {
                result = null;
            }
            return result;
        } finally {
            // The finally block runs after the return value has been computed. The cursor is
            // closed first, then the database is released.
            DbUtils2.closeQuietly(cursor);
            DbUtils2.release(db);
        }
    }

    public static void setBrandStatus(String brandId) {
        BrandDatabase db = BrandDatabase.getInstance();
        try {
            db.open();
            // Writes the fixed status value 2 for this brand, then posts code 3007, the same way
            // deleteBrand posts 3008.
            db.setBrandStatus(brandId, 2);
            RequestService2.getInstance().sendWhat(3007);
        } finally {
            DbUtils2.release(db);
        }
    }

    public static int getUnreadCount() {
        BrandDatabase db = BrandDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.countUnread();
            int count = 0;
            // The count is the first column of the first row. An empty result leaves it at 0.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            DbUtils2.closeQuietly(cursor);
            DbUtils2.release(db);
        }
    }

    public static void updateBrandField(String fieldName, String value) {
        BrandDatabase db = BrandDatabase.getInstance();
        try {
            db.open();
            // The field name and value go unchanged into a BrandFieldUpdateTask, which runs as one
            // transaction body.
            db.runInTransaction(new BrandFieldUpdateTask(db, fieldName, value));
        } finally {
            DbUtils2.closeQuietly((Cursor) null);
            DbUtils2.release(db);
        }
    }
}
