/*
 * Loads a cursor over the stored entries for one restriction id, fixed at construction, by
 * querying BackgroundRestrictionStore with the application context when the load runs in the
 * background.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;

public class RestrictionCursorLoader extends BaseCursorLoader {
    private int restrictionId;

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    public RestrictionCursorLoader(Context context, int restrictionId) {
        super(context);
        this.restrictionId = restrictionId;

    }

    @Override
    public Cursor loadCursor() {
        return BackgroundRestrictionStore.queryRestrictions(this.restrictionId, getContext().getApplicationContext());
    }
}
