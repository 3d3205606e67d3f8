/*
 * Inserts each keyword of a set through KeywordsDatabase.insertKeyword, run by KeywordStore inside
 * one transaction.
 */
package app.ads;

import java.util.Iterator;
import java.util.Set;

/**
 * Saves all keywords to the keywords database.
 */
final class KeywordSaveTask implements DatabaseSession.Transaction {
    final Set keywords;
    final KeywordsDatabase database;

    KeywordSaveTask(Set keywords, KeywordsDatabase database) {
        super();
        this.keywords = keywords;
        this.database = database;
    }

    @Override
    public Object call() {
        return saveAll();
    }

    /**
     * Always returns true, since the result of each keyword's insert is ignored; any element that
     * is not a String throws ClassCastException.
     */
    public Boolean saveAll() {
        Iterator iterator = keywords.iterator();
        while (iterator.hasNext()) {
            database.insertKeyword((String) iterator.next());
        }
        return true;
    }

}
