/*
 * Transaction body that maps every group's name to its id across all groups.
 */
package app.ads;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

final class NameIdMapQuery implements ManagedDatabase.TransactionBody {
    @Override
    public Object execute() {
        return queryNameIdMap();
    }

    public Map<String, Long> queryNameIdMap() {
        Map<String, Long> groupIdMap = new HashMap<>();
        Cursor groupsCursor = null;
        MessagingDatabase database = MessagingDatabase.getInstance();
        try {
            groupsCursor = database.getAllGroups();

            while (groupsCursor.moveToNext()) {
                // Column 1 is the key and column 0 the value. If two groups share a name, the
                // later row overwrites the earlier one.
                groupIdMap.put(groupsCursor.getString(1), groupsCursor.getLong(0));
            }
            return groupIdMap;

        } finally {
            DbUtils2.closeQuietly(groupsCursor);
        }
    }
}
