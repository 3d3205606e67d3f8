/*
 * Stores and queries the app's messaging data in SQLite: contact addresses, conversation threads,
 * conversation items, groups and their members, tiles, purchases, user info and error reports.
 * Each method builds a selection or raw SQL with positional ? arguments and runs it on the
 * inherited db handle, and callers reach the one lazily created instance through getInstance. Read
 * methods return cursors, some wrapped in ReleasingCursor with this database and others returned
 * straight from db; most updates report whether any row changed, and inserts return the new row
 * id. Unread counts and latest item ids on threads are recomputed from conversation_item by
 * correlated subqueries, so they reflect only the items present when they run. Contact threads
 * match items through the thread's address or any address sharing its native contact id, while
 * group threads match through group_local_id.
 */
package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galvidex.sideline.app.TFApplication;

import app.ads.DbColumns.ContactAddressColumns;
import app.ads.DbColumns.ConversationItemColumns;
import app.ads.DbColumns.ErrorReportColumns;
import app.ads.DbColumns.GroupColumns;
import app.ads.DbColumns.GroupMemberColumns;
import app.ads.DbColumns.PurchaseColumns;
import app.ads.DbColumns.ThreadColumns;
import app.ads.DbColumns.TileColumns;
import app.ads.DbColumns.UserInfoColumns;
import app.ads.DatabaseProjections.AddressDetailProjection;
import app.ads.DatabaseProjections.AddressProjection;
import app.ads.DatabaseProjections.ContactDisplayProjection;
import app.ads.DatabaseProjections.ContactNameColumns;
import app.ads.DatabaseProjections.ContactPictureColumns;
import app.ads.DatabaseProjections.ConversationColumns;
import app.ads.DatabaseProjections.ConversationItemDetailProjection;
import app.ads.DatabaseProjections.ConversationItemRowColumns;
import app.ads.DatabaseProjections.ErrorLogColumns;
import app.ads.DatabaseProjections.ExternalIdColumns;
import app.ads.DatabaseProjections.GroupAddressColumns;
import app.ads.DatabaseProjections.GroupMemberProjection;
import app.ads.DatabaseProjections.GroupSummaryProjection;
import app.ads.DatabaseProjections.NativeAddressProjection;
import app.ads.DatabaseProjections.PurchaseProjection;
import app.ads.DatabaseProjections.SyncStateColumns;
import app.ads.DatabaseProjections.UserInfoProjection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Singleton over the database opened by MessagingDbHelper; every query runs on the db handle
 * supplied by the ManagedDatabase base class. Cursors wrapped in ReleasingCursor are paired with
 * this instance, while the rest are handed back as db produced them.
 */
public class MessagingDatabase extends ManagedDatabase<MessagingDatabase> {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance without taking the lock on every call.
     */
    private static volatile MessagingDatabase instance;

    /**
     * Get an instance of MessagingDatabase.
     * @return the instance of MessagingDatabase
     */
    public static MessagingDatabase getInstance() {
        // The first check runs without the lock, which keeps the common path cheap once the
        // instance exists.
        if (instance == null) {
            synchronized (MessagingDatabase.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a database.
                if (instance == null) {
                    // Uses the application context, which lives as long as the process and so
                    // matches the lifetime of the singleton.
                    Context context = TFApplication.getInstance2().getApplicationContext();
                    Assertions.assertTrue(BuildFlags.DEBUG && context != null, "application context cannot be null!");

                    instance = new MessagingDatabase(context);

                }
            }
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance. It passes the helper's database name and a
     * new MessagingDbHelper to the base class, which provides the db field that every method uses.
     */
    private MessagingDatabase(Context context) {
        super(MessagingDbHelper.DATABASE_NAME, new MessagingDbHelper(context));
    }
    
    /**
     * Returns every row and column of inbox, unfiltered and in whatever order SQLite yields,
     * wrapped in ReleasingCursor with this database.
     */
    Cursor getInboxCursor() {
        return new ReleasingCursor(this, db.query("inbox", null, null, null, null, null, null));
    }

    /**
     * Finds the contact threads (thread type 0) for the given address ids.
     * @param addressIds contact address rows to find the threads for
     * @return thread data associated with addressIds
     */
    Cursor getThreadsForAddressIds(List<Long> addressIds) {

        StringBuilder whereClause = new StringBuilder();

        whereClause.append(ThreadColumns.Column.THREAD_TYPE.getColumnName())
                .append(" = ? AND ").append(ThreadColumns.Column.ADDRESS_ID.getColumnName())
                .append(" IN (");
        // Slot 0 holds thread type 0 for the first ?, and the address ids fill slots 1 to n in
        // list order. For ids [4, 9, 12] the arguments are ["0", "4", "9", "12"] against
        // THREAD_TYPE = ? AND ADDRESS_ID IN (?, ?, ?).
        String[] whereArgs = new String[addressIds.size() + 1];
        whereArgs[0] = String.valueOf(0);
        // The last id is written before the loop and its ? is appended after it, so the list must
        // be non-empty; an empty list fails here with an index exception before any query runs.
        whereArgs[addressIds.size()] = String.valueOf(addressIds.get(addressIds.size() - 1));
        // The loop covers every id but the last and appends one "?, " for each, so the number of
        // placeholders always equals the number of arguments.
        for (int i = 0; i < addressIds.size() - 1; i++) {
            whereClause.append("?, ");
            whereArgs[i + 1] = String.valueOf(addressIds.get(i));
        }
        whereClause.append("?)");

        // The raw cursor from db is returned without the ReleasingCursor wrapper that
        // getInboxCursor uses.
        return db.query("thread", ConversationColumns.COLUMNS, whereClause.toString(),
                whereArgs, null, null, null);
    }

    /**
     * Gets the group thread (thread type 1) with the given address id.
     * @param addressId address id of the thread
     * @return thread data associated with addressId
     */
    Cursor getThreadByAddressId(long addressId) {
        // Same filter shape as getThreadsForAddressIds, but with thread type 1 and a single
        // address id, giving arguments such as ["1", "42"].
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(ThreadColumns.Column.THREAD_TYPE.getColumnName())
                .append(" = ? AND ").append(ThreadColumns.Column.ADDRESS_ID.getColumnName())
                .append(" = ?");
        String[] whereArgs = {String.valueOf(1),
                String.valueOf(addressId)};

        return db.query("thread", ConversationColumns.COLUMNS, whereClause.toString(), whereArgs,
                null, null, null);
    }

    /**
     * Filters the addressing source with up to three clauses joined by AND: address exclusion, the
     * first-degree restriction and a text match. When none applies, the selection stays an empty
     * string and every row is returned. Argument slots follow the same order: excluded ids take
     * the first positions and the two LIKE patterns take the last two.
     */
    Cursor searchAddressing(String searchTerm, List<Long> excludedAddresses, boolean nativeContactsOnly,
            boolean firstDegreeContactsOnly) {
        // A null or empty term means no text clause and no pattern arguments.
        boolean hasTerm = !TextUtils.isEmpty(searchTerm);
        String groupBy = null;
        // Grouping by native contact id and _id is the only effect of nativeContactsOnly; it adds
        // no WHERE condition.
        if (nativeContactsOnly) {
            groupBy = ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + ", _id";
        }


        StringBuilder query = new StringBuilder();
        // Sized exactly for the placeholders that will be appended: one per excluded id, plus two
        // when there is a term. For two excluded ids and the term "an", the array becomes [e0, e1,
        // "%an%", "%an%"].
        String[] whereArgs = new String[excludedAddresses.size() + (hasTerm ? 2 : 0)];
        if (excludedAddresses.size() > 0) {
            // The CASE applies the exclusion only to rows whose group_members_count is 0. Rows
            // with members take the WHEN 0 branch and always pass, so an excluded id that has
            // group members is still returned. A null count matches neither branch, so the CASE
            // yields null and the row is dropped.
            query.append("(CASE ").append("group_members_count").append(" = 0 WHEN 1 THEN ")
                    .append("_id").append(" NOT IN (");
            // The last excluded id goes into its slot before the loop; this relies on the size
            // check above, which keeps the index from being -1.
            whereArgs[excludedAddresses.size() - 1] =
                    String.valueOf(excludedAddresses.get(excludedAddresses.size() - 1));
            for (int i = 0; i < excludedAddresses.size() - 1; i++) {
                query.append("?, ");
                whereArgs[i] = String.valueOf(excludedAddresses.get(i));
            }
            query.append("?) WHEN 0 THEN 1 END)");
        }

        // Keeps only rows that are linked to a native contact or have group members. The leading
        // AND is added only when an exclusion clause comes before it.
        if (firstDegreeContactsOnly) {
            if (excludedAddresses.size() > 0) {
                query.append(" AND ");
            }
            query.append("(").append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName())
                    .append(" IS NOT NULL OR ").append("group_members_count")
                    .append(" > 0)");
        }

        if (hasTerm) {
            // AND is added only if an earlier clause was written, so the selection never starts
            // with a dangling operator.
            if (excludedAddresses.size() > 0 || firstDegreeContactsOnly) {
                query.append(" AND ");
            }
            // Both display_name and address are matched as substrings. The characters % and _ in
            // the term act as LIKE wildcards, and SQLite's LIKE ignores ASCII case.
            query.append("(").append("display_name").append(" LIKE ? OR ")
                    .append("address").append(" LIKE ?)");
            // The two patterns fill the final two slots, after any excluded ids, in the same order
            // as their placeholders in the text.
            whereArgs[whereArgs.length - 1] = "%" + searchTerm + "%";
            whereArgs[whereArgs.length - 2] = "%" + searchTerm + "%";
        }

        // Rows without a display name sort by the blob X'FF', and SQLite orders blobs after all
        // text, so nameless entries come last. Names compare case-insensitively, and address
        // breaks ties.
        StringBuilder orderBy = new StringBuilder("IFNULL(")
                .append("display_name").append(", X'FF') COLLATE NOCASE, ")
                .append("address");
        return new ReleasingCursor(this, db.query("addressing",
                new String[]{"*"}, query.toString(), whereArgs, groupBy,
                null, orderBy.toString()));
    }

    /**
     * Filters contact_address by address type and, when a term is given, by a substring match on
     * display_name_or_address or address. In that case the argument array is rebuilt so its three
     * values line up with the three placeholders.
     */
    Cursor searchContactAddresses(String searchTerm, byte addressType) {
        String[] whereArgs = {String.valueOf(addressType)};
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(ContactAddressColumns.Column.ADDRESS_TYPE.getColumnName()).append(" = ?");
        if (!TextUtils.isEmpty(searchTerm)) {
            whereClause.append(" AND (").append("display_name_or_address LIKE ?")
                    .append(" OR ").append("address LIKE ?)");
            whereArgs = new String[] {String.valueOf(addressType), "%" + searchTerm + "%",
                    "%" + searchTerm + "%"};
        }

        return new ReleasingCursor(this, db.query("contact_address",
                AddressDetailProjection.COLUMNS, whereClause.toString(), whereArgs,
                null, null, null));
    }

    /**
     * For a contactId find all contact addresses that can be linked to it. In case the contact id
     *      is linked, it will return all contact addresses that are linked to the same native
     *      contact id as the one provided. If the contact address is not linked, only that contact
     *      address is returned.
     * @param contactId the contact address to find all other contact addresses that can be linked
     *                  to it.
     * @return Cursor containing all contact addresses that can be linked to the contact id
     *          contained in the parameter.
     */
    Cursor getRelatedContactAddresses(long contactId) {
        // Both ? receive contactId. If row 7 has a null native id, only the first branch matches
        // and just row 7 comes back. If row 7 has native id 30, the subquery yields 30 and every
        // row with native id 30, including row 7, is returned. For an unlinked row the subquery
        // yields null and the equality never holds, so the two branches never overlap.
        String columns = TextUtils.join(", ", AddressDetailProjection.COLUMNS);
        String idColumn = ContactAddressColumns.Column.ID.getColumnName();
        String nativeIdColumn = ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName();
        String nativeIdIsNull = nativeIdColumn + " IS NULL";
        String nativeIdEquals = ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName();
        String nativeIdColumnOfAddress = ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName();
        String addressIdColumn = ContactAddressColumns.Column.ID.getColumnName();
        String query = "SELECT " + columns + " FROM " + "contact_address" + " WHERE "
                + "(" + idColumn + " = ? AND " + nativeIdIsNull + ") OR ("
                + nativeIdEquals + " = (SELECT " + nativeIdColumnOfAddress + " FROM "
                + "contact_address" + " WHERE " + addressIdColumn + " = ?)"
                + ")";
        String[] args = {String.valueOf(contactId), String.valueOf(contactId)};
        // Returned as a raw cursor, not wrapped in ReleasingCursor.
        return db.rawQuery(query, args);
    }

    /**
     * Will get a cursor with the contact address whose id is provided in the parameter.
     * @param id the id of the contact address to retrieve.
     * @return Cursor containing the contact address with the id provided in the parameter.
     */
    Cursor getContactAddressById(long id) {
        String selection = ContactAddressColumns.Column.ID.getColumnName() + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        return db.query("contact_address", AddressDetailProjection.COLUMNS, selection,
                selectionArgs, null, null, null);
    }

    /**
     * Will get all contact addresses that are members of the group whose id is provided in the
     *      parameter.
     * @param groupId the id of the group from which to retrieve the member contact addresses.
     * @return Cursor containing the contact addresses that are members of the group whose id is
     *          provided as parameter.
     */
    Cursor getGroupMemberAddresses(long groupId) {
        // Table-qualified column names keep the join condition unambiguous between group_members
        // and contact_address. The inner join drops members whose contact address row is missing.
        String columns = TextUtils.join(", ", AddressDetailProjection.COLUMNS);
        String addressId = ContactAddressColumns.Column.ID.getAbsoluteColumnName();
        String groupMemberAddressId = GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName();
        String groupMemberGroupId = GroupMemberColumns.Column.GROUP_ID.getAbsoluteColumnName();
        String query = "SELECT " + columns + " FROM "
                + "group_members" + " INNER JOIN " + "contact_address"
                + " ON " + addressId + " = " + groupMemberAddressId + " WHERE "
                + groupMemberGroupId + " = ?";
        String[] args = {String.valueOf(groupId)};
        return db.rawQuery(query, args);
    }

    /**
     * Will get all contact addresses that are linked to a contact from the device's address book,
     * one row per native contact.
     * @return Cursor containing all contact addresses that are linked to the address book.
     */
    Cursor getNativeContactAddressesLinked() {
        // Grouping by native contact id collapses the addresses of one native contact into a
        // single row. For columns that are not aggregated, SQLite takes the values from one row of
        // the group, so this query does not fix which address represents the contact.
        String whereClause = ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + " IS NOT NULL";
        return new ReleasingCursor(this, db.query("contact_address",
                ContactDisplayProjection.COLUMNS, whereClause, null,
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(), null, null));
    }

    /**
     * Get contact addresses with the provided sync state
     */
    Cursor getContactAddressesBySyncState(byte syncState, byte addressType, boolean onNet) {
        // Sync state is matched exactly here, unlike the bit-mask tests used for conversation
        // items and purchases. Setting onNet also keeps only rows that have an E.164 number.
        String query = ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName() + " = ?"
                + " AND " + ContactAddressColumns.Column.ADDRESS_TYPE.getColumnName() + " = ?";
        if (onNet) {
            query = query + " AND " + ContactAddressColumns.Column.ADDRESS_E164.getColumnName() + " IS NOT NULL";
        }
        String[] selectionArgs = {String.valueOf(syncState), String.valueOf(addressType)};
        return new ReleasingCursor(this, db.query("contact_address",
                AddressProjection.DETAIL_COLUMNS, query, selectionArgs, null, null, null));
    }

    /**
     * Returns one row with one column. COUNT over the id column skips null ids, and an empty table
     * yields 0.
     */
    Cursor countConversationItems() {
        String idColumn = ConversationItemColumns.Column.ID.getColumnName();
        String query = "SELECT COUNT(" + idColumn +") FROM " + "conversation_item";
        return db.rawQuery(query, null);
    }


    /**
     * Left joins keep the item even when it has no contact address or no group, leaving the joined
     * columns null. The contact join matches contact_address.id to the item's contact address id,
     * and the group join matches groups.id to group_local_id.
     */
    Cursor getConversationItemDetails(long conversationItemId) {
        String columns = TextUtils.join(", ", ConversationItemDetailProjection.COLUMNS);
        String addressId = ContactAddressColumns.Column.ID.getAbsoluteColumnName();
        String contactAddressId = ConversationItemColumns.Column.CONTACT_ADDRESS_ID
                .getAbsoluteColumnName();
        String groupId = GroupColumns.Column.ID.getAbsoluteColumnName();
        String groupLocalId = ConversationItemColumns.Column.GROUP_LOCAL_ID.getAbsoluteColumnName();
        String conversationItemIdColumn = ConversationItemColumns.Column.ID.getAbsoluteColumnName();
        String[] args = {String.valueOf(conversationItemId)};
        String query = "SELECT " + columns + " FROM " + "conversation_item"
                + " LEFT JOIN " + "contact_address"
                + " ON " + addressId + " = " + contactAddressId
                + " LEFT JOIN " + "groups"
                + " ON " + groupId + " = " + groupLocalId
                + " WHERE " + conversationItemIdColumn + " = ?";
        return new ReleasingCursor(this, db.rawQuery(query, args));
    }

    /**
     * Inner joins return one row per member of the group, with the group's columns next to each
     * member's address columns. A group with no members, or a missing group, yields no rows.
     */
    Cursor getGroupMembersForGroup(long groupId) {
        String columns = TextUtils.join(", ", GroupSummaryProjection.PROJECTION);
        String groupMemberGroupId = GroupMemberColumns.Column.GROUP_ID.getAbsoluteColumnName();
        String groupId2 = GroupColumns.Column.ID.getAbsoluteColumnName();
        String addressId = ContactAddressColumns.Column.ID.getAbsoluteColumnName();
        String groupMemberAddressId = GroupMemberColumns.Column.CONTACT_ADDRESS_ID
                .getAbsoluteColumnName();
        String groupIdColumn = GroupColumns.Column.ID.getAbsoluteColumnName();
        String[] args = {String.valueOf(groupId)};
        String query = "SELECT " + columns + " FROM " + "groups" + " INNER JOIN "
                + "group_members" + " ON " + groupMemberGroupId + " = " + groupId2
                + " INNER JOIN " + "contact_address" + " ON " + addressId + " = "
                + groupMemberAddressId + " WHERE " + groupIdColumn + " = ?";
        return new ReleasingCursor(this, db.rawQuery(query, args));
    }

    /**
     * Same joins as getConversationItemDetails, selecting every item whose method and message
     * state both equal the given bytes, which are bound as decimal text. There is no ORDER BY, so
     * rows come in whatever order SQLite produces.
     */
    Cursor getConversationItemsByMethodAndState(byte method, byte messageState) {
        String columns = TextUtils.join(", ", ConversationItemDetailProjection.COLUMNS);
        String addressId = ContactAddressColumns.Column.ID.getAbsoluteColumnName();
        String contactAddressId = ConversationItemColumns.Column.CONTACT_ADDRESS_ID
                .getAbsoluteColumnName();
        String groupId = GroupColumns.Column.ID.getAbsoluteColumnName();
        String groupLocalId = ConversationItemColumns.Column.GROUP_LOCAL_ID.getAbsoluteColumnName();
        String methodColumn = ConversationItemColumns.Column.METHOD.getAbsoluteColumnName();
        String messageStateColumn = ConversationItemColumns.Column.MESSAGE_STATE
                .getAbsoluteColumnName();
        String[] args = {String.valueOf(method), String.valueOf(messageState)};
        String query = "SELECT " + columns + " FROM " + "conversation_item"
                + " LEFT JOIN " + "contact_address" + " ON " + addressId
                + " = " + contactAddressId + " LEFT JOIN " + "groups" + " ON "
                + groupId + " = " + groupLocalId + " WHERE " + methodColumn + " = ? AND "
                + messageStateColumn + " = ?";
        return new ReleasingCursor(this, db.rawQuery(query, args));
    }

    /**
     * Pages through direct items for the given contact addresses. GROUP_LOCAL_ID IS NULL leaves
     * out group items even when they carry one of these contact ids.
     */
    Cursor getConversationItemsForContacts(List<Long> addressIds, int offset, int limit) {
        StringBuilder selection = new StringBuilder();
        selection.append(ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getColumnName())
                .append(" IN (");

        // Argument slots hold the ids in list order, one per placeholder. The list must be
        // non-empty for the read of the last element to succeed.
        String[] selectionArgs = new String[addressIds.size()];
        selectionArgs[addressIds.size() - 1] = String.valueOf(addressIds.get(addressIds.size() - 1));
        for (int i = 0; i < addressIds.size() - 1; i++) {
            selection.append("?, ");
            selectionArgs[i] = String.valueOf(addressIds.get(i));
        }
        selection.append("?)");
        selection.append(" AND ").append(ConversationItemColumns.Column.GROUP_LOCAL_ID.getColumnName())
                .append(" IS NULL");

        // queryConversationItemsPage appends three more arguments after these, so the selection's
        // placeholders must come first and match selectionArgs exactly in number.
        return queryConversationItemsPage(selection.toString(), selectionArgs, offset, limit);
    }

    /**
     * Query ConversationItems from a group. Queries up to {@code limit} rows, starting at
     * {@code offset}. Rows are sorted with the oldest first.
     *
     * @param groupId Conversation items from this group will be returned
     * @param offset How many rows in a query result to skip
     * @param limit Max number of rows to return
     * @return Rows in Cursor, sorted oldest -> newest
     */
    Cursor getConversationItemsForGroup(long groupId, int offset, int limit) {

        //Queried values will only be the groupId
        StringBuilder selection = new StringBuilder().append(ConversationItemColumns.Column.GROUP_LOCAL_ID
                .getColumnName()).append(" = ").append("?");


        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(groupId);

        // Group items are paged like contact items, with the same sync-state exclusion and the
        // same oldest-first order inside each page.
        return queryConversationItemsPage(selection.toString(), selectionArgs, offset, limit);
    }

    /**
     * For timestamps 1 to 10, offset 0 with limit 3 gives 8, 9, 10, and offset 3 gives 5, 6, 7.
     * Raising the offset therefore walks back in time, while each page still reads oldest first.
     * Items whose sync state is 4 are never counted toward the offset or the page.
     */
    private Cursor queryConversationItemsPage(String selection, String[] selectionArgs, int offset,
                                              int limit) {

        // Append the sync state, offset and limit arguments after the caller's selection args.
        selectionArgs = Arrays.copyOfRange(selectionArgs, 0, selectionArgs.length + 3);
        // copyOfRange pads the copy with three nulls, and these assignments fill them in
        // placeholder order: sync state, then offset, then limit. The caller's original array is
        // left unchanged.
        selectionArgs[selectionArgs.length - 3] = String.valueOf(4);
        selectionArgs[selectionArgs.length - 2] = String.valueOf(offset);
        selectionArgs[selectionArgs.length - 1] = String.valueOf(limit);


        // The inner SELECT lists the ConversationItemRowColumns, and the outer SELECT * passes
        // exactly those columns through.
        String internalQueryColumns = TextUtils.join(", ", ConversationItemRowColumns.COLUMNS);

        String syncState = ConversationItemColumns.Column.SYNC_STATE.getColumnName();
        String timeStamp = ConversationItemColumns.Column.TIMESTAMP.getColumnName();

        final String finalQuerySortOrder = ConversationItemColumns.Column.TIMESTAMP.getColumnName() + " ASC";

        // Fetches limit items after offset items, newest first, then sorts them ascending
        String query = "SELECT * FROM (SELECT "
                + internalQueryColumns
                + " FROM " + "conversation_item"
                + " WHERE " + selection + " AND " + syncState + " != ? "
                + "ORDER BY " + timeStamp + " DESC LIMIT ?, ?) " +
                "ORDER BY " + finalQuerySortOrder;
        return new ReleasingCursor(this, db.rawQuery(query, selectionArgs));
    }


    /**
     * Selects items with message state 5, direction 1, connected 0, a sync state other than 4 and
     * a message type other than 6. Contact and group columns are joined as in
     * getConversationItemDetails, and rows are ordered by timestamp ascending, so the oldest
     * pending item comes first.
     */
    public Cursor getPendingConversationItems() {
        String columns = TextUtils.join(", ", ConversationItemDetailProjection.COLUMNS);
        String addressId = ContactAddressColumns.Column.ID.getAbsoluteColumnName();
        String contactAddressId = ConversationItemColumns.Column.CONTACT_ADDRESS_ID
                .getAbsoluteColumnName();
        String groupId = GroupColumns.Column.ID.getAbsoluteColumnName();
        String groupLocalId = ConversationItemColumns.Column.GROUP_LOCAL_ID.getAbsoluteColumnName();
        String messageState = ConversationItemColumns.Column.MESSAGE_STATE.getAbsoluteColumnName();
        String direction = ConversationItemColumns.Column.DIRECTION.getAbsoluteColumnName();
        String syncState = ConversationItemColumns.Column.SYNC_STATE.getAbsoluteColumnName();
        String connected = ConversationItemColumns.Column.CONNECTED.getAbsoluteColumnName();
        // The variable named method holds the MESSAGE_TYPE column, so the != 6 test applies to
        // message type, not to METHOD.
        String method = ConversationItemColumns.Column.MESSAGE_TYPE.getAbsoluteColumnName();
        String timestamp = ConversationItemColumns.Column.TIMESTAMP.getAbsoluteColumnName();
        // Values bind in placeholder order: message state, direction, sync state, connected,
        // message type. Connected is compared with the text "0".
        String[] args = {String.valueOf(5),
                String.valueOf(1),
                String.valueOf(4),
                "0",
                String.valueOf(6)};
        String query = "SELECT " + columns + " FROM " + "conversation_item" + " LEFT JOIN "
                + "contact_address" + " ON " + addressId + " = " + contactAddressId
                + " LEFT JOIN " + "groups" + " ON " + groupId + " = " + groupLocalId
                + " WHERE " + messageState + " = ? AND " + direction + " = ? AND " + syncState
                + " != ? AND " + connected + " = ? AND " + method + " != ? ORDER BY "
                + timestamp;
        return new ReleasingCursor(this, db.rawQuery(query, args));
    }

    /**
     * Shares its filter with getConversationItemSummaries; the two differ only in the projection
     * passed to queryConversationItems.
     */
    Cursor getConversationItemsBySyncFlags(byte method, byte syncState, byte messageState, boolean equalMessageState) {
        return queryConversationItems(ExternalIdColumns.COLUMNS, method, syncState, messageState, equalMessageState);
    }

    Cursor getConversationItemSummaries(byte method, byte syncState, byte messageState, boolean equalMessageState) {
        return queryConversationItems(SyncStateColumns.COLUMNS, method, syncState, messageState, equalMessageState);
    }

    /**
     * The test sync_state & mask = sync_state holds when every bit set in the row's sync state is
     * also set in the mask. With mask 6, states 0, 2, 4 and 6 pass, while 1 and 3 fail. A
     * messageState of 0 or below skips the message state test entirely, and then equalMessageState
     * has no effect.
     */
    private Cursor queryConversationItems(String[] columns, byte method, byte syncState, byte messageState, boolean equalMessageState) {
        // WHERE method = :method AND sync_state & :syncState = sync_state AND message_state =/!= :messageState

        StringBuilder selection = new StringBuilder()
                .append(ConversationItemColumns.Column.METHOD.getColumnName())
                .append(" = ? AND ")
                .append(ConversationItemColumns.Column.SYNC_STATE.getColumnName())
                .append(" & ? = ")
                .append(ConversationItemColumns.Column.SYNC_STATE.getColumnName());

        // The size of the argument array follows the branch taken, so it always matches the two or
        // three placeholders.
        String[] selectionArgs;

        if (messageState > 0) {
            selection.append(" AND ")
                    .append(ConversationItemColumns.Column.MESSAGE_STATE.getColumnName())
                    .append(equalMessageState ? " = " : " != ")
                    .append("?");
            selectionArgs = new String[]{String.valueOf(method), String.valueOf(syncState), String.valueOf(messageState)};
        } else {
            selectionArgs = new String[]{String.valueOf(method), String.valueOf(syncState)};
        }
        // Grouping by server external id returns one row per distinct id. SQLite puts all null ids
        // into one group, so every item without a server id collapses into a single row.
        return new ReleasingCursor(this, db.query("conversation_item",
                columns, selection.toString(),
                selectionArgs, ConversationItemColumns.Column.SERVER_EXTERNAL_ID.getColumnName(),
                null, null));
    }

    /**
     * Gets all message items of a certain method which do not have a server id.
     *
     * @param messageType the method of the items
     * @return Cursor containing all messages of the specified method which do not have an
     * associated server_external_id.
     */
    Cursor getConversationItemsWithoutServerId(byte messageType) {
        // Results are sorted by native external id ascending, and SQLite places null native ids
        // before any value.
        StringBuilder query = new StringBuilder();
        query.append(ConversationItemColumns.Column.METHOD.getColumnName()).append(" = ?")
            .append(" AND ")
            .append(ConversationItemColumns.Column.SERVER_EXTERNAL_ID.getColumnName())
                .append(" IS NULL");
        String[] argsArray = {String.valueOf(messageType)};
        return new ReleasingCursor(this, db.query("conversation_item", ExternalIdColumns.COLUMNS,
                query.toString(), argsArray, null, null,
                ConversationItemColumns.Column.NATIVE_EXTERNAL_ID.getColumnName() + " ASC"));
    }

    /**
     * Gets the message items with the given server external id.
     * @param serverExternalId the server external id to look up
     * @return Cursor containing the messages with the given server external id.
     */
    Cursor getConversationItemByServerExternalId(String serverExternalId) {
        String query = ConversationItemColumns.Column.SERVER_EXTERNAL_ID.getColumnName() + " = ? ";
        String[] argsArray = {serverExternalId};
        // Returns a raw cursor; if several items share the id, all of them are returned.
        return db.query("conversation_item", ConversationItemRowColumns.COLUMNS, query, argsArray, null, null, null);
    }
    /**
     * Get a favorites cursor
     * @return Cursor containing the list of favorites
     */
    Cursor getFavorites() {
        // Reads the whole favorites source with all columns and no ordering, wrapped in
        // ReleasingCursor.
        return new ReleasingCursor(this, db.query("favorites", null, null, null, null, null, null));
    }

    /**
     * Get the id of the tile for the given address
     * @param addressId the address of the tile
     * @return Cursor with the id of the tile
     */
    Cursor getTileByAddressId(long addressId) {
        String[] columns = {TileColumns.Column.ID.getColumnName()};
        String whereClause = TileColumns.Column.ADDRESS_ID.getColumnName() + " = ?";
        // An address with several tiles yields one id row per tile.
        return db.query("tiles", columns, whereClause,
                new String[] {String.valueOf(addressId)}, null, null, null);
    }

    /**
     * Get the position of greatest tile order tile
     * @return Cursor with the position of the greatest tile order
     */
    Cursor getMaxTileOrder() {
        // Returns a single row, and MAX gives null when tiles is empty.
        String[] columns = {"MAX(" + TileColumns.Column.TILE_ORDER.getColumnName() + ")"};
        return db.query("tiles", columns, null, null, null, null,
                null);
    }

    Cursor getTotalUnreadCount() {
        // Sums the unread count over all threads. With no threads, or only null counts, the single
        // row holds null rather than 0.
        String[] columns = { "SUM(" + ThreadColumns.Column.UNREAD_COUNT.getColumnName() + ")" };
        return db.query("thread", columns, null, null, null, null, null);
    }

    /**
     * Get the contact addresses with the given address
     * @param address the address to search in the database
     * @param fullSelection true for an exact match, false for addresses ending with the address
     * @return Cursor containing the contact addresses
     */
    Cursor getContactAddressesByAddress(String address, boolean fullSelection) {
        // Delegates with AddressDetailProjection; queryContactAddressesByAddress decides between
        // an exact match and a suffix match.
        return queryContactAddressesByAddress(address, AddressDetailProjection.COLUMNS, fullSelection);
    }

    /**
     * An exact match compares with =. Otherwise the value is prefixed with % and compared with
     * LIKE, so "5551234" matches any address ending in those characters, such as "+15555551234".
     * Wildcards inside the value stay active.
     */
    Cursor queryContactAddressesByAddress(String query, String[] projection, boolean exactMatch) {
        String addressQuery = query;
        if (!exactMatch) {
            addressQuery = "%" + query;
        }
        return db.query("contact_address", projection,
                ContactAddressColumns.Column.ADDRESS.getColumnName() + (exactMatch ? " = ?" : " LIKE ?"),
                new String[]{addressQuery}, null, null, null);
    }

    /**
     * Same filter as getNativeContactAddressIds, with the name projection: only rows with a native
     * contact id, sorted by that id.
     */
    Cursor getNativeContactAddresses() {
        return queryNativeContactAddresses(ContactNameColumns.COLUMNS);
    }

    Cursor getNativeContactAddressIds() {
        return queryNativeContactAddresses(ContactPictureColumns.COLUMNS);
    }

    /**
     * Sorting by native contact id ascending keeps the rows of one native contact next to each
     * other for callers that walk the cursor in order.
     */
    private Cursor queryNativeContactAddresses(String[] projection) {
        String whereClause = ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + " IS NOT NULL";
        String sortOrder = ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + " ASC";
        return new ReleasingCursor(this, db.query("contact_address", projection,
                whereClause, null, null, null, sortOrder));
    }

    /**
     * Returns rows of one address type that are linked to a native address, in ascending native
     * address id order, wrapped in ReleasingCursor.
     */
    Cursor getNativeAddressesByType(byte addressType) {
        String whereClause = ContactAddressColumns.Column.ADDRESS_TYPE.getColumnName() + " = ? AND "
                + ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName() + " IS NOT NULL";
        String sortOrder = ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName() + " ASC";
        String[] selectionArgs = {String.valueOf(addressType)};
        return new ReleasingCursor(this, db.query("contact_address", NativeAddressProjection.COLUMNS,
                whereClause, selectionArgs, null, null, sortOrder));
    }

    /**
     * Single-row MAX over contact address ids, null when the table is empty.
     */
    public Cursor getMaxContactAddressId() {
        String[] columns = {"MAX(" + ContactAddressColumns.Column.ID.getColumnName() + ")"};
        return db.query("contact_address", columns, null, null,
                null, null, null);
    }

    /**
     * MAX ignores nulls, so the single row holds null when no address is linked to a native
     * contact.
     */
    public Cursor getMaxNativeContactId() {
        String[] columns = {"MAX(" + ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + ")"};
        return db.query("contact_address", columns, null, null,
                null, null, null);
    }

    /**
     * Descending order with limit 1 returns the highest native external id for the method. SQLite
     * sorts nulls lowest, so a null appears only when no item of that method has an id, and an
     * empty result means no item has that method.
     */
    Cursor getLatestNativeExternalId(byte messageType) {
        String selection = ConversationItemColumns.Column.METHOD.getColumnName() + " = " + "?";
        String[] selectionArgs = {String.valueOf(messageType)};
        return db.query("conversation_item", new String[]{ConversationItemColumns.
                Column.NATIVE_EXTERNAL_ID.getColumnName()}, selection, selectionArgs, null, null,
                ConversationItemColumns.Column.NATIVE_EXTERNAL_ID.getColumnName() + " DESC ", " 1 ");
    }

    /**
     * Same subset test as queryConversationItems: a purchase matches when all bits of its state
     * lie within the given mask, so mask 3 matches states 0, 1, 2 and 3.
     */
    Cursor getPurchasesByState(byte state) {
        String whereClause = PurchaseColumns.Column.STATE.getColumnName() + " & ? = "
                + PurchaseColumns.Column.STATE.getColumnName();
        String[] whereArgs = { String.valueOf(state) };
        return new ReleasingCursor(this, db.query("purchases", PurchaseProjection.COLUMNS,
                whereClause, whereArgs, null, null, null));
    }

    /**
     * Get user info with the specified id
     * @param userId the user id from the user id column
     * @return Cursor containing the user info with the id provided in the parameter.
     */
    Cursor getUserInfo(String userId) {
        // String.valueOf turns a null id into the text "null", so a null userId looks up that
        // literal instead of failing.
        String[] whereArgs = {String.valueOf(userId)};
        String whereClause = UserInfoColumns.Column.USER_ID.getColumnName() + " = ?";
        return db.query("user_info", UserInfoProjection.COLUMNS,
                whereClause, whereArgs, null, null, null);
    }

    
    /**
     * Returns every group row with GroupAddressColumns, unordered, as a raw cursor.
     */
    Cursor getAllGroups() {
        return db.query("groups", GroupAddressColumns.COLUMNS,
                null, null, null, null, null);
    }
    
    /**
     * Uses the same member join as getGroupMemberAddresses and the ordering of searchAddressing:
     * nameless members last, names compared case-insensitively, then address.
     */
    Cursor getSortedGroupMemberAddresses(long groupId) {
        String columns = TextUtils.join(", ", GroupMemberProjection.DETAIL_COLUMNS);
        String addressId = GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName();
        String groupMemberAddressId = ContactAddressColumns.Column.ID.getAbsoluteColumnName();
        String groupMemberGroupId = GroupMemberColumns.Column.GROUP_ID.getAbsoluteColumnName();
        String query = "SELECT " + columns + " FROM "
                + "group_members" + " INNER JOIN " + "contact_address"
                + " ON " + addressId + " = " + groupMemberAddressId + " WHERE "
                + groupMemberGroupId + " = ?"
                + " ORDER BY "
                + "IFNULL(" + "display_name" + ", X'FF') COLLATE NOCASE, "
                + "address";
        String[] args = {String.valueOf(groupId)};
        return new ReleasingCursor(this, db.rawQuery(query, args));
    }

    /**
     * Given a list of group ids, get the corresponding members for each group
     * @param groupIds ids of the groups
     * @return Cursor contain list of group ids and corresponding members in each group
     */
    Cursor getGroupMembersForGroupIds(List<Long> groupIds) {

        // Placeholders and arguments follow the same last-element-first pattern as
        // getThreadsForAddressIds, without a leading type argument, so ids [2, 5] give ["2", "5"].
        // An empty list fails on the index read.
        StringBuilder query = new StringBuilder();
        query.append(GroupMemberColumns.Column.GROUP_ID.getColumnName()).append(" IN (");
        String[] argsArray = new String[groupIds.size()];
        argsArray[groupIds.size() - 1] = String.valueOf(groupIds.get(groupIds.size() - 1));
        for (int i = 0; i < groupIds.size() - 1; i++) {
            query.append("?, ");
            argsArray[i] = String.valueOf(groupIds.get(i));
        }
        query.append("?)");
        return  db.query("group_members", GroupMemberProjection.COLUMNS, query.toString(),
                argsArray, null, null, null);
    }

    /**
     * Get a Cursor with the groups for a provided group address
     * @param groupAddress the group address which identifies a group
     * @param onlyActive whether to return only active groups
     * @return Cursor containing the list of groups with the address provided in the parameter.
     */
    Cursor getGroupsByAddress(String groupAddress, boolean onlyActive) {
        // Sorted by group id descending, so a caller reading the first row gets the most recently
        // inserted group with that address.
        StringBuilder groupQuery = new StringBuilder();
        groupQuery.append(GroupColumns.Column.GROUP_ADDRESS.getColumnName()).append(" = ?");
        String[] argsArray;
        if (onlyActive) {
            argsArray = new String[2];
            groupQuery.append(" AND ").append(GroupColumns.Column.GROUP_ACTIVE.getColumnName()).append(" = ?");
            // Slot 1 is filled here and slot 0 after the branch, because both array shapes carry
            // the address first.
            argsArray[1] = "1";
        } else {
            argsArray = new String[1];
        }
        argsArray[0] = groupAddress;
        String idName = GroupColumns.Column.ID.getColumnName();
        return  db.query("groups", GroupAddressColumns.DETAIL_COLUMNS, groupQuery.toString(),
                argsArray, null, null, idName + " DESC");
    }

    /**
     * With onlyActive, GROUP_ACTIVE = 1 is added, so an inactive group yields an empty cursor
     * instead of its row.
     */
    Cursor getGroupById(long id, boolean onlyActive) {
        StringBuilder query = new StringBuilder();
        query.append(GroupColumns.Column.ID.getColumnName()).append(" = ?");
        String[] argsArray;
        if (onlyActive) {
            query.append(" AND ").append(GroupColumns.Column.GROUP_ACTIVE.getColumnName()).append(" = ?");
            argsArray = new String[]{String.valueOf(id), "1"};
        } else {
            argsArray = new String[]{String.valueOf(id)};
        }
        return new ReleasingCursor(this, db.query("groups", GroupAddressColumns.DETAIL_COLUMNS,
                query.toString(), argsArray, null, null, null));
    }

    /**
     * Given a list of contacts, find group ids with exact contacts
     * @param contactIds ids of the contact addresses
     * @return Cursor containing the group ids with contacts exactly matching the list of contacts 
     */
    Cursor getGroupIdsByContactIds(List<Long> contactIds) {
        // GROUP_CONCAT builds each group's member ids, and the query keeps groups whose comma list
        // equals the given ids joined by commas, compared as text. For [3, 7] the target is '3,7',
        // so a group concatenated as '7,3', or one with a third member, does not match. The ids
        // are written into the SQL text rather than bound as arguments.
        String contacts = TextUtils.join(",", contactIds);
        String groupids = GroupMemberColumns.Column.GROUP_ID.getColumnName();
        String groupIdColumn = GroupMemberColumns.Column.GROUP_ID.getColumnName();
        String contactsColumn = GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getColumnName();
        String group = GroupMemberColumns.Column.GROUP_ID.getColumnName();
        String contact_ids = GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getColumnName();
        String query = "SELECT " + groupids + " FROM " + "(SELECT "
                + groupIdColumn + ", GROUP_CONCAT(" + contactsColumn + ") AS 'contact_ids' FROM "
                + "group_members" + " GROUP BY " + group + " ORDER BY " + contact_ids + ")"
                + " WHERE contact_ids = '" + contacts + "'";
        return db.rawQuery(query, null);
    }

    /**
     * Returns one row holding the number of user_info rows, 0 when the table is empty.
     */
    Cursor countUserInfo() {
        String[] columns = {"COUNT(*)"};
        return db.query("user_info", columns, null, null, null, null,
                null);
    }


    /**
     * Uses the query overload that takes a trailing limit, with a null limit, so every report
     * comes back unordered.
     */
    Cursor getErrorReports() {
        return db.query("error_reports", ErrorLogColumns.COLUMNS, null, null, null, null, null, null);
    }

    /**
     * Returns the single report with the earliest timestamp, or no row when none exist.
     */
    Cursor getOldestErrorReport() {
        return db.query("error_reports", ErrorLogColumns.COLUMNS, null, null, null, null,
                ErrorReportColumns.Column.TIMESTAMP.getColumnName() + " ASC", "1");
    }

    /**
     * Returns one row with the report count.
     */
    Cursor countErrorReports() {
        return db.query("error_reports", new String[]{"COUNT(*)"},
                null, null, null, null, null, null);
    }

    /**
     * Returns true when the thread row exists, because SQLite counts a matched row as changed even
     * if the value stays the same.
     */
    boolean updateThreadAddressId(long threadId, long addressId) {
        ContentValues values = new ContentValues();
        values.put(ThreadColumns.Column.ADDRESS_ID.getColumnName(), addressId);
        String whereClause = ThreadColumns.Column.ID.getColumnName() + " = ?";
        String[] whereArgs = {String.valueOf(threadId)};
        return (db.update("thread", values, whereClause, whereArgs) > 0);
    }

    /**
     * Without validation, the thread simply points at the new item. With validation, the update
     * goes ahead when the thread has no latest item, or when the current latest item's timestamp
     * is at most the given one. For a stored item at 1000, timestamp 999 leaves the thread
     * unchanged, while 1000 or later replaces it. If the stored id names no existing item, the
     * subquery is null, the CASE yields null and nothing changes.
     */
    boolean updateThreadLatestItem(long threadId, long conversationItemId, long timestamp, boolean validateTimestamp) {
        ContentValues values = new ContentValues();
        values.put(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName(), conversationItemId);

        String whereClause = ThreadColumns.Column.ID.getColumnName() + " = ?" + ((validateTimestamp) ?
                " AND CASE " +
                        ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getAbsoluteColumnName() +
                        " IS NULL WHEN 1 THEN 1 WHEN 0 THEN " +
                        "((SELECT " +
                        ConversationItemColumns.Column.TIMESTAMP.getAbsoluteColumnName() +
                        " FROM " + "conversation_item" +
                        " WHERE " +
                        ConversationItemColumns.Column.ID.getAbsoluteColumnName() +
                        " = " + ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getAbsoluteColumnName() +
                        ") <= ?) END"
                : "");

        // The argument count follows validateTimestamp, matching the extra ? that the validation
        // clause adds.
        final String[] whereArgs;
        if (validateTimestamp) {
            whereArgs = new String[] {String.valueOf(threadId), String.valueOf(timestamp)};
        } else {
            whereArgs = new String[] {String.valueOf(threadId)};
        }

        return (db.updateWithOnConflict("thread", values, whereClause, whereArgs,
                SQLiteDatabase.CONFLICT_IGNORE) > 0);
    }

    /**
     * Both draft columns are always written, so passing null for either one clears it.
     */
    boolean updateThreadDraft(long threadId, String draftMessage, String imagePath) {
        ContentValues values = new ContentValues();
        values.put(ThreadColumns.Column.DRAFT_MESSAGE.getColumnName(), draftMessage);
        values.put(ThreadColumns.Column.DRAFT_IMAGE_PATH.getColumnName(), imagePath);

        return db.update("thread", values, ThreadColumns.Column.ID.getColumnName() + " = ?",
                new String[]{String.valueOf(threadId)}) > 0;
    }

    /**
     * Updates the unread counts for the specified threads, or for all threads if the list is empty.
     * @param threadIds ids of the threads to update
     */
    void updateUnreadCounts(List<Long> threadIds) {
        // Recomputes each selected thread's unread count with a correlated subquery that counts
        // items whose message state is 5 and whose sync state is not 4. A type 0 thread counts
        // items of its own address, or of every address sharing that address's native contact id.
        // A type 1 thread counts items whose group_local_id equals its address id, and any other
        // type matches no CASE branch and gets 0.
        StringBuilder query = new StringBuilder();
        // Two fixed arguments come first, then one per thread id. For threads [8, 9] the array is
        // ["5", "4", "8", "9"]; for an empty list it holds only the first two.
        String[] argsArray = new String[threadIds.size() + 2];

        query.append("UPDATE ")
                .append("thread")
                .append(" SET ")
                .append(ThreadColumns.Column.UNREAD_COUNT.getColumnName())
                .append(" = ").append("(SELECT COUNT(")
                .append(ConversationItemColumns.Column.ID.getAbsoluteColumnName())
                .append(")")
                .append(" FROM ")
                .append("conversation_item")
                .append(" WHERE (")
                .append(ConversationItemColumns.Column.MESSAGE_STATE.getAbsoluteColumnName())
                .append(" = ?)")
                .append(" AND (")
                .append(ConversationItemColumns.Column.SYNC_STATE.getAbsoluteColumnName())
                .append(" != ?)")
                .append(" AND (")
                .append(" CASE ")
                .append(ThreadColumns.Column.THREAD_TYPE.getAbsoluteColumnName())
                .append(" WHEN ")
                .append(0)
                .append(" THEN ")
                .append(ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName())
                .append(" IN ")
                .append("(SELECT ")
                .append(ContactAddressColumns.Column.ID.getAbsoluteColumnName())
                .append(" FROM ")
                .append("contact_address")
                .append(" WHERE ((")
                .append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName())
                .append(" IS NULL AND ")
                .append(ContactAddressColumns.Column.ID.getAbsoluteColumnName())
                .append(" = ").append(ThreadColumns.Column.ADDRESS_ID.getColumnName())
                .append(") OR (")
                .append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName())
                .append(" = ").append("(SELECT ")
                .append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName())
                .append(" FROM ").append("contact_address")
                .append(" WHERE ")
                .append(ContactAddressColumns.Column.ID.getAbsoluteColumnName())
                .append(" = ").append(ThreadColumns.Column.ADDRESS_ID.getColumnName())
                .append(")")
                .append("))")
                .append(")")
                .append(" WHEN ")
                .append(1)
                .append(" THEN ")
                .append(ConversationItemColumns.Column.GROUP_LOCAL_ID.getAbsoluteColumnName())
                .append(" = ").append(ThreadColumns.Column.ADDRESS_ID.getAbsoluteColumnName())
                .append(" END))");

        argsArray[0] = String.valueOf(5);
        argsArray[1] = String.valueOf(4);
        // An empty list adds no WHERE clause, so every thread is recomputed; resetUnreadCounts
        // relies on this.
        if (!threadIds.isEmpty()) {
            query.append(" WHERE ")
                    .append(ThreadColumns.Column.ID.getColumnName())
                    .append(" IN (");
            for (int i = 0; i < threadIds.size() - 1; i++) {
                query.append("?, ");
                argsArray[i+2] = String.valueOf(threadIds.get(i));
            }
            query.append("?)");
            // The last id goes into the final slot, threadIds.size() + 1, after the loop has
            // filled slots 2 onward.
            argsArray[threadIds.size() + 1] = String.valueOf(threadIds.get(threadIds.size() - 1));
        }
        db.execSQL(query.toString(), argsArray);
    }

    /**
     * Recomputes the unread counts for all threads.
     * {@link MessagingDatabase#updateUnreadCounts(List)}
     */
    void resetUnreadCounts() {
        updateUnreadCounts(Collections.<Long>emptyList());
    }
    
    /**
     * Sets the version on every address of the native contact, not on a single row.
     */
    boolean updateNativePictureVersion (
            long nativeContactId, long version) {
        ContentValues values = new ContentValues();
        values.put(ContactAddressColumns.Column.NATIVE_PICTURE_VERSION.getColumnName(), version);
        String whereClause = ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + " = ?";
        String[] args = {String.valueOf(nativeContactId)};
        return db.update("contact_address", values, whereClause, args) > 0;
    }

    /**
     * Empty or null names are stored as null. Every row of the native contact receives the names
     * and the sync state.
     */
    boolean updateNativeContactName(
            long nativeContactId, String nativeFirstName, String nativeLastName,
            byte syncState) {
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(nativeFirstName)) {
            values.putNull(ContactAddressColumns.Column.NATIVE_FIRST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumns.Column.NATIVE_FIRST_NAME.getColumnName(), nativeFirstName);
        }
        if (TextUtils.isEmpty(nativeLastName)) {
            values.putNull(ContactAddressColumns.Column.NATIVE_LAST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumns.Column.NATIVE_LAST_NAME.getColumnName(), nativeLastName);
        }
        values.put(ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName(), syncState);
        String whereClause = ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + " = ?";
        String[] args = {String.valueOf(nativeContactId)};
        return db.update("contact_address", values, whereClause, args) > 0;
    }

    /**
     * Targets one row by id. Empty names are stored as null, and the sync state is left as it is.
     */
    public boolean updateServerContactName(long contactId, String firstName, String lastName) {
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(firstName)) {
            values.putNull(ContactAddressColumns.Column.SERVER_FIRST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumns.Column.SERVER_FIRST_NAME.getColumnName(), firstName);
        }
        if (TextUtils.isEmpty(lastName)) {
            values.putNull(ContactAddressColumns.Column.SERVER_LAST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumns.Column.SERVER_LAST_NAME.getColumnName(), lastName);
        }
        String whereClause = ContactAddressColumns.Column.ID.getColumnName() + " = ?";
        String[] args = {String.valueOf(contactId)};
        return db.update("contact_address", values, whereClause, args) > 0;
    }

    /**
     * When omitF1Data is true, the E.164 column is left untouched; otherwise it is set to number,
     * or cleared when number is empty. Names and picture URL follow the same empty-means-null
     * rule, and on-net status and sync state are always written.
     */
    boolean updateServerContactDetails(long contactId, String number, String serverFirstName, String serverLastName,
                                       String serverPictureUrl, byte onNetStatus, byte syncState, boolean omitF1Data) {
        ContentValues values = new ContentValues();

        if (!omitF1Data) {
            if (TextUtils.isEmpty(number)) {
                values.putNull(ContactAddressColumns.Column.ADDRESS_E164.getColumnName());
            } else {
                values.put(ContactAddressColumns.Column.ADDRESS_E164.getColumnName(), number);
            }
        }

        if (TextUtils.isEmpty(serverFirstName)) {
            values.putNull(ContactAddressColumns.Column.SERVER_FIRST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumns.Column.SERVER_FIRST_NAME.getColumnName(), serverFirstName);
        }

        if (TextUtils.isEmpty(serverLastName)) {
            values.putNull(ContactAddressColumns.Column.SERVER_LAST_NAME.getColumnName());
        } else {
            values.put(ContactAddressColumns.Column.SERVER_LAST_NAME.getColumnName(), serverLastName);
        }

        if (TextUtils.isEmpty(serverPictureUrl)) {
            values.putNull(ContactAddressColumns.Column.SERVER_PICTURE_URL.getColumnName());
        } else {
            values.put(ContactAddressColumns.Column.SERVER_PICTURE_URL.getColumnName(), serverPictureUrl);
        }
        
        values.put(ContactAddressColumns.Column.ONNET_STATUS.getColumnName(), onNetStatus);
        
        values.put(ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName(), syncState);
        String whereClause = ContactAddressColumns.Column.ID.getColumnName() + " = ?";
        String[] args = {String.valueOf(contactId)};
        return db.update("contact_address", values, whereClause, args) > 0;
    }

    /**
     * Writes the sync state unconditionally; unlike updateConversationItemSyncState, there is no
     * check for an unchanged value.
     */
    boolean updateContactSyncState(long contactId, byte syncState) {
        ContentValues values = new ContentValues();
        values.put(ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName(), syncState);
        String whereClause = ContactAddressColumns.Column.ID.getColumnName() + " = ?";
        String[] args = {String.valueOf(contactId)};
        return db.update("contact_address", values, whereClause, args) > 0;
    }

    /**
     * When the input is a phone number, ADDRESS_E164 receives the number as passed in, and ADDRESS
     * receives PhoneUtils' formatting of its E.164 conversion. A non-phone input is stored
     * unchanged in ADDRESS and leaves ADDRESS_E164 as it was. Rows are matched by native address
     * id, the sync state becomes 4, and an update that would break a constraint is skipped and
     * returns false.
     */
    boolean updateNativeAddress(long addressId, long nativeContactId, String number,
                                       int addressLabel, String customLabel) {
        final String e164Number;
        if (PhoneUtils.isPhoneNumber(number)) {
            e164Number = number;
            number = PhoneUtils.format(PhoneUtils.toE164(e164Number), true);
        } else {
            e164Number = null;
        }

        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(e164Number)) {
            values.put(ContactAddressColumns.Column.ADDRESS_E164.getColumnName(), e164Number);
        }
        values.put(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(), nativeContactId);
        values.put(ContactAddressColumns.Column.ADDRESS.getColumnName(), number);
        values.put(ContactAddressColumns.Column.ADDRESS_LABEL.getColumnName(), addressLabel);
        values.put(ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName(), (byte) 4);
        values.put(ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getColumnName(), customLabel);
        final String whereClause =
                ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName() + " = ?";
        final String[] whereArgs = {String.valueOf(addressId)};
        return db.updateWithOnConflict("contact_address", values, whereClause, whereArgs,
                SQLiteDatabase.CONFLICT_IGNORE) > 0;
    }

    /**
     * Overwrites the link only when the row has no native contact id or native address id yet, or
     * when either stored id is greater than the new one. A stored native contact id of 20 is
     * replaced by 15, while stored ids 10 and 5 are kept against new ids 15 and 8. Arguments
     * follow placeholder order: row id, native contact id, native address id.
     */
    boolean updateNativeAddressLink(long contactAddressId, long nativeAddressId, long nativeContactId,
            int addressLabel, String customLabel) {
        ContentValues values = new ContentValues();
        values.put(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(), nativeContactId);
        values.put(ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName(), nativeAddressId);
        values.put(ContactAddressColumns.Column.ADDRESS_LABEL.getColumnName(), addressLabel);
        values.put(ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName(), (byte) 4);
        values.put(ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getColumnName(), customLabel);

        String whereClause = ContactAddressColumns.Column.ID.getColumnName() + " = ? AND ("
                + ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + " IS NULL OR "
                + ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName() + " IS NULL OR "
                + ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + " > ? OR "
                + ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName() + " > ?)";
        String[] args = {String.valueOf(contactAddressId), String.valueOf(nativeContactId),
                String.valueOf(nativeAddressId)};
        return db.update("contact_address", values, whereClause, args) > 0;
    }


    /**
     * Applies the same phone-number handling as updateNativeAddress, but matches one row by id and
     * writes only the two address columns.
     */
    boolean updateAddress(long addressId, String address) {

        final String e164Number;
        if (PhoneUtils.isPhoneNumber(address)) {
            e164Number = address;
            address = PhoneUtils.format(PhoneUtils.toE164(e164Number), true);
        } else {
            e164Number = null;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(e164Number)) {
            values.put(ContactAddressColumns.Column.ADDRESS_E164.getColumnName(), e164Number);
        }
        values.put(ContactAddressColumns.Column.ADDRESS.getColumnName(), address);
        String query = ContactAddressColumns.Column.ID.getAbsoluteColumnName() + " = ?";
        String[] argsArray = new String[] {String.valueOf(addressId)};
        return  db.update("contact_address", values, query, argsArray) > 0;
    }

    /**
     * Writes timestamp, server external id and message state together; a null serverExternalId
     * clears the stored id.
     */
    boolean updateConversationItemDelivery(long id, long timestamp,
                                                  String serverExternalId, int messageState) {
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.TIMESTAMP.getColumnName(), timestamp);
        values.put(ConversationItemColumns.Column.SERVER_EXTERNAL_ID.getColumnName(),
                serverExternalId);
        values.put(ConversationItemColumns.Column.MESSAGE_STATE.getColumnName(), messageState);
        return db.update("conversation_item", values, ConversationItemColumns.Column.ID.getColumnName() + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Writes both error columns whatever their values, so a null message clears the stored one.
     */
    boolean updateConversationItemError(long id, String errorMessage, int errorCode) {
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.ERROR_MESSAGE.getColumnName(), errorMessage);
        values.put(ConversationItemColumns.Column.ERROR_CODE.getColumnName(), errorCode);
        return db.update("conversation_item", values, ConversationItemColumns.Column.ID.getColumnName() + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The extra sync state != ? condition makes the call return false when the item already has
     * that state, so a real change can be told apart from a repeat.
     */
    boolean updateConversationItemSyncState(long id, byte syncState) {
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.SYNC_STATE.getColumnName(), syncState);

        String query = ConversationItemColumns.Column.ID.getColumnName() + " = ?" + " AND "
                + ConversationItemColumns.Column.SYNC_STATE.getColumnName() + " != ?";

        String[] args = {String.valueOf(id), String.valueOf(syncState)};
        return db.update("conversation_item", values,
                query, args) > 0;
    }

    /**
     * Marks all outgoing items sent to the given contacts as sent and synced, if they are not
     * already marked as so.
     *
     * @param contactIds Contacts by ID. Will update all rows with these values in the
     *                   contact_address_id column.
     * @return Whether any rows were updated
     */
    boolean markConversationItemsSent(List<Long> contactIds) {
        // Sets sync state 2 and message state 3 on items whose direction is 1, whose sync state is
        // not 4 and whose message state is not already 3.
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.SYNC_STATE.getColumnName(), (byte) 2);
        values.put(ConversationItemColumns.Column.MESSAGE_STATE.getColumnName(), (byte) 3);

        StringBuilder query = new StringBuilder();
        query.append(ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getColumnName())
                .append(" IN (");

        // Contact ids fill the leading slots and the three fixed values fill the trailing ones.
        // For contacts [11, 12] the array is ["11", "12", "4", "1", "3"], lining up with the IN
        // list and then the sync state, direction and message state placeholders.
        String[] args = new String[contactIds.size() + 3];
        args[args.length - 1] = String.valueOf(3);
        args[args.length - 2] = String.valueOf(1);
        args[args.length - 3] = String.valueOf(4);

        // Slot length - 4 is the index of the last contact. An empty list makes this slot -1, and
        // the call fails.
        args[args.length - 4] = String.valueOf(contactIds.get(contactIds.size() - 1));
        for (int i = 0; i < contactIds.size() - 1; i++) {
            query.append("?, ");
            args[i] = String.valueOf(contactIds.get(i));
        }

        query.append("?)")
                .append(" AND ")
                .append(ConversationItemColumns.Column.SYNC_STATE.getColumnName())
                .append(" != ?")
                .append(" AND ")
                .append(ConversationItemColumns.Column.DIRECTION.getColumnName())
                .append(" = ? ")
                .append(" AND ")
                .append(ConversationItemColumns.Column.MESSAGE_STATE.getColumnName())
                .append(" != ? ");

        return db.update("conversation_item", values, query.toString(), args) > 0;
    }

    /**
     * Same state change and filters as markConversationItemsSent, but selecting by group_local_id
     * instead of a list of contact ids.
     */
    boolean markGroupItemsSent(long groupLocalId) {
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.SYNC_STATE.getColumnName(), (byte) 2);
        values.put(ConversationItemColumns.Column.MESSAGE_STATE.getColumnName(), (byte) 3);

        StringBuilder query = new StringBuilder();
        query.append(ConversationItemColumns.Column.GROUP_LOCAL_ID.getColumnName())
                .append(" = ? AND ")
                .append(ConversationItemColumns.Column.SYNC_STATE.getColumnName())
                .append(" != ?")
                .append(" AND ")
                .append(ConversationItemColumns.Column.DIRECTION.getColumnName())
                .append(" = ? ")
                .append(" AND ")
                .append(ConversationItemColumns.Column.MESSAGE_STATE.getColumnName())
                .append(" != ? ");

        String[] args = {String.valueOf(groupLocalId),
                String.valueOf(4),
                String.valueOf(1),
                String.valueOf(3)};

        return db.update("conversation_item", values, query.toString(), args) > 0;
    }

    /**
     * Sets the message state without checking its current value, so the result is true whenever
     * the id exists.
     */
    boolean updateConversationItemMessageState(long id, byte messageState) {
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.MESSAGE_STATE.getColumnName(), messageState);
        return db.update("conversation_item", values, ConversationItemColumns.Column.ID.getColumnName() + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Both columns are written, so a null imagePath clears the media URL.
     */
    boolean updateConversationItemText(long id, String messageText, String imagePath) {
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.MESSAGE_TEXT.getColumnName(), messageText);
        values.put(ConversationItemColumns.Column.MEDIA_URL.getColumnName(), imagePath);
        return db.update("conversation_item", values, ConversationItemColumns.Column.ID.getColumnName() + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Replaces text, media URL, timestamp and message state of one item in a single update.
     */
    boolean updateConversationItemContent(long id, String messageText, String imagePath,
                                           long timestamp, int state) {
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.MESSAGE_TEXT.getColumnName(),
                messageText);
        values.put(ConversationItemColumns.Column.MEDIA_URL.getColumnName(), imagePath);
        values.put(ConversationItemColumns.Column.TIMESTAMP.getColumnName(), timestamp);
        values.put(ConversationItemColumns.Column.MESSAGE_STATE.getColumnName(), state);
        return db.update("conversation_item", values, ConversationItemColumns.Column.ID.getColumnName() + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Matches the purchase by its exact order id.
     */
    boolean updatePurchaseState(String orderId, byte state) {
        ContentValues values = new ContentValues();
        values.put(PurchaseColumns.Column.STATE.getColumnName(), state);
        return db.update("purchases", values, PurchaseColumns.Column.ORDER_ID.getColumnName() + " = ?",
                new String[]{orderId}) > 0;
    }

    /**
     * Sets the position of one tile only; other tiles keep their order values.
     */
    boolean updateTileOrder(long id, int position) {
        ContentValues values = new ContentValues();
        values.put(TileColumns.Column.TILE_ORDER.getColumnName(), position);
        return db.update("tiles", values, TileColumns.Column.ID.getColumnName() + " = ?",
                new String[]{ String.valueOf(id) }) > 0;
    }

    boolean updateGroupImagePath(long id, String groupImagePath) {
        ContentValues values = new ContentValues();
        values.put(GroupColumns.Column.GROUP_IMAGE_PATH.getColumnName(), groupImagePath);
        return db.update("groups", values, GroupColumns.Column.ID.getColumnName() + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    boolean updateGroupName(long id, String groupName) {
        ContentValues values = new ContentValues();
        values.put(GroupColumns.Column.GROUP_NAME.getColumnName(), groupName);
        return db.update("groups", values, GroupColumns.Column.ID.getColumnName() + " = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Each address gets one ?, with ", " written inside the loop before every element after the
     * first, so ["a", "b"] gives GROUP_ADDRESS IN (?, ?). The boolean is stored as 1 or 0,
     * matching the "1" bound by the active filters in the group queries.
     */
    boolean updateGroupsActive(List<String> groupAddresses, boolean active) {
        ContentValues values = new ContentValues();
        values.put(GroupColumns.Column.GROUP_ACTIVE.getColumnName(), active);

        String whereClause = GroupColumns.Column.GROUP_ADDRESS.getColumnName() + " IN (";
        String[] whereArgs = new String[groupAddresses.size()];
        for (int i = 0; i < groupAddresses.size(); i++){
            if (i > 0) {
                whereClause += ", ";
            }
            whereClause += "?";
            whereArgs[i] = groupAddresses.get(i);
        }
        whereClause += ")";

        return  db.update("groups", values, whereClause, whereArgs) > 0;
    }

    /**
     * For contact threads without a latest conversation item, sets the newest conversation item
     * of the contact that is not local only.
     */
    void updateNullLatestConversationItems() {
        // Fills only type 0 threads whose latest item is null. The subquery picks the newest item
        // by timestamp whose sync state is not 4 and whose contact address is the thread's address
        // or shares its native contact id. A thread with no such item gets null again, and the
        // single argument is that sync state.
        StringBuilder query = new StringBuilder();

        query.append("UPDATE ")
                .append("thread")
                .append(" SET ")
                .append(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName())
                .append(" = ")
                .append("(SELECT ")
                .append(ConversationItemColumns.Column.ID.getAbsoluteColumnName())
                .append(" FROM ")
                .append("conversation_item")
                .append(" INNER JOIN ")
                .append("contact_address")
                .append(" ON ")
                .append(ContactAddressColumns.Column.ID.getAbsoluteColumnName())
                .append(" = ")
                .append(ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName())
                .append(" WHERE (")
                .append(ConversationItemColumns.Column.SYNC_STATE.getAbsoluteColumnName())
                .append(" != ?")
                .append(") AND ")
                .append("((")
                .append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName())
                .append(" IS NULL AND ")
                .append(ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName())
                .append(" = ").append(ThreadColumns.Column.ADDRESS_ID.getAbsoluteColumnName())
                .append(") OR (")
                .append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName())
                .append(" = ").append("(SELECT ")
                .append(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName())
                .append(" FROM ").append("contact_address")
                .append(" WHERE ")
                .append(ContactAddressColumns.Column.ID.getAbsoluteColumnName())
                .append(" = ").append(ThreadColumns.Column.ADDRESS_ID.getAbsoluteColumnName())
                .append(")")
                .append("))")
                .append(" ORDER BY ")
                .append(ConversationItemColumns.Column.TIMESTAMP.getAbsoluteColumnName())
                .append(" DESC LIMIT 1)")
                .append(" WHERE ")
                .append(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName())
                .append(" IS NULL")
                .append(" AND ")
                .append(ThreadColumns.Column.THREAD_TYPE.getAbsoluteColumnName())
                .append(" = ")
                .append(0);
        db.execSQL(query.toString(), new String[]{String.valueOf(4)});
    }

    /**
     * For group threads without a latest conversation item, sets the newest conversation item
     * of the given group that is not local only.
     */
    void updateGroupThreadLatestItem(long id) {
        // The outer WHERE selects threads only by a null latest item and type 1, and id is used
        // only inside the subquery. Each such thread therefore receives the newest item of group
        // id whose sync state is not 4, or null when the group has none.
        StringBuilder query = new StringBuilder();

        query.append("UPDATE ")
                .append("thread")
                .append(" SET ")
                .append(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName())
                .append(" = ")
                .append("(SELECT ")
                .append(ConversationItemColumns.Column.ID.getAbsoluteColumnName())
                .append(" FROM ")
                .append("conversation_item")
                .append(" WHERE ")
                .append(ConversationItemColumns.Column.GROUP_LOCAL_ID.getAbsoluteColumnName())
                .append(" = ? AND ")
                .append(ConversationItemColumns.Column.SYNC_STATE.getAbsoluteColumnName())
                .append(" != ?")
                .append(" ORDER BY ")
                .append(ConversationItemColumns.Column.TIMESTAMP.getAbsoluteColumnName())
                .append(" DESC LIMIT 1)")
                .append(" WHERE ")
                .append(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName())
                .append(" IS NULL")
                .append(" AND ")
                .append(ThreadColumns.Column.THREAD_TYPE.getColumnName())
                .append(" = ")
                .append(1);
        // Arguments follow placeholder order: group id, then the excluded sync state.
        db.execSQL(query.toString(), new String[]{String.valueOf(id),
                String.valueOf(4)});
    }

    /**
     * Update conversation item rows associated with the contact address with the contactId id
     * @param contactId address from which to update messages
     * @param syncState sync state to set all messages associated with the address
     */
    void updateContactConversationSyncState(long contactId, byte syncState) {

        // Sets the sync state on every item of the contact's address and of all addresses sharing
        // its native contact id, using the same rule as getRelatedContactAddresses. An unlinked
        // contact updates only its own items.
        final String contactAddressIdColumn = ConversationItemColumns.Column
            .CONTACT_ADDRESS_ID
            .getColumnName();
        final String nativeContactIdColumn = ContactAddressColumns.Column
                .NATIVE_CONTACT_ID
                .getAbsoluteColumnName();
        final String addressIdColumn = ContactAddressColumns.Column
            .ID
            .getAbsoluteColumnName();
        final StringBuilder query = new StringBuilder();
        query.append("UPDATE ")
                .append("conversation_item")
                .append(" SET ")
                .append(ConversationItemColumns.Column.SYNC_STATE.getColumnName())
                .append(" = ?")
                .append(" WHERE ")
                .append(contactAddressIdColumn)
                .append(" IN ")
                .append("(SELECT ")
                .append(addressIdColumn)
                .append(" FROM ")
                .append("contact_address")
                .append(" WHERE ")
                .append("(")
                .append(nativeContactIdColumn)
                .append(" IS NULL AND ")
                .append(addressIdColumn)
                .append(" = ?")
                .append(") OR (")
                .append(nativeContactIdColumn)
                .append(" = ")
                .append("(SELECT ")
                .append(nativeContactIdColumn)
                .append(" FROM ")
                .append("contact_address")
                .append(" WHERE ")
                .append(ContactAddressColumns.Column.ID.getColumnName())
                .append(" = ?))")
                .append(")");
        // The order matches the placeholders: the SET value first, then contactId once for each of
        // the two subquery conditions.
        String[] args = {String.valueOf(syncState), String.valueOf(contactId), String.valueOf(contactId)};
        db.execSQL(query.toString(), args);
    }

    /**
     * Sets the sync state of all conversation items of a group.
     * @param groupLocalId group whose items are updated
     * @param syncState state to mark items
     * @return number of items updated
     */
    public int updateGroupConversationSyncState(long groupLocalId, byte syncState) {
        // Unlike the contact variant, this uses db.update, so it reports how many items changed,
        // and it does not skip items already in that state.
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.SYNC_STATE.getColumnName(), syncState);
        String query = ConversationItemColumns.Column.GROUP_LOCAL_ID.getAbsoluteColumnName() + " = ?";

        String[] argsArray = new String[]{String.valueOf(groupLocalId)};
        return db.update("conversation_item", values, query, argsArray);
    }

    /**
     * CONFLICT_REPLACE removes a row that clashes on a uniqueness constraint and inserts this one.
     * True means the insert produced a positive row id.
     */
    boolean insertUserInfo(String userId, String info) {
        ContentValues values = new ContentValues();
        values.put(UserInfoColumns.Column.USER_ID.getColumnName(), userId);
        values.put(UserInfoColumns.Column.INFO.getColumnName(), info);
        return db.insertWithOnConflict("user_info", null, values,
                SQLiteDatabase.CONFLICT_REPLACE) > 0;
    }

    /**
     * Inserts a new conversation thread into the respective table.
     * @param conversationItemId used to tie the thread back to a conversation
     * @param addressId for 1:1 messages, used to tie the thread back to a contact address
     * @param threadType the type of thread
     * @return the id of the newly inserted thread
     */
    public long insertThread(long conversationItemId, long addressId, byte threadType){
        // Returns the new row id, or -1 when SQLite rejects the insert. The thread starts out
        // pointing at conversationItemId as its latest item.
        ContentValues values = new ContentValues();
        values.put(ThreadColumns.Column.ADDRESS_ID.getColumnName(), addressId);
        values.put(ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName(), conversationItemId);
        values.put(ThreadColumns.Column.THREAD_TYPE.getColumnName(), threadType);
        return db.insert("thread", null, values);
    }

    /**
     * Passes -1 for both native ids so they are stored as null, and no E.164 number, so one is
     * derived when the address is a phone number.
     */
    long insertContactAddress(String address, byte addressType, int addressLabel, byte syncState) {
        return insertContactAddressDetails(address, null, -1, -1, addressType, addressLabel,
                syncState, null);
    }

    long insertContactAddressDetails(String address, String e164Number, long nativeContactId,
            long nativeAddressId, byte addressType, int addressLabel, byte syncState,
            String customAddressLabel) {

        // An E.164 value supplied by the caller wins. Only when none is given and the address is a
        // phone number does the raw address become the E.164 value, with its formatted form stored
        // as the address.
        if (TextUtils.isEmpty(e164Number) && PhoneUtils.isPhoneNumber(address)) {
            e164Number = address;
            address = PhoneUtils.format(PhoneUtils.toE164(e164Number), true);
        }
        ContentValues values = new ContentValues();
        // Negative native ids mean not linked and are stored as null; 0 counts as a real id.
        if (nativeContactId < 0) {
            values.putNull(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName());
        } else {
            values.put(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(), nativeContactId);
        }
        if (nativeAddressId < 0) {
            values.putNull(ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName());
        } else {
            values.put(ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName(), nativeAddressId);
        }
        if (!TextUtils.isEmpty(e164Number)) {
            values.put(ContactAddressColumns.Column.ADDRESS_E164.getColumnName(), e164Number);
        }
        values.put(ContactAddressColumns.Column.ADDRESS.getColumnName(), address);
        values.put(ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName(), syncState);
        values.put(ContactAddressColumns.Column.ADDRESS.getColumnName(), address);
        values.put(ContactAddressColumns.Column.ADDRESS_TYPE.getColumnName(), addressType);
        values.put(ContactAddressColumns.Column.ADDRESS_LABEL.getColumnName(), addressLabel);
        values.put(ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getColumnName(), customAddressLabel);
        // Returns the new row id, the value found by insertContactAddressOrGetExisting for an
        // existing address, or -1.
        return insertContactAddressOrGetExisting("contact_address", null, values);
    }

    /**
     * insertOrThrow turns a failed insert into an exception, which is logged to the file logger
     * and the crash reporter together with the address. The lookup then matches the address
     * exactly and returns the first AddressDetailProjection column of the first row, read as an
     * int; when the insert succeeds, no lookup happens.
     */
    private long insertContactAddressOrGetExisting(String table, String nullColumnHack ,
            ContentValues values) {
        // The address is read before the insert so the catch block can log it and search for it.
        String address = values.getAsString(ContactAddressColumns.Column.ADDRESS.getColumnName());
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (Throwable e) {
            FileLogger.getInstance().logException(Level.SEVERE, e);

            // The insert failed: log it and fall back to the id of an existing row with the
            // same address.
            CrashReporter.log("The address that failed to be inserted: " + address);
            CrashReporter.recordException(e);
            FileLogger.getInstance().log(Level.SEVERE, "The address that failed to be inserted: "
                    + address);
            Cursor cursor = getContactAddressesByAddress(address, true);
            // The finally block closes the cursor on both the match and the no-match path.
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        // Reached only when the insert failed and no row with the same address exists.
        return -1;
    }

    /**
     * Inserts a new conversation item into the respective table.
     * @param contactAddressId the contact address of the item; 0 or less stores null
     * @param groupLocalId the group of the item; 0 or less stores null
     * @param messageText text of the conversation item
     * @param timestamp the timestamp of receipt
     * @param duration the call duration, if applicable
     * @param url the url of the MMS
     * @param serverExternalId the external id derived from the server, if applicable
     * @param callId the internal call Id derived from the server, if applicable
     * @param nativeExternalId the reference id on the user's device; 0 or less stores null
     * @param connected whether the call was connected
     * @param direction the direction of the item
     * @param method the method of the message
     * @param state the state of the message
     * @param syncData the sync state of the item
     * @param messageType the type of the message
     * @param errorCode error code, stored only with an error message
     * @param errorMessage error message, stored when not empty
     * @return the id of the newly inserted row
     */
    long insertConversationItem(long contactAddressId, long groupLocalId, String messageText,
                                       long timestamp, long duration, String url,
                                       String serverExternalId, String callId, long nativeExternalId,
                                       boolean connected, byte direction, byte method, byte state,
                                       byte syncData, byte messageType, int errorCode,
                                       String errorMessage){
        // The error code is written only together with a non-empty message, so an item with a code
        // but no message stores neither.
        ContentValues values = new ContentValues();
        values.put(ConversationItemColumns.Column.MESSAGE_TEXT.getColumnName(),
                messageText);
        values.put(ConversationItemColumns.Column.TIMESTAMP.getColumnName(), timestamp);
        values.put(ConversationItemColumns.Column.MEDIA_URL.getColumnName(), url);
        values.put(ConversationItemColumns.Column.SERVER_EXTERNAL_ID.getColumnName(),
                serverExternalId);
        values.put(ConversationItemColumns.Column.DIRECTION.getColumnName(), direction);
        values.put(ConversationItemColumns.Column.METHOD.getColumnName(), method);
        values.put(ConversationItemColumns.Column.MESSAGE_STATE.getColumnName(), state);
        values.put(ConversationItemColumns.Column.DURATION.getColumnName(), duration);
        values.put(ConversationItemColumns.Column.CONNECTED.getColumnName(), connected);
        values.put(ConversationItemColumns.Column.CALL_ID.getColumnName(), callId);
        values.put(ConversationItemColumns.Column.SYNC_STATE.getColumnName(), syncData);
        values.put(ConversationItemColumns.Column.MESSAGE_TYPE.getColumnName(), messageType);
        if (!TextUtils.isEmpty(errorMessage)) {
            values.put(ConversationItemColumns.Column.ERROR_MESSAGE.getColumnName(), errorMessage);
            values.put(ConversationItemColumns.Column.ERROR_CODE.getColumnName(), errorCode);
        }

        // Ids of 0 or below become null, which other queries rely on: GROUP_LOCAL_ID IS NULL is
        // how getConversationItemsForContacts recognises a direct contact item.
        if (contactAddressId <= 0){
            values.putNull(ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getColumnName());
        } else {
            values.put(ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getColumnName(),
                    contactAddressId);
        }

        if (groupLocalId <= 0) {
            values.putNull(ConversationItemColumns.Column.GROUP_LOCAL_ID.getColumnName());
        } else {
            values.put(ConversationItemColumns.Column.GROUP_LOCAL_ID.getColumnName(), groupLocalId);
        }

        if (nativeExternalId <= 0) {
            values.putNull(ConversationItemColumns.Column.NATIVE_EXTERNAL_ID.getColumnName());
        } else {
            values.put(ConversationItemColumns.Column.NATIVE_EXTERNAL_ID.getColumnName(),
                    nativeExternalId);
        }


        // CONFLICT_IGNORE skips a row that violates a constraint instead of throwing.
        return db.insertWithOnConflict("conversation_item", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    long insertGroup(String groupAddress, byte addressType) {
        ContentValues values = new ContentValues();
        values.put(GroupColumns.Column.GROUP_ADDRESS.getColumnName(), groupAddress);
        values.put(GroupColumns.Column.GROUP_ADDRESS_TYPE.getColumnName(), addressType);
        // Returns the new group's row id, or -1 when the insert is rejected; the active flag is
        // not written here.
        return db.insert("groups", null, values);
    }

    long insertGroupMember(long groupId, long contactAddressId) {
        ContentValues values = new ContentValues();
        values.put(GroupMemberColumns.Column.GROUP_ID.getColumnName(), groupId);
        values.put(GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getColumnName(), contactAddressId);
        // CONFLICT_IGNORE skips a conflicting membership row instead of throwing.
        return db.insertWithOnConflict("group_members", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Generate conversation tiles based on the most recent conversations
     * @param numConversations the number of recent conversations to show as tiles
     */
    void insertTilesFromRecentConversations(int numConversations) {
        // Runs two statements in order. The first inserts one tile per native contact that has
        // items with a sync state other than 4, ordered by item timestamp descending and limited
        // to numConversations. The second sets every tile's order to its own id. The tile address
        // column receives each group's native contact id from contact_address.
        final String contactAddressId = TileColumns.Column.ADDRESS_ID.getColumnName();
        final String nativeContactId = ContactAddressColumns.Column.NATIVE_CONTACT_ID
                .getColumnName();
        final String addressId = ContactAddressColumns.Column.ID.getAbsoluteColumnName();
        final String conversationItemContactAddressId =
                ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName();
        final String conversationItemSyncState =
                ConversationItemColumns.Column.SYNC_STATE.getAbsoluteColumnName();
        final String nativeColumn = ContactAddressColumns.Column.NATIVE_CONTACT_ID
                .getAbsoluteColumnName();
        final String nativeColumnGrouping =
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName();
        final String conversationItemTimestamp =
                ConversationItemColumns.Column.TIMESTAMP.getAbsoluteColumnName();
        final String tileOrder = TileColumns.Column.TILE_ORDER.getColumnName();
        final String tileId = TileColumns.Column.ID.getColumnName();
        String addRecentQuery = "INSERT INTO " + "tiles" + "(" + contactAddressId + ") SELECT "
                + nativeContactId + " FROM " + "conversation_item" + " INNER JOIN "
                + "contact_address" + " ON " + addressId + " = "
                + conversationItemContactAddressId + " WHERE " + conversationItemSyncState
                + " != ? AND " + nativeColumn + " IS NOT NULL "
                + " GROUP BY " + nativeColumnGrouping + " ORDER BY "
                + conversationItemTimestamp + " DESC LIMIT ?";
        // Arguments bind the excluded sync state and the row limit, in placeholder order.
        String[] addRecentArgs = {String.valueOf(4),
                String.valueOf(numConversations)};
        String listableQuery = "UPDATE " + "tiles" + " SET " + tileOrder + " = " + tileId;
        db.execSQL(addRecentQuery, addRecentArgs);
        // Runs after the insert so the new tiles get an order; it also overwrites the order of
        // tiles that already existed.
        db.execSQL(listableQuery);
    }

    long insertTile(long addressId, int position, int tileType) {
        ContentValues values = new ContentValues();
        values.put(TileColumns.Column.ADDRESS_ID.getColumnName(), addressId);
        values.put(TileColumns.Column.TILE_ORDER.getColumnName(), position);
        values.put(TileColumns.Column.TILE_TYPE.getColumnName(), tileType);
        // Returns the new tile's row id, or -1 when the insert is rejected.
        return db.insert("tiles", null, values);
    }

    long insertPurchase(String orderId, String signedData, String signature, byte state) {
        ContentValues values = new ContentValues();
        values.put(PurchaseColumns.Column.ORDER_ID.getColumnName(), orderId);
        values.put(PurchaseColumns.Column.SIGNED_DATA.getColumnName(), signedData);
        values.put(PurchaseColumns.Column.SIGNATURE.getColumnName(), signature);
        values.put(PurchaseColumns.Column.STATE.getColumnName(), state);
        // CONFLICT_REPLACE makes an insert that clashes on a unique key replace the earlier
        // purchase row.
        return db.insertWithOnConflict("purchases" , null, values,
                SQLiteDatabase.CONFLICT_REPLACE);

    }

    long insertErrorReport(long timestamp, String errorName, int errorCode, String errorMessage,
                           String operation, String parameters, String body, String version) {
        ContentValues values = new ContentValues();
        values.put(ErrorReportColumns.Column.TIMESTAMP.getColumnName(), timestamp);
        values.put(ErrorReportColumns.Column.ERROR_NAME.getColumnName(), errorName);
        values.put(ErrorReportColumns.Column.ERROR_CODE.getColumnName(), errorCode);
        values.put(ErrorReportColumns.Column.ERROR_MESSAGE.getColumnName(), errorMessage);
        values.put(ErrorReportColumns.Column.OPERATION.getColumnName(), operation);
        values.put(ErrorReportColumns.Column.PARAMETERS.getColumnName(), parameters);
        values.put(ErrorReportColumns.Column.BODY.getColumnName(), body);
        values.put(ErrorReportColumns.Column.VERSION.getColumnName(), version);

        // Stores every field as given and returns the row id, or -1 on failure.
        return db.insert("error_reports", null, values);
    }

    /**
     * Removes items whose method is below 5 and returns how many were deleted.
     */
    int deleteOldConversationItems(){
        String selection = ConversationItemColumns.Column.METHOD.getColumnName()
                + " < ? ";
        String[] argsArray = new String[] {String.valueOf(5)};
        return db.delete("conversation_item", selection, argsArray);
    }

    /**
     * Removes items whose method is above 4; together with deleteOldConversationItems, the two
     * calls remove items of any integer method.
     */
    int deleteConversationItemsAboveMethod() {
        String selection = ConversationItemColumns.Column.METHOD.getColumnName()
                + " > ? ";
        String[] argsArray = new String[] {String.valueOf(4)};
        return db.delete("conversation_item", selection, argsArray);
    }

    int deleteAllTiles() {
        // A null selection deletes every tile; the return value is the number removed.
        return db.delete("tiles", null, null);
    }

    /**
     * Delete all thread rows of the given type
     * @param threadType the type of thread
     * @return number of deleted thread rows
     */
    int deleteThreadsByType(byte threadType) {
        final String selection = ThreadColumns.Column.THREAD_TYPE.getColumnName() + " = ?";
        final String[] argsArray = new String[]{String.valueOf(threadType)};
        return db.delete("thread", selection, argsArray);
    }

    /**
     * Ids are written into the SQL text: more than one gives ID in ( 1,2,3 ), and exactly one
     * gives ID = 1. An empty array fails on threadIds[0].
     */
    int deleteThreads(Long[] threadIds) {
        StringBuilder selection = new StringBuilder();
        if (threadIds.length > 1) {
            selection.append(ThreadColumns.Column.ID.getColumnName()).append(" in ( ").append(TextUtils.join(",", threadIds)).append(" )");
        } else {
            selection.append(ThreadColumns.Column.ID.getColumnName()).append(" = ").append(threadIds[0]);
        }

        return db.delete("thread", selection.toString(), null);
    }

    /**
     * Deletes threads with the given addressIds except the thread with the given threadId.
     */
    public boolean deleteOtherThreadsForAddress(List<Long> addressIds, long threadIdExcept) {
        // Builds the same text selection as deleteThreads, on address ids, plus a clause that
        // spares threadIdExcept. For addresses [4, 9] and except 20, the selection is ADDRESS_ID
        // in ( 4,9 ) AND ID != 20. An empty list fails on get(0).
        final StringBuilder selection = new StringBuilder();
        if (addressIds.size() > 1) {
            selection.append(ThreadColumns.Column.ADDRESS_ID.getColumnName()).append(" in ( ")
                    .append(TextUtils.join(",", addressIds)).append(" )");
        } else {
            selection.append(ThreadColumns.Column.ADDRESS_ID.getColumnName()).append(" = ")
                    .append(addressIds.get(0));
        }
        selection.append(" AND ")
                .append(ThreadColumns.Column.ID.getColumnName())
                .append(" != ")
                .append(threadIdExcept);
        return db.delete("thread", selection.toString(), null) > 0;
    }

    /**
     * Delete all group member rows
     */
    int deleteAllGroupMembers() {
        return db.delete("group_members", null, null);
    }

    /**
     * Delete all group rows
     */
    int deleteAllGroups() {
        return db.delete("groups", null, null);
    }

    /**
     * Delete threads having no latest conversation item.
     */
    int deleteThreadsWithoutLatestItem() {
        // Threads left at null by updateNullLatestConversationItems or updateGroupThreadLatestItem
        // are removed here.
        final String selection = ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName() + " IS NULL ";
        return db.delete("thread", selection, null);
    }

    /**
     * Delete all purchases
     */
    int deleteAllPurchases() {
        return db.delete("purchases", null, null);
    }

    /**
     * Follows the same placeholder pattern as the other list methods. The list must be non-empty,
     * and the return value counts the deleted items.
     */
    int deleteConversationItems(List<Long> conversationItemIds) {
        StringBuilder query = new StringBuilder();
        query.append(ConversationItemColumns.Column.ID.getColumnName()).append(" IN (");
        final String[] whereArgs = new String[conversationItemIds.size()];
        whereArgs[conversationItemIds.size() - 1] = String.valueOf(conversationItemIds.get(conversationItemIds.size() - 1));
        for (int i = 0; i < conversationItemIds.size() - 1; i++) {
            query.append("?, ");
            whereArgs[i] = String.valueOf(conversationItemIds.get(i));
        }
        query.append("?)");
        return db.delete("conversation_item", query.toString(), whereArgs);
    }

    /**
     * Clears all synced server columns (picture, names, on-net status) from the contact table and
     * resets the server sync state
     */
    void resetContactServerInfo() {
        // Applies to every contact_address row, with no selection: sync state 2, on-net status 1,
        // and the three server columns cleared.
        ContentValues values = new ContentValues();
        values.put(ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName(), (byte) 2);
        values.putNull(ContactAddressColumns.Column.SERVER_PICTURE_URL.getColumnName());
        values.putNull(ContactAddressColumns.Column.SERVER_FIRST_NAME.getColumnName());
        values.putNull(ContactAddressColumns.Column.SERVER_LAST_NAME.getColumnName());
        values.put(ContactAddressColumns.Column.ONNET_STATUS.getColumnName(), (byte) 1);
        db.update("contact_address", values, null, null);
    }

    /**
     * Clears cached +1... numbers
     */
    void clearUsNumbers() {
        // The pattern is a literal in the SQL. LIKE '+1%' matches every E.164 value starting with
        // +1, and matching rows keep their ADDRESS.
        ContentValues values = new ContentValues();
        values.putNull(ContactAddressColumns.Column.ADDRESS_E164.getColumnName());
        StringBuilder query = new StringBuilder();
        query.append(ContactAddressColumns.Column.ADDRESS_E164.getColumnName())
                .append(" LIKE '+1%'");
        db.update("contact_address", values, query.toString(), null);
    }

    /**
     * Resets the native contact links for the given contactIds and resets the server sync state.
     *
     * @param contactIds the list of contact ids that need to be reset
     * @return the number of rows affected
     */
    long resetNativeContactLinks(List<Long> contactIds) {
        // Clears both native ids and both native names, and sets picture version 0 and sync state
        // 1 on the listed rows. The placeholder list follows the same pattern as the other list
        // methods and needs a non-empty list.
        ContentValues values = new ContentValues();
        values.putNull(ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName());
        values.putNull(ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName());
        values.putNull(ContactAddressColumns.Column.NATIVE_FIRST_NAME.getColumnName());
        values.putNull(ContactAddressColumns.Column.NATIVE_LAST_NAME.getColumnName());
        values.put(ContactAddressColumns.Column.NATIVE_PICTURE_VERSION.getColumnName(), 0);
        values.put(ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName(), (byte) 1);
        StringBuilder whereClause = new StringBuilder()
                .append(ContactAddressColumns.Column.ID.getColumnName())
                .append(" IN (");

        String[] whereArgs = new String[contactIds.size()];
        whereArgs[contactIds.size() - 1] = String.valueOf(contactIds.get(contactIds.size() - 1));
        for (int i = 0; i < contactIds.size() - 1; i++) {
            whereClause.append("?, ");
            whereArgs[i] = String.valueOf(contactIds.get(i));
        }
        whereClause.append("?)");

        return db.update("contact_address", values, whereClause.toString(), whereArgs);
    }

    /**
     * Delete contact addresses that are not linked to a native contact or native address and don't
     * have any messaging threads associated with them.
     */
    void deleteOrphanContactAddresses() {
        // Keeps any address used as a thread's address id. Under SQL's NOT IN rules, a single null
        // ADDRESS_ID in thread makes the test null for every row, and then nothing is deleted.
        String whereClause = ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName() + " IS NULL AND "
                + ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName() + " IS NULL AND "
                + ContactAddressColumns.Column.ID.getColumnName() + " NOT IN ("
                + "SELECT " + ThreadColumns.Column.ADDRESS_ID.getColumnName()
                + " FROM " + "thread" + ")";
        db.delete("contact_address", whereClause, null);
    }

    /**
     * Delete the tile with the given id, or, when a tile type other than -1 is given, the tiles
     * of that type for the given address id
     * @param id tile id, or address id when a tile type is given
     * @param tileType the tile type, or -1
     */
    public void deleteTile(long id, byte tileType) {
        final String whereClause;
        final String[] whereArgs;
        // For example, deleteTile(7, (byte) -1) removes tile 7, while deleteTile(7, (byte) 2)
        // removes every tile of type 2 at address 7.
        if (tileType == -1) {
            whereClause = TileColumns.Column.ID.getColumnName() + " = ?";
            whereArgs = new String[] { String.valueOf(id) };
        } else {
            whereClause = TileColumns.Column.ADDRESS_ID.getColumnName() + " = ? AND "
                    + TileColumns.Column.TILE_TYPE.getColumnName() + " = ?";
            whereArgs = new String[] { String.valueOf(id), String.valueOf(tileType) };
        }
        db.delete("tiles", whereClause, whereArgs);
    }

    public void deleteErrorReportsBefore(long timestamp) {
        // The bound is inclusive: a report at exactly timestamp is deleted too.
        String whereClause = ErrorReportColumns.Column.TIMESTAMP.getColumnName() + " <= ? ";
        String[] whereArgs = {String.valueOf(timestamp)};
        db.delete("error_reports", whereClause, whereArgs);
    }

    public void deleteOldestErrorReports(int numOldest) {
        StringBuilder whereClause = new StringBuilder();
        // The subquery picks the numOldest earliest ids by timestamp. A count of 0 deletes
        // nothing, and a negative count deletes every report, because SQLite treats a negative
        // LIMIT as having no limit.
        whereClause.append(ErrorReportColumns.Column.ID.getColumnName())
                .append(" IN (SELECT ").append(ErrorReportColumns.Column.ID.getColumnName())
                .append(" FROM ").append("error_reports")
                .append(" ORDER BY ").append(ErrorReportColumns.Column.TIMESTAMP.getColumnName())
                .append(" ASC LIMIT ? )");
        String[] whereArgs = {String.valueOf(numOldest)};
        db.delete("error_reports", whereClause.toString(), whereArgs);
    }

    public int deleteGroupMember(long groupId, long contactId) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(GroupMemberColumns.Column.GROUP_ID.getColumnName())
                .append(" = ? AND  ").append(GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getColumnName())
                .append(" = ?");
        String[] whereArgs = {String.valueOf(groupId), String.valueOf(contactId)};
        // Returns the number of membership rows removed, or 0 when the contact was not a member of
        // the group.
        return db.delete("group_members", whereClause.toString(), whereArgs);
    }

    /**
     * Delete groups with an exact group address match and active status.
     * @return number of deleted groups
     */
    public int deleteGroupsByAddressAndActive(String groupAddress) {
        final StringBuilder query = new StringBuilder();
        query.append(GroupColumns.Column.GROUP_ADDRESS.getColumnName()).append(" = ? ")
                .append(" AND ")
                .append(GroupColumns.Column.GROUP_ACTIVE.getColumnName())
                .append(" = ?");
        // Only rows with GROUP_ACTIVE equal to 1 are removed; inactive groups with the same
        // address are kept.
        final String[] args = {groupAddress, "1"};
        return db.delete("groups", query.toString(), args);
    }
}
