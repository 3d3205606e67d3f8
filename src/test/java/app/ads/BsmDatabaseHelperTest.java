/*
 * Checks on a real SQLite database, opened through the helper, that inserting a message raises its
 * brand's unread count through triggers alone.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BsmDatabaseHelperTest {

    @Test
    public void triggersKeepTheBrandUnreadCountInStepWithItsMessages() {
        SQLiteDatabase db = new BsmDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues brand = new ContentValues();
        brand.put("backend_id", "b1");
        brand.put("unread_count", 0);
        db.insert("bsm_brand", null, brand);
        ContentValues message = new ContentValues();
        message.put("backend_id", "m1");
        // thread_id matches the brand's backend_id, which links the message to that brand.
        message.put("thread_id", "b1");
        message.put("status", 1);
        db.insert("bsm_message", null, message);
        // The test never updates bsm_brand, so the rise from 0 to 1 can only come from a trigger.
        // The assertion treats status 1 as unread.
        assertEquals(1, unreadCount(db));
    }

    private static int unreadCount(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT unread_count FROM bsm_brand WHERE backend_id = ?", new String[] {"b1"})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
