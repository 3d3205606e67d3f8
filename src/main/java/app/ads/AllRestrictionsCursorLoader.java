/*
 * Loads a cursor over every stored restriction from BackgroundRestrictionStore, using the
 * application context, and returns it as the background load result.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class AllRestrictionsCursorLoader extends BaseCursorLoader {

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    public AllRestrictionsCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadCursor() {
        return BackgroundRestrictionStore.queryAllRestrictions(getContext().getApplicationContext());
    }
}
