/*
 * Cursor loader that returns the latest ad row from NativeAdDatabase under an acquired session.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class AllRowsLoader extends BaseCursorLoader
{
    public AllRowsLoader(final Context context) {
        super(context);
    }
    
    @Override
    public Cursor loadCursor() {
        final NativeAdDatabase nativeAdDatabase = NativeAdDatabase.getInstance(this.getContext());
        try {
            nativeAdDatabase.acquire();
            return nativeAdDatabase.getLatestAd();
        }
        finally {
            // Runs after getLatestAd has returned or thrown, so the session is released on both
            // paths.
            DbUtils.releaseSession(nativeAdDatabase);
        }
    }
}
