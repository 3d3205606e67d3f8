/*
 * Keeps a history of cached ads in a SQLite table named adlib through a single, lazily created
 * manager. Its inner AdHistoryTable defines the columns and converts each CachedAd to and from a
 * row. reset drops the table and clears the singleton, so the next getInstance builds a new
 * manager and table.
 */
package app.ads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class AdHistoryManager extends SqlRepository<CachedAd> {
    private static AdHistoryManager instance;

    private AdHistoryTable table;

    public static AdHistoryManager getInstance() {
        if (instance == null) {
            instance = new AdHistoryManager();
        }
        return instance;
    }

    private AdHistoryManager() {
        table = new AdHistoryTable();
    }

    @Override
    public TableDao<CachedAd> getTable() {
        return table;
    }

    /**
     * Drops the table first, then forgets the singleton so later getInstance calls start over. The
     * cast requires getDao to hand back this manager's AdHistoryTable.
     */
    public void reset() {
        ((AdHistoryTable) getDao()).dropTable();
        instance = null;
    }

    class AdHistoryTable extends TableDao<CachedAd> {
        private ColumnDef[] columns;

        private AdHistoryTable() {
        }

        @Override
        protected String getTableName() {
            return "adlib";
        }

        @Override
        protected ColumnDef[] getColumns() {
            // The column array is built on first use and reused after that.
            if (columns == null) {
                columns = new ColumnDef[]{
                        new ColumnDef("id", "INTEGER", "PRIMARY KEY", "AUTOINCREMENT"),
                        new ColumnDef("screen", "TEXT"),
                        new ColumnDef("adn", "TEXT"),
                        new ColumnDef("timestamp", "INTEGER")
                };
            }
            return columns;
        }

        @Override
        protected SQLiteOpenHelper getHelper() {
            return AdDatabaseHelper.getHelper();
        }

        @Override
        protected String getWhereClause(CachedAd entity) {
            return "";
        }

        @Override
        public void bindValues(CachedAd entity, SQLiteStatement stmt) {
            int i = 0;
            stmt.bindString(1 + i++, entity.getUrl());
            stmt.bindString(1 + i++, entity.getName());
            stmt.bindLong(1 + i++, entity.getTimestamp());
        }

        @Override
        public CachedAd readRow(Cursor c) {
            // column 0 holds the autoincrement id
            int i = 1;
            String url = c.getString(i++);
            String name = c.getString(i++);
            long timestamp = c.getLong(i++);
            return new CachedAd(url, name, timestamp);
        }

        public void dropTable() {
            SQLiteDatabase writableDatabase = getHelper().getWritableDatabase();
            writableDatabase.execSQL("DROP TABLE adlib");
        }
    }
}
