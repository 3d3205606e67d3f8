/*
 * Cursor loader that returns the media rows for the id given at construction, under a database
 * session released in finally.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class RowLoader extends BaseCursorLoader
{
    /**
     * Passed to queryMedia, which DbOps.pruneStale calls with an ad id.
     */
    private long rowId;
    
    public RowLoader(final Context context, final long rowId) {
        super(context);
        this.rowId = rowId;
    }
    
    @Override
    public Cursor loadCursor() {
        final NativeAdDatabase nativeAdDatabase = NativeAdDatabase.getInstance(this.getContext());
        try {
            nativeAdDatabase.acquire();
            return nativeAdDatabase.queryMedia(this.rowId);
        }
        finally {
            DbUtils.releaseSession(nativeAdDatabase);
        }
    }
}
