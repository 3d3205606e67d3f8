/*
 * Maps house ads to rows of the default_ad table, with the database supplied by AdDatabaseHelper.
 * bindValues writes an ad's label, link, image URL, JPEG bytes, timestamp and id in column order,
 * and readRow rebuilds an ad from those columns. getWhereClause picks rows by image URL.
 */
package app.ads;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * Just a wrapper around the Ad table.
 *
 */
class DefaultAdTable extends TableDao<HouseAdNetwork> {

    /**
     * Column order matters: bindValues binds parameters 1 to 6 and readRow reads indexes 0 to 5 in
     * this order. No autoincrement key comes before them, so index 0 is key.
     */
    private static final ColumnDef[] COLUMNS = {
            new ColumnDef("key", "TEXT"),
            new ColumnDef("link_url", "TEXT"),
            new ColumnDef("image_url", "TEXT"),
            new ColumnDef("image_data", "BLOB"),
            new ColumnDef("timestamp", "INTEGER"),
            new ColumnDef("id", "TEXT")
    };

    @Override
    protected String getTableName() {
        return "default_ad";
    }

    @Override
    protected ColumnDef[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected SQLiteOpenHelper getHelper() {
        return AdDatabaseHelper.getHelper();
    }

    @Override
    protected String getWhereClause(HouseAdNetwork ad) {
        // quotes are doubled so the url cannot end the SQL string literal
        final String imageUrl = String.valueOf(ad.getCallback().getUrl());
        // For the URL a'b the clause is image_url = 'a''b'. A null URL becomes the text null
        // through String.valueOf.
        return "image_url = '" + imageUrl.replace("'", "''") + "'";
    }

    @Override
    protected void bindValues(HouseAdNetwork ad, SQLiteStatement stmt) {
        int i = 0;
        stmt.bindString(1 + i++, ad.getLabel());
        stmt.bindString(1 + i++, ad.getLinkUrl());
        stmt.bindString(1 + i++, ad.getCallback().getUrl());
        // When toJpegBytes returns null, the image_data parameter is bound to NULL instead of a
        // blob.
        final byte[] imageData = ad.getCallback().toJpegBytes();
        if (imageData != null) {
            // The blob is bound at parameter 4, after the three text fields.
            stmt.bindBlob(1 + i++, imageData);
        } else {
            stmt.bindNull(1 + i++);
        }
        stmt.bindLong(1 + i++, ad.getTimestamp());
        stmt.bindString(1 + i++, ad.getId());
    }

    @Override
    protected HouseAdNetwork readRow(Cursor cursor) {
        int i = 0;
        final String label = cursor.getString(i++);
        final String link = cursor.getString(i++);
        final String imageUrl = cursor.getString(i++);
        // Image data is read from column 3, and may be null.
        final byte[] blob = cursor.getBlob(i++);
        final long timestamp = cursor.getLong(i++);
        final String id = cursor.getString(i++);
        final ImageRequest callback = new ImageRequest(imageUrl, blob);
        HouseAdNetwork adInfo = new HouseAdNetwork(link, callback);
        adInfo.setLabel(label);
        // The network name is not stored, so every row read back is labelled default.
        adInfo.setNetworkName("default");
        adInfo.setTimestamp(timestamp);
        adInfo.setId(id);
        return adInfo;
    }
}
