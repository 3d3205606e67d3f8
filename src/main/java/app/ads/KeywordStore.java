/*
 * Static entry points that take the shared KeywordsDatabase session, run one save, age-based
 * delete or full read, and release the session in a finally block. Each method is synchronized on
 * the class, so calls never overlap.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Class for saving and loading keywords.
 */
public class KeywordStore {

    public static synchronized void saveKeywords(Context context, Set<String> keywords) {
        final KeywordsDatabase db = KeywordsDatabase.getInstance(context);
        try {
            db.acquire();
            db.runInTransaction(new KeywordSaveTask(keywords, db));
        } finally {
            DbUtils.releaseSession(db);
        }
    }

    public static synchronized int deleteOlderThan(Context context, long millis) {
        final KeywordsDatabase db = KeywordsDatabase.getInstance(context);
        try {
            db.acquire();
            // millis is an age, not a point in time: with millis 60000 the cutoff is now minus one
            // minute, and rows whose timestamp is older than that are removed.
            return db.deleteOlderThan(System.currentTimeMillis() - millis);
        } finally {
            DbUtils.releaseSession(db);
        }
    }

    public static synchronized List<String> getKeywords(Context context) {
        Cursor c = null;
        final KeywordsDatabase db = KeywordsDatabase.getInstance(context);
        final List<String> slist = new LinkedList<String>();
        try {
            db.acquire();
            c = db.queryAll();
            while (c.moveToNext()) {
                // Index 2 is the keyword column in KeywordColumns.projection.
                slist.add(c.getString(2));
            }
        } finally {
            DbUtils.closeCursor(c);
            DbUtils.releaseSession(db);
        }
        return slist;
    }

}
