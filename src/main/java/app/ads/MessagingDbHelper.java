/*
 * Creates, opens and upgrades the app's SQLite messaging database through the SQLiteOpenHelper
 * callbacks. A new database gets its tables, then indexes, then triggers, then views, each built
 * as SQL text from column enums and from helpers in DbUtils2 and DatabaseProjections. An upgrade
 * from version 1 or 2 saves the old messages, drops the old tables, rebuilds the schema, moves one
 * settings flag into the user profile and hands the saved messages to a background service in
 * batches. An upgrade from version 3 only adds a trigger. The database file name is fixed once, in
 * the static initializer, before any instance is built.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.ads.DbColumns.ContactAddressColumns;
import app.ads.DbColumns.ConversationItemColumns;
import app.ads.DbColumns.ErrorReportColumns;
import app.ads.DbColumns.GroupMemberColumns;
import app.ads.DbColumns.GroupColumns;
import app.ads.DbColumns.PurchaseColumns;
import app.ads.DbColumns.ThreadColumns;
import app.ads.DbColumns.TileColumns;
import app.ads.DbColumns.UserInfoColumns;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.messages.PingerCommunicationsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no instance state of its own: every helper takes the SQLiteDatabase passed to a framework
 * callback, and the framework wraps onCreate and onUpgrade in a transaction around these steps.
 */
public class MessagingDbHelper extends SQLiteOpenHelper {

    /**
     * Byte table that decodeString reads to build the database name. The static block that uses it
     * sits below this field, and Java runs static initializers in textual order, so the table is
     * already set when it is read.
     */
    private static final byte[] nameBytes = {29, -31, 22, -117, -17, 17, -6, -16, 10, -15, -2};
    /**
     * Assigned once in the static initializer and passed to the parent constructor as the database
     * file name.
     */
    public static final String DATABASE_NAME;
    private static int key = 222;

    /**
     * Schema version 4 goes to the parent, so the framework calls onCreate for a new file and
     * onUpgrade for a file stored at a lower version.
     */
    public MessagingDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 4);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        FileLogger.getInstance().info("Db version = " + database.getVersion());
        super.onOpen(database);
        if (!database.isReadOnly()) {
            // Enable foreign key constraints
            database.execSQL("PRAGMA foreign_keys = ON");
        }
    }

    /**
     * Builds the whole schema for a brand-new database file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Tables must exist before the indexes, triggers and views that name them, so the steps run in
     * this order. Both onCreate and the version 1/2 rebuild use this method, so a rebuilt schema
     * already has both triggers and needs no separate version 3 step.
     */
    private void createTables(SQLiteDatabase db) {
        createBaseTables(db);
        createIndexes(db);
        createTriggers(db);
        createViews(db);
    }

    /**
     * Dispatches on the old version only, and each case does the whole jump to version 4. Case 2
     * breaks before case 3, so nothing falls through. For example, 2 to 4 with no groups table
     * rebuilds everything, while 3 to 4 only adds the contact address trigger. Any other old
     * version matches no case and leaves the file as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FileLogger.getInstance().info("Upgrading db from version = " + oldVersion + " to version = " + newVersion);

        switch (oldVersion) {
            case 1:
            case 2:
                // Rebuild only when the 'groups' table is missing
                if (isGroupsTableMissing(db)) {
                    upgradeFromV1Or2(db);
                }
                break;

            case 3:
                upgradeFromV3(db);
                break;
        }
    }

    /**
     * Looks in sqlite_master for a table named groups. Zero matching rows means the table is
     * missing, so the method returns true. The cursor is closed in finally even if the query
     * throws.
     */
    private boolean isGroupsTableMissing(SQLiteDatabase db) {
        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT * FROM sqlite_master WHERE TYPE = 'table' AND NAME = '").
                append("groups").append("'");

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryBuilder.toString(), null);
            final int count = cursor.getCount();
            return count <= 0;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }

    /**
     * The order of steps is required. queryMessages reads the old conversation_items and
     * media_objects tables, and dropAllTables removes them, so the messages must be saved first.
     * The key import flag is migrated after the rebuild and read from user_info, which is not in
     * the drop list.
     */
    private void upgradeFromV1Or2(SQLiteDatabase db) {
        // Snapshot a list of all the messages we'll need to update.
        List<MessageRecord> messagesToUpdate = queryMessages(db);

        // Migrate database structure.
        dropAllTables(db);
        createTables(db);

        // Migrate the key import flag.
        migrateKeyImportCalls(db);

        // Hand the saved messages to the service in batches of 100.
        if (messagesToUpdate != null && messagesToUpdate.size() > 0) {
            // Each partition goes to the service as a separate request. The size check above means
            // no request starts when the old database held no matching messages.
            final List<List<MessageRecord>> partitions = PhoneUtils.partition(messagesToUpdate, 100);
            for (final List<MessageRecord> partition : partitions) {
                PingerCommunicationsService.startUpdateOldMessages(PingerApplication.getInstance(), partition);
            }
        }
    }

    /**
     * Adds only the contact address trigger. Its IF NOT EXISTS clause makes a repeated run a
     * no-op.
     */
    private void upgradeFromV3(SQLiteDatabase db) {
        createContactAddressTrigger(db);
    }

    /**
     * Takes the registered number from the current profile and looks up that user's row in
     * user_info to get the user name, which is column 1 of the projection. It then opens the old
     * JSON settings for that user, reads the flag with TFProfile.ENABLE_DEBUG as the default
     * argument, writes the flag onto the profile and refreshes the profile service.
     */
    private void migrateKeyImportCalls(SQLiteDatabase db) {
        TFProfile profile = TextFreeService.getInstance().getState();
        final String userId = profile.getRegisteredNumber();
        Cursor cursor = null;

        try {
            // Find user info for active user
            String userName = null;
            // The user id is bound as a ? argument. String.valueOf turns a null number into the
            // text "null" instead of failing.
            cursor = db.query("user_info", DatabaseProjections.UserInfoProjection.COLUMNS,
                    UserInfoColumns.Column.USER_ID.getColumnName() + " = ?", new String[] {String.valueOf(userId)}, null, null, null);
            // When no user_info row matches, userName stays null and the settings are still
            // opened, with a null name.
            if (cursor.moveToFirst()) {
                userName = cursor.getString(1);
            }

            // Migrate key import calls flag to profile store
            JsonSettings settings = new JsonSettings(userId, userName);
            boolean newValue = settings.getBoolean("key_import_calls_texts", TFProfile.ENABLE_DEBUG);
            profile.setKeyImportCallsTexts(newValue);

            TextFreeService.getInstance().refresh();
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }

    private boolean hasUserPathColumn(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("PRAGMA table_info(").append("media_objects").append(")");
            cursor = db.rawQuery(queryBuilder.toString(), null);

            while (cursor.moveToNext()) {
                final String columnName = cursor.getString(1);
                if ("user_path".equals(columnName)) {
                    return true;
                }
            }

            return false;
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }

    /**
     * Builds one MessageRecord for each old conversation_items row whose method is at most 4,
     * joined to its media_objects row when one exists. Result columns 0 and 1 are computed in this
     * query, and the shared media projection starts at index 2. The numbered getters below depend
     * on this layout.
     */
    private List<MessageRecord> queryMessages(SQLiteDatabase db) {
        List<MessageRecord> messages = new ArrayList<MessageRecord>();

        // Older files may lack media_objects.user_path. Both the projection and the local-file
        // fallback below depend on this check.
        boolean hasUserPath = hasUserPathColumn(db);

        final StringBuilder queryBuilder = new StringBuilder();
        // The first CASE uses the direction placeholder, bound to "1": a match takes sender_id as
        // the address, anything else takes recipient_name. The second uses the method placeholder,
        // bound to "4": a match takes the item's own url, anything else takes the media row's url.
        queryBuilder.append("SELECT ")
                // Address
                .append("(CASE WHEN ").append("conversation_items.direction")
                .append(" = ? THEN ").append("conversation_items.sender_id")
                .append(" ELSE ").append("conversation_items.recipient_name")
                .append(" END) AS ").append("address").append(", ")
                // URL
                .append("(CASE WHEN ").append("conversation_items.method")
                .append(" = ? THEN ").append("conversation_items.url")
                .append(" ELSE ").append("media_objects.url")
                .append(" END) AS ").append("url").append(", ");

        // Dropping the last projection column leaves index 15 empty. That index is read only when
        // hasUserPath is true, so the shorter query is never asked for it.
        if (!hasUserPath) {
            // Without the 'user_path' column, leave out the last projected column.
            queryBuilder.append(
                    TextUtils.join(
                            ", ",
                            Arrays.copyOfRange(DatabaseProjections.ConversationItemMediaProjection.COLUMNS,
                                    0,
                                    DatabaseProjections.ConversationItemMediaProjection.COLUMNS.length - 1)));
        } else {
            queryBuilder.append(TextUtils.join(", ", DatabaseProjections.ConversationItemMediaProjection.COLUMNS));
        }

        // The join key joins external_id and method into one string with ||, and a media row
        // matches when its message_id equals that string. LEFT OUTER JOIN keeps items that have no
        // media, with null media columns.
        queryBuilder.append(" FROM ").append("conversation_items")
                .append(" LEFT OUTER JOIN ")
                .append("media_objects").append(" ON ")
                .append("conversation_items.external_id")
                .append(" || ")
                .append("conversation_items.method")
                .append(" = ")
                .append("media_objects").append(".").append("message_id")
                .append(" WHERE ")
                .append("conversation_items.method")
                .append(" <= ?");

        Cursor cursor = null;
        try {
            // The bind values fill the three ? in order: "1" for the direction test, "4" for the
            // method test in the url CASE, and "4" as the upper bound in the WHERE clause.
            cursor = db.rawQuery(queryBuilder.toString(), new String [] {String.valueOf(1), String.valueOf(4), "4"});
            while (cursor.moveToNext()) {
                // Indexes from 2 onward are positions in the media projection, so reordering that
                // projection shifts every getter below.
                int direction = cursor.getInt(4);
                String text = cursor.getString(3);
                int disappearTime = cursor.getInt(13);
                // The stored state is an exponent: a value of 3 in column 9 becomes 2^3 = 8.
                int state = (int) Math.pow(2, cursor.getInt(9));
                String address = cursor.getString(0);
                // The address is tested as an email first, then as a phone number, and anything
                // else gets 3. The same code goes to normalizeAddress and to the record.
                int addressType;
                if (PhoneUtils.isEmail(address)) {
                    addressType = 1;
                } else if (PhoneUtils.isPhoneNumber(address)) {
                    addressType = 2;
                } else {
                    addressType = 3;
                }

                final String mediaUrl;
                if (TextUtils.isEmpty(cursor.getString(1)) && hasUserPath) {
                    // Fall back to the local user path.
                    if (TextUtils.isEmpty(cursor.getString(15))) {
                        mediaUrl = null;
                    } else {
                        mediaUrl = "file://" + cursor.getString(15);
                    }
                } else {
                    mediaUrl = cursor.getString(1);
                }

                final int apiMessageType = cursor.getInt(2);
                // requestingNumberType
                int requestingNumType = (int) (Math.log(apiMessageType) / Math.log(2));
                if (requestingNumType == 0) {
                    requestingNumType = 1;
                } else {
                    requestingNumType += 2;
                }

                // Map the old message type using direction, text and column 13
                int messageType = cursor.getInt(8);
                // Only old types 1 and 4 are listed here. Any other type reaches the record
                // unchanged.
                switch (messageType) {
                    // For type 1, direction 1 gives 5. Otherwise, empty text or text containing
                    // GEN gives 4 when the column 13 value is not -1 and 1 when it is -1. Any
                    // other text gives 2.
                    case 1:
                        if (direction == 1) {
                            messageType = 5;
                        } else if (TextUtils.isEmpty(text) || text.contains("GEN")) {
                            if (disappearTime != -1) {
                                messageType = 4;
                            } else {
                                messageType = 1;
                            }
                        } else {
                            messageType = 2;
                        }
                        break;
                    case 4:
                        if (direction == 2) {
                            messageType = 4;
                        }
                        break;
                }

                // The record gets the normalized address, not the raw one. Each byte cast keeps
                // only the low 8 bits of its value.
                final String phoneNum = PhoneUtils.normalizeAddress(address, (byte) addressType);
                final MessageRecord message = new MessageRecord(phoneNum,
                        (byte) requestingNumType,
                        cursor.getString(3),
                        (byte) direction,
                        cursor.getString(5),
                        (byte) state,
                        cursor.getLong(10),
                        cursor.getLong(11),
                        cursor.getInt(12) == 1,
                        (byte) messageType,
                        (byte) addressType);
                message.setCallId(cursor.getString(14));
                message.setMediaUrl(mediaUrl);
                // Column 7 is also stored as a power of two and becomes its exponent plus one: 4
                // gives 2 + 1 = 3. This setter runs after the constructor, which received the
                // remapped type from the switch above.
                message.setMessageType((byte) (Math.log((double) cursor.getInt(7)) / Math.log(2) + 1));

                messages.add(message);
            }
        } finally {
            DbUtils2.closeQuietly(cursor);
        }

        return messages;
    }

    /**
     * Drops only the old table names listed here: user_info, groups and group_members are not
     * among them. IF EXISTS lets the step pass over tables that a given old file never had.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS conversation_items");
        db.execSQL("DROP TABLE IF EXISTS media_objects");
        db.execSQL("DROP TABLE IF EXISTS contact_addresses");
        db.execSQL("DROP TABLE IF EXISTS contact_pictures");
        db.execSQL("DROP TABLE IF EXISTS contact_structured_names");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS error_reports");
        db.execSQL("DROP TABLE IF EXISTS tiles");
        db.execSQL("DROP TABLE IF EXISTS purchases");
    }

    /**
     * The thread table gets a single foreign key from its latest item id to conversation_item with
     * ON DELETE SET NULL, so deleting an item clears the thread's pointer. The address id and
     * thread type columns go in as the last argument. SQLite checks foreign keys when rows change,
     * not at CREATE time, so a table can reference one that is created later in this method.
     */
    private void createBaseTables(SQLiteDatabase db) {
        db.execSQL(DbUtils2.createTableWithSingleReference(
                "thread", ThreadColumns.Column.values(),
                ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName(),
                "conversation_item", ConversationItemColumns.Column.ID.getColumnName(),
                "ON DELETE SET NULL",
                new String[] { ThreadColumns.Column.ADDRESS_ID.getColumnName(), ThreadColumns.Column.THREAD_TYPE.getColumnName()}));

        // contact_address and the other plain tables are created through DbUtils2.createTable,
        // with no foreign keys.
        db.execSQL(DbUtils2.createTable(
                "contact_address",
                ContactAddressColumns.Column.values()));

        // conversation_item references both contact_address and groups. The three arrays are
        // matched by position: the first column points at contact_address's id and the second at
        // the groups id.
        db.execSQL(DbUtils2.createTableWithReferences(
                "conversation_item",
                ConversationItemColumns.Column.values(),
                new String[] { ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getColumnName(),
                        ConversationItemColumns.Column.GROUP_LOCAL_ID.getColumnName() },
                new String[] { "contact_address", "groups" },
                new String[] { ContactAddressColumns.Column.ID.getColumnName(), GroupColumns.Column.ID.getColumnName() },
                null));

        db.execSQL(DbUtils2.createTable(
                "groups",
                GroupColumns.Column.values()));

        // group_members references groups and contact_address the same way, and passes both key
        // columns again as the last argument.
        db.execSQL(DbUtils2.createTableWithReferences(
                "group_members",
                GroupMemberColumns.Column.values(),
                new String[] { GroupMemberColumns.Column.GROUP_ID.getColumnName(), GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getColumnName() },
                new String[] { "groups", "contact_address" },
                new String[] { GroupColumns.Column.ID.getColumnName(), ContactAddressColumns.Column.ID.getColumnName() },
                new String[] { GroupMemberColumns.Column.GROUP_ID.getColumnName(), GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getColumnName() }));

        db.execSQL(DbUtils2.createTable(
                "tiles",
                TileColumns.Column.values()));

        db.execSQL(DbUtils2.createTable(
                "user_info",
                UserInfoColumns.Column.values()));

        db.execSQL(DbUtils2.createTable(
                "purchases",
                PurchaseColumns.Column.values()));

        db.execSQL(DbUtils2.createTable(
                "error_reports",
                ErrorReportColumns.Column.values()));
    }

    /**
     * Indexes the columns that joins and lookups use. A true first argument makes the index
     * unique: server external id, the thread's latest item id, contact address, tile order and
     * error report timestamp each allow one row per value.
     */
    private void createIndexes(SQLiteDatabase db) {

        db.execSQL(DbUtils2.createIndex(false,
                "conversation_item",
                ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getColumnName(),
                null));
        db.execSQL(DbUtils2.createIndex(false,
                "conversation_item",
                ConversationItemColumns.Column.GROUP_LOCAL_ID.getColumnName(),
                null));
        db.execSQL(DbUtils2.createIndex(
                false,
                "conversation_item",
                ConversationItemColumns.Column.TIMESTAMP.getColumnName(),
                null));
        db.execSQL(DbUtils2.createIndex(
                true,
                "conversation_item",
                ConversationItemColumns.Column.SERVER_EXTERNAL_ID.getColumnName(),
                null));
        db.execSQL(DbUtils2.createIndex(
                false,
                "conversation_item",
                ConversationItemColumns.Column.NATIVE_EXTERNAL_ID.getColumnName(),
                null));

        // One composite index over group address and then the active flag. SQLite can use it for
        // lookups by address alone or by both columns.
        db.execSQL(DbUtils2.createIndexForColumns(false,
                "groups",
                Arrays.asList(
                        new String [] {GroupColumns.Column.GROUP_ADDRESS.getColumnName(),
                                GroupColumns.Column.GROUP_ACTIVE.getColumnName()}),
                null));

        db.execSQL(DbUtils2.createIndex(false,
                "group_members",
                GroupMemberColumns.Column.GROUP_ID.getColumnName(),
                null));
        db.execSQL(DbUtils2.createIndex(false,
                "group_members",
                GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getColumnName(),
                null));

        // SQLite allows several NULLs in a unique index, so any number of threads can have no
        // latest item, while a non-null item can be the latest of only one thread.
        db.execSQL(DbUtils2.createIndex(true,
                "thread",
                ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName(),
                null));

        db.execSQL(DbUtils2.createIndex(false,
                "contact_address",
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(),
                null));

        db.execSQL(DbUtils2.createIndex(false,
                "contact_address",
                ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName(),
                null));

        db.execSQL(DbUtils2.createIndex(true,
                "contact_address",
                ContactAddressColumns.Column.ADDRESS.getColumnName(),
                null));

        db.execSQL(DbUtils2.createIndex(true,
                "tiles",
                TileColumns.Column.TILE_ORDER.getColumnName(),
                null));

        db.execSQL(DbUtils2.createIndex(true,
                "error_reports",
                ErrorReportColumns.Column.TIMESTAMP.getColumnName(),
                null));
    }

    /**
     * Both triggers use IF NOT EXISTS, so running this again, or running the version 3 step on top
     * of it, still leaves one copy of each.
     */
    private void createTriggers(SQLiteDatabase db) {
        createLatestItemTrigger(db);
        createContactAddressTrigger(db);
    }

    private void createLatestItemTrigger(SQLiteDatabase db) {
        // When a conversation item's sync state becomes 4, clear it as the
        // latest conversation item of its thread.
        StringBuilder triggerStatement = new StringBuilder();
        // AFTER UPDATE OF fires only when the UPDATE statement names sync_state. An update that
        // touches other columns leaves the thread alone even if sync_state already equals 4.
        triggerStatement.append("CREATE TRIGGER IF NOT EXISTS ");
        triggerStatement.append("delete_latest_conversation_item_id ");
        triggerStatement.append("AFTER UPDATE OF ").append(ConversationItemColumns.Column.SYNC_STATE.getColumnName()).append(" ");
        triggerStatement.append("ON ").append("conversation_item").append(" ");
        triggerStatement.append("WHEN NEW.").append(ConversationItemColumns.Column.SYNC_STATE.getColumnName()).append(" = ");
        triggerStatement.append(4);
        triggerStatement.append(" ");
        triggerStatement.append("BEGIN ")
                .append(" UPDATE ").append("thread").append(" SET ").append(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName()).append(" = NULL")
                .append(" WHERE ").append(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName())
                .append(" = ").append("OLD.").append(ConversationItemColumns.Column.ID.getColumnName()).append("; ")
                .append("END");
        db.execSQL(triggerStatement.toString());
    }

    /**
     * Fires once for each contact_address row being deleted, before the row is removed, and
     * deletes the conversation items whose contact address id matches it. With foreign keys on,
     * this keeps those items from pointing at an address that no longer exists.
     */
    private void createContactAddressTrigger(SQLiteDatabase db) {
        StringBuilder triggerStatement = new StringBuilder();
        triggerStatement.append("CREATE TRIGGER IF NOT EXISTS ");
        triggerStatement.append("delete_contact_address_conversation_item ");
        triggerStatement.append("BEFORE DELETE ON ").append("contact_address").append(" ");
        triggerStatement.append("FOR EACH ROW ");
        triggerStatement.append("BEGIN ")
                .append("DELETE FROM ").append("conversation_item")
                .append(" WHERE ").append(ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getColumnName())
                .append(" = ").append("OLD.").append(ContactAddressColumns.Column.ID.getColumnName()).append("; ")
                .append("END");
        db.execSQL(triggerStatement.toString());
    }

    /**
     * inbox and addressing take extra column lists from DatabaseProjections and add them to each
     * branch of their UNION, so both branches keep the same column count. CREATE VIEW has no IF
     * NOT EXISTS here, so none of the three views may already exist.
     */
    private void createViews(SQLiteDatabase db) {
        createInboxView(db, DatabaseProjections.ConversationSummaryColumns.COLUMNS);
        createAddressingView(db, DatabaseProjections.AddressLabelColumns.COLUMNS);
        createFavoritesView(db);
    }

    /**
     * Lists contacts and groups as one set of addressable rows with matching columns. Contact rows
     * are limited to address type 1 and report zero members. Group rows join through
     * group_members, so a group without members never appears. GROUP BY group id folds the members
     * into one row whose name is the group name or, when that is null, the members' names joined:
     * two unnamed members A and B give "A, B".
     */
    private void createAddressingView(SQLiteDatabase db, String[] additionalColumns) {
        StringBuilder addressingViewStatement = new StringBuilder();
        // The GROUP_CONCAT separator is written in double quotes. SQLite reads it as the string ",
        // " because no column has that name.
        addressingViewStatement.append("CREATE VIEW addressing AS ")
                .append("SELECT ")
                .append(ContactAddressColumns.Column.ID.getAbsoluteColumnName())
                .append(" AS _id, ")                                                                                    // alias for base entity ID
                .append(DatabaseProjections.DisplayNameExpression.EXPRESSION).append(" AS display_name, ")              // display name
                .append(DatabaseProjections.AddressExpression.EXPRESSION).append(" AS address, ")                       // address
                .append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName()).append(", ")            // native contact id
                .append("0 AS group_members_count, ")
                .append(DatabaseProjections.ImageUriExpression.EXPRESSION)                                              // Image path
                .append(" AS image_uri, ")
                .append(TextUtils.join(", ", additionalColumns))                                                        // Additional columns
                // Contacts
                .append(" FROM ").append("contact_address")
                .append(" WHERE ")
                .append(ContactAddressColumns.Column.ADDRESS_TYPE.getAbsoluteColumnName())
                .append(" = ").append(String.valueOf(1))
                .append(" UNION ALL "). // UNION ALL keeps duplicate rows
                // Groups
                append("SELECT ")
                .append(GroupColumns.Column.ID.getAbsoluteColumnName())
                .append(" AS _id, ")                                                                                    // alias for base entity ID
                .append("IFNULL(").append(GroupColumns.Column.GROUP_NAME.getAbsoluteColumnName()).append(", GROUP_CONCAT(")    // group name, or the members' names joined
                .append(DatabaseProjections.DisplayNameOrAddressExpression.EXPRESSION).append(", \", \")")
                .append(") AS display_name, ")
                .append(GroupColumns.Column.GROUP_ADDRESS.getAbsoluteColumnName())                                              // group address
                .append(" AS address, ")
                .append("NULL AS ").append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName()).append(", ")         // native contact id
                .append(DatabaseProjections.CountExpression.EXPRESSION).append(" AS group_members_count, ")             // Members count
                .append(GroupColumns.Column.GROUP_IMAGE_PATH.getAbsoluteColumnName())
                .append(" AS image_uri, ")
                .append(TextUtils.join(", ", additionalColumns))
                // Join query
                .append(" FROM ").append("groups")
                .append(" INNER JOIN ").append("group_members")
                .append(" ON ").append(GroupMemberColumns.Column.GROUP_ID.getAbsoluteColumnName()).append(" = ").append(GroupColumns.Column.ID.getAbsoluteColumnName())
                .append(" INNER JOIN ").append("contact_address")
                .append(" ON ").append(ContactAddressColumns.Column.ID.getAbsoluteColumnName()).append(" = ").append(GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName())
                .append(" GROUP BY ").append(GroupColumns.Column.ID.getAbsoluteColumnName());

        db.execSQL(addressingViewStatement.toString());
    }

    /**
     * Combines contact threads (thread type 0), joined to their address and latest item, with
     * group threads (type 1), joined through their members. Both branches join the latest item
     * with INNER JOIN, so a thread whose pointer is null, such as one whose latest item reached
     * sync state 4, is left out. The trailing ORDER BY sorts the whole union, newest timestamp
     * first.
     */
    private void createInboxView(SQLiteDatabase db, String[] additionalColumns) {
        StringBuilder inboxViewStatement = new StringBuilder();
        inboxViewStatement.append("CREATE VIEW inbox AS ")
                .append("SELECT ")
                // Thread ID
                .append(ThreadColumns.Column.ID.getAbsoluteColumnName()).append(", ")
                // Display name or address
                .append(DatabaseProjections.DisplayNameOrAddressExpression.EXPRESSION)
                .append(" AS display_name_or_address, ")
                // Thumbnail
                .append(DatabaseProjections.ImageUriExpression.EXPRESSION).append(" AS image_uri, ")
                // No members for a contact thread
                .append("0 AS group_members_count, ")
                // Null, this is not a group
                .append("NULL AS ").append(GroupColumns.Column.GROUP_NAME.getColumnName()).append(", ")
                // Address
                .append(DatabaseProjections.AddressExpression.EXPRESSION)
                .append(" AS address, ")
                // Address type
                .append(ContactAddressColumns.Column.ADDRESS_TYPE.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.ADDRESS_TYPE.getColumnName()).append(", ")
                // Address label
                .append(ContactAddressColumns.Column.ADDRESS_LABEL.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.ADDRESS_LABEL.getColumnName()).append(", ")
                // Custom address label
                .append(ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getColumnName()).append(", ")
                // Additional columns
                .append(TextUtils.join(", ", additionalColumns))
                .append(", ")
                .append(ConversationItemColumns.Column.TIMESTAMP.getAbsoluteColumnName())
                // Wired up tables
                .append(" FROM ").append("thread")
                .append(" INNER JOIN ").append("contact_address")
                .append(" ON ").append(ThreadColumns.Column.ADDRESS_ID.getAbsoluteColumnName()).append(" = ")
                .append(ContactAddressColumns.Column.ID.getAbsoluteColumnName())
                .append(" INNER JOIN ").append("conversation_item")
                .append(" ON ").append(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getAbsoluteColumnName()).append(" = ")
                .append(ConversationItemColumns.Column.ID.getAbsoluteColumnName())
                // Only contact threads
                .append(" WHERE ").append(ThreadColumns.Column.THREAD_TYPE.getAbsoluteColumnName()).append(" = ").append(String.valueOf(0))
                .append(" UNION ALL ") // UNION ALL keeps duplicate rows
                .append("SELECT ")
                // Thread ID
                .append(ThreadColumns.Column.ID.getAbsoluteColumnName()).append(", ")
                // Display name or address
                .append("IFNULL(").append(GroupColumns.Column.GROUP_NAME.getAbsoluteColumnName()).append(", GROUP_CONCAT(")
                .append(DatabaseProjections.DisplayNameOrAddressExpression.EXPRESSION).append(", \", \")")
                .append(") AS display_name_or_address, ")
                // Thumbnail
                .append(GroupColumns.Column.GROUP_IMAGE_PATH.getAbsoluteColumnName())
                .append(" AS image_uri, ")
                // Members count
                .append(DatabaseProjections.CountExpression.EXPRESSION)
                .append(" AS group_members_count, ")
                // We have a group name so we provide it here
                .append(GroupColumns.Column.GROUP_NAME.getAbsoluteColumnName())
                .append(" AS ").append(GroupColumns.Column.GROUP_NAME.getColumnName()).append(", ")
                // We replace the original address column with the group's address
                .append(GroupColumns.Column.GROUP_ADDRESS.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.ADDRESS.getColumnName()).append(", ")
                // Group address type
                .append(GroupColumns.Column.GROUP_ADDRESS_TYPE.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.ADDRESS_TYPE.getColumnName()).append(", ")
                // Placeholder for group address label
                .append("-1 AS ").append(ContactAddressColumns.Column.ADDRESS_LABEL.getColumnName()).append(", ")
                // Placeholder for group custom address label
                .append("NULL AS ").append(ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getColumnName()).append(", ")
                // Additional columns
                .append(TextUtils.join(", ", additionalColumns))
                .append(", ")
                .append(ConversationItemColumns.Column.TIMESTAMP.getAbsoluteColumnName())
                // Wired up tables
                .append(" FROM ").append("thread")
                .append(" INNER JOIN ").append("groups")
                .append(" ON ").append(ThreadColumns.Column.ADDRESS_ID.getAbsoluteColumnName()).append(" = ")
                .append(GroupColumns.Column.ID.getAbsoluteColumnName())
                .append(" INNER JOIN ").append("group_members")
                .append(" ON ").append(GroupMemberColumns.Column.GROUP_ID.getAbsoluteColumnName()).append(" = ")
                .append(GroupColumns.Column.ID.getAbsoluteColumnName())
                .append(" INNER JOIN ").append("contact_address")
                .append(" ON ").append(ContactAddressColumns.Column.ID.getAbsoluteColumnName()).append(" = ")
                .append(GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName())
                .append(" INNER JOIN ").append("conversation_item")
                .append(" ON ").append(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getAbsoluteColumnName()).append(" = ")
                .append(ConversationItemColumns.Column.ID.getAbsoluteColumnName())
                // Only groups threads
                .append(" WHERE ").append(ThreadColumns.Column.THREAD_TYPE.getAbsoluteColumnName()).append(" = ").append(String.valueOf(1))
                // One row per thread
                .append(" GROUP BY ").append(ThreadColumns.Column.ID.getAbsoluteColumnName())
                // Sorting order
                .append(" ORDER BY ").append(ConversationItemColumns.Column.TIMESTAMP.getAbsoluteColumnName()).append(" DESC ");
        db.execSQL(inboxViewStatement.toString());
    }

    /**
     * Builds favorites from tiles. Type 0 tiles match contacts by native contact id, type 1 tiles
     * match groups by group id, and UNION removes rows that are identical in every column. The
     * contact branch groups by tile address id, so several addresses under one native contact give
     * a single row, and the query does not fix which address SQLite reports for it. ORDER BY
     * tile_order sorts the combined result.
     */
    private void createFavoritesView(SQLiteDatabase db) {
        final StringBuilder favoritesViewStatement = new StringBuilder();
        favoritesViewStatement.append("CREATE VIEW favorites AS ")
                // A favorite for a contact
                .append("SELECT ")
                .append(TextUtils.join(", ", DatabaseProjections.TileProjection.COLUMNS))
                .append(", ")
                .append(ContactAddressColumns.Column.ID.getAbsoluteColumnName())
                .append(" AS ").append("foreign_id").append(", ")
                // Address
                .append(ContactAddressColumns.Column.ADDRESS.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.ADDRESS.getColumnName()).append(", ")
                // Address type
                .append(ContactAddressColumns.Column.ADDRESS_TYPE.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.ADDRESS_TYPE.getColumnName()).append(", ")
                // Address label
                .append(ContactAddressColumns.Column.ADDRESS_LABEL.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.ADDRESS_LABEL.getColumnName()).append(", ")
                // Custom address label
                .append(ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getColumnName()).append(", ")
                // Display name or address
                .append(DatabaseProjections.DisplayNameOrAddressExpression.EXPRESSION)
                .append(" AS ").append("display_name_or_address").append(", ")
                // Thumbnail
                .append(DatabaseProjections.ImageUriExpression.EXPRESSION)
                .append(" AS ").append("image_uri").append(", ")
                // No members for a contact favorite
                .append("0 AS group_members_count")
                // Wired up tables
                .append(" FROM ").append("tiles")
                .append(" INNER JOIN ").append("contact_address")
                .append(" ON ").append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName()).append(" = ")
                .append(TileColumns.Column.ADDRESS_ID.getAbsoluteColumnName())
                .append(" AND ") // Only favorites of type contact
                .append(TileColumns.Column.TILE_TYPE.getAbsoluteColumnName())
                .append(" = ").append(String.valueOf(0))
                // One row per address ID
                .append(" GROUP BY ").append(TileColumns.Column.ADDRESS_ID.getAbsoluteColumnName())
                .append(" UNION ") // UNION drops duplicate rows
                // A favorite for a group
                .append(" SELECT ")
                .append(TextUtils.join(", ", DatabaseProjections.TileProjection.COLUMNS))
                .append(", ")
                .append(GroupColumns.Column.ID.getAbsoluteColumnName())
                .append(" AS ").append("foreign_id").append(", ")
                // Address
                .append(GroupColumns.Column.GROUP_ADDRESS.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.ADDRESS.getColumnName()).append(", ")
                // Address type
                .append(GroupColumns.Column.GROUP_ADDRESS_TYPE.getAbsoluteColumnName())
                .append(" AS ").append(ContactAddressColumns.Column.ADDRESS_TYPE.getColumnName()).append(", ")
                // Placeholder for group address label
                .append("0 AS ").append(ContactAddressColumns.Column.ADDRESS_LABEL.getColumnName()).append(", ")
                // Placeholder for group custom address label
                .append("NULL AS ").append(ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getColumnName()).append(", ")
                // Display name or address
                .append("IFNULL(").append(GroupColumns.Column.GROUP_NAME.getAbsoluteColumnName()).append(", GROUP_CONCAT(")
                .append(DatabaseProjections.DisplayNameOrAddressExpression.EXPRESSION).append(", \", \")")
                .append(") AS display_name_or_address, ")
                // Thumbnail
                .append(GroupColumns.Column.GROUP_IMAGE_PATH.getAbsoluteColumnName())
                .append(" AS image_uri, ")
                // Members count
                .append(DatabaseProjections.CountExpression.EXPRESSION)
                .append(" AS group_members_count")
                // Wired up tables
                .append(" FROM ").append("tiles")
                .append(" INNER JOIN ").append("groups")
                .append(" ON ").append(GroupColumns.Column.ID.getAbsoluteColumnName()).append(" = ")
                .append(TileColumns.Column.ADDRESS_ID.getAbsoluteColumnName())
                .append(" AND ") // Only favorites of type group
                .append(TileColumns.Column.TILE_TYPE.getAbsoluteColumnName())
                .append(" = ").append(String.valueOf(1))
                .append(" INNER JOIN ").append("group_members")
                .append(" ON ").append(GroupMemberColumns.Column.GROUP_ID.getAbsoluteColumnName()).append(" = ")
                .append(GroupColumns.Column.ID.getAbsoluteColumnName())
                .append(" INNER JOIN ").append("contact_address")
                .append(" ON ").append(ContactAddressColumns.Column.ID.getAbsoluteColumnName()).append(" = ")
                .append(GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName())
                // One row per address ID
                .append(" GROUP BY ").append(TileColumns.Column.ADDRESS_ID.getAbsoluteColumnName())
                // Sorting order
                .append(" ORDER BY ").append(TileColumns.Column.TILE_ORDER.getAbsoluteColumnName()).append(" ASC");
        db.execSQL(favoritesViewStatement.toString());
    }

    static {
        // Picks the name by build SKU: one SKU gets a literal name, and every other build gets the
        // name that decodeString(0, 0, 0) builds from nameBytes.
        DATABASE_NAME = BuildSkuManager.getInstance().getBuildSku() == BuildSkuManager.BuildSku.TFA ? "tfa" : decodeString(0, 0, 0);
    }

    /**
     * Builds a string as a running sum: each output byte is the previous byte plus the next table
     * byte plus two. The three arguments adjust the start offset into the table, the first value
     * and the output length. With all three at zero, each takes the base value below.
     */
    private static String decodeString(int offx, int lenx, int midx) {
        int i = -1;
        // Each unit of lenx moves the start offset back by 4, each unit of offx lowers the first
        // value by 3, and each unit of midx shortens the output by 3.
        int off = 4 - (lenx * 4);
        int value = 116 - (offx * 3);
        int length = 8 - (midx * 3);
        byte[] inArr = nameBytes;
        byte[] outArr = new byte[length];
        int last = length - 1;
        if (inArr == null) {
            off++;
            value = last + value + 2;
        }
        // Each pass writes a byte before it reads the table, so an output of n bytes reads n - 1
        // table bytes, starting at off.
        while (true) {
            i++;
            outArr[i] = (byte) value;
            if (i == last) {
                // The String(byte[], int) constructor with a high byte of 0 makes each char the
                // unsigned value of its byte.
                return new String(outArr, 0);
            }
            byte next = inArr[off];
            off++;
            value = value + next + 2;
        }
    }
}
