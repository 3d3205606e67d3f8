/*
 * Most methods here follow one pattern: fetch the MessagingDatabase singleton, build a task object
 * that carries the call's arguments, and pass it to runInTransaction, either directly or wrapped
 * by runWithCleanup in a ChainedTask. The task's result is cast to whatever type the caller's
 * signature needs. Bulk writes split their input with PhoneUtils.partition at size 200 and run
 * each piece as its own database pass, so a throw in a later piece leaves earlier pieces already
 * executed and skips the what code. Several writes also start NativeCommunicationsSyncService or
 * PingerCommunicationsService with the application context before posting their what code.
 */
package app.ads;

import static app.ads.Assertions.assertTrue;

import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.contacts.ContactsSyncService;
import com.galvidex.sideline.messages.NativeCommunicationsSyncService;
import com.galvidex.sideline.messages.PingerCommunicationsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static entry points over the MessagingDatabase singleton. Each call opens the database, runs one
 * task and releases it, and none may run on the UI thread. Writes then post a what code through
 * RequestService2 for listeners.
 */
public class ContactDatabase {
    public static Cursor queryAllContacts() {
        MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        // The cursor is returned after runInTransaction has released the database in its finally
        // block, and this class never closes it, so every Cursor-returning method here leaves
        // closing to the caller.
        return runInTransaction(messagingDatabase, new AllItemsQuery());
    }

    public static Cursor queryContactsByIds(final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "ids should be not null or empty");
        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        // Unlike AllItemsQuery, ListCursorQueryTask also receives the database instance itself
        // along with the id list, which must hold at least one id.
        return runInTransaction(messagingDatabase, new ListCursorQueryTask(messagingDatabase, list));
    }

    public static Cursor queryByGroupId(final long groupId) {
        assertTrue(BuildFlags.DEBUG && groupId > 0L, "groupId is invalid: " + groupId);
        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        return runInTransaction(messagingDatabase, new CursorLookupTask(messagingDatabase, groupId));
    }

    /**
     * The generic result of runInTransaction is auto-unboxed into a primitive long here, so the
     * task must produce a non-null Long; the same holds for every method below that returns long,
     * int or boolean.
     */
    public static long countContactAddresses(final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "contactAddressIds should be not null or empty");
        return runInTransaction(MessagingDatabase.getInstance(), new FirstLongListQueryTask(list));
    }

    public static Long[] getAddressIdArray(final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "contactAddressIds should be not null or empty");
        return runInTransaction(MessagingDatabase.getInstance(), new IdArrayQuery(list));
    }

    public static long countByGroupId(final long groupId) {
        assertTrue(BuildFlags.DEBUG && groupId > 0L, "groupId is invalid: " + groupId);
        return runInTransaction(MessagingDatabase.getInstance(), new FirstIdQuery(groupId));
    }

    /**
     * Passes a null filter string, so this is queryFilteredContacts with no text filter; both
     * flags go to CursorQueryTask unchanged and in the same order.
     */
    public static Cursor queryContacts(final List<Long> list, final boolean b, final boolean b2) {
        return queryFilteredContacts(null, list, b, b2);
    }

    public static Cursor queryFilteredContacts(final String s, final List<Long> list, final boolean b, final boolean b2) {
        return runInTransaction(MessagingDatabase.getInstance(), new CursorQueryTask(s, list, b, b2));
    }

    /**
     * Returns a boxed Integer, so a null task result reaches the caller as is, unlike
     * countAllConversationItems, which unboxes into int.
     */
    public static Integer countAllContacts() {
        return runInTransaction(MessagingDatabase.getInstance(), new QueryFirstIntTask());
    }

    /**
     * Requires a non-empty id and returns whether HasRowsQuery found a matching row.
     */
    public static boolean hasExternalId(final String s) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "external id cannot be null or empty");
        return runInTransaction(MessagingDatabase.getInstance(), new HasRowsQuery(s));
    }

    public static Cursor queryById(final long n) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "conversationItemId is invalid: " + n);
        return runInTransaction(MessagingDatabase.getInstance(), new ByIdQuery(n));
    }

    public static Cursor queryGroupItems(final long n) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "groupId is invalid: " + n);
        return runInTransaction(MessagingDatabase.getInstance(), new ByRowIdQuery(n));
    }

    /**
     * Needs at least one id, a zero-based start of 0 or more and a limit of 1 or more; all three
     * go into ByListRangeQuery in the same order.
     */
    public static Cursor queryContactAddressPage(final List<Long> list, final int start, final int n) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "contactAddressIds should have at least one element");
        assertTrue(BuildFlags.DEBUG && start >= 0, "start position is invalid: " + start);
        assertTrue(BuildFlags.DEBUG && n > 0, "limit is invalid: " + n);
        return runInTransaction(MessagingDatabase.getInstance(), new ByListRangeQuery(list, start, n));
    }

    public static Cursor queryGroupPage(final long n, final int n2) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "groupId is invalid: " + n);
        assertTrue(BuildFlags.DEBUG && n2 > 0, "limit is invalid: " + n2);
        return runInTransaction(MessagingDatabase.getInstance(), new ByIdLimitQuery(n, n2));
    }

    public static Cursor queryBySyncState(final byte b, final byte b2, final boolean b3) {
        // Delegates with a type byte of 0 and the type flag false, so callers that need no type
        // filter use this overload.
        return queryBySyncStateAndType(b, b2, b3, (byte)0, false);
    }

    /**
     * Only the second byte b2 must be positive; b and b4 are not checked. FlaggedQuery takes the
     * boolean b3 first and then the bytes, an order that differs from this signature.
     */
    public static Cursor queryBySyncStateAndType(final byte b, final byte b2, final boolean b3, final byte b4, final boolean b5) {
        assertTrue(BuildFlags.DEBUG && b2 > 0, "syncState is invalid: " + b2);
        return runInTransaction(MessagingDatabase.getInstance(), new FlaggedQuery(b3, b, b2, b4, b5));
    }

    public static Cursor queryItems() {
        return runInTransaction(MessagingDatabase.getInstance(), new ItemsQuery());
    }

    /**
     * Both bytes must be positive, and they reach ByTypePairQuery in the same order as the
     * parameters.
     */
    public static Cursor queryByMessageState(final byte b, final byte b2) {
        assertTrue(BuildFlags.DEBUG && b2 > 0, "messageState is invalid: " + b2);
        assertTrue(BuildFlags.DEBUG && b > 0, "method is invalid: " + b);
        return runInTransaction(MessagingDatabase.getInstance(), new ByTypePairQuery(b, b2));
    }

    public static Cursor queryByMethod(final byte b) {
        assertTrue(BuildFlags.DEBUG && b > 0, "method is invalid: " + b);
        return runInTransaction(MessagingDatabase.getInstance(), new ByTypeQuery(b));
    }

    public static Cursor queryAllConversationItems() {
        return runInTransaction(MessagingDatabase.getInstance(), new AllRowsCursorTask());
    }

    public static Cursor queryGroupMembers(final long groupId) {
        assertTrue(BuildFlags.DEBUG && groupId > 0L, "groupId is invalid: " + groupId);
        return runInTransaction(MessagingDatabase.getInstance(), new CursorByIdQueryTask(groupId));
    }

    /**
     * Unlike the other group lookups, the id is not checked before the query, and the result is
     * unboxed into long.
     */
    public static long getLatestIdByGroup(final long n) {
        return runInTransaction(MessagingDatabase.getInstance(), new FirstLongByIdQueryTask(n));
    }

    public static int countAllConversationItems() {
        return runInTransaction(MessagingDatabase.getInstance(), new FirstIntQueryTask());
    }

    /**
     * Yields -1 as the not-found value when findByAddress returns null, otherwise the id of the
     * row found; callers must test for -1 rather than null.
     */
    public static long getIdByAddress(final String s) {
        final ContactAddress byAddress = findByAddress(s);
        long id;
        if (byAddress != null) {
            id = byAddress.getId();
        }
        else {
            id = -1L;
        }
        return id;
    }

    public static ContactAddress findByAddress(final String s) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "address is empty or null");
        // The flag is true exactly when the address has 10 or more characters: "0123456789" gives
        // true and "12345" gives false. findContact hands the address and that flag to
        // ContactLookupTask2.
        return findContact(s, s.length() >= 10);
    }

    static ContactAddress findContact(final String s, final boolean b) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "address is empty or null");
        return runInTransaction(MessagingDatabase.getInstance(), new ContactLookupTask2(s, b));
    }

    // A single row is returned as is; among several rows the one whose stored address matches is taken.
    static ContactAddress findContactInCursor(final String s, final String[] array, boolean matches) {
        Cursor queryContactAddressesByAddress = null;
        // When matches is true the database is queried with the PhoneUtils.normalize form, and the
        // query's third argument is the inverse of matches. The per-row comparison below still
        // uses the raw input s.
        final String s2 = matches ? PhoneUtils.normalize(s) : s;
        try {
            queryContactAddressesByAddress = MessagingDatabase.getInstance().queryContactAddressesByAddress(s2, array, !matches);
            // Exactly one row is taken without comparing its address, so a single loose hit is
            // returned even if numbersMatch would reject it.
            if (queryContactAddressesByAddress.getCount() == 1) {
                if (queryContactAddressesByAddress.moveToFirst()) {
                    return new ContactAddress(queryContactAddressesByAddress);
                }
                return null;
            }
            // With zero rows the loop never runs and null is returned; with several rows the first
            // one, in query order, whose column index 3 passes PhoneUtils.numbersMatch against the
            // raw input wins, and null is returned if none does.
            while (queryContactAddressesByAddress.moveToNext()) {
                if (PhoneUtils.numbersMatch(queryContactAddressesByAddress.getString(3), s)) {
                    return new ContactAddress(queryContactAddressesByAddress);
                }
            }
            return null;
        }
        finally {
            // Runs on every path, including a throw from the ContactAddress constructor. If the
            // query itself threw, the cursor is still null here.
            DbUtils2.closeQuietly(queryContactAddressesByAddress);
        }
    }

    public static ContactAddress findContactByAddressId(final long n) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "invalid contactAddressId " + n);
        // The id must be positive; ContactByIdQueryTask alone decides whether null comes back for
        // a missing row.
        return runInTransaction(MessagingDatabase.getInstance(), new ContactByIdQueryTask(n));
    }

    public static Cursor queryByContactId(final long n) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "id is invalid: " + n);
        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        // Like queryContactsByIds, this passes the database instance into the task in addition to
        // the id.
        return runInTransaction(messagingDatabase, new CursorByLongQueryTask(messagingDatabase, n));
    }

    public static ContactAddress findContactByDefaultType(final String s) {
        // Uses address type 1 as the default; findContactByAddressAndType passes any type byte
        // through unchecked.
        return findContactByAddressAndType(s, (byte)1);
    }

    public static ContactAddress findContactByAddressAndType(final String s, final byte b) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "address is empty or null");
        return runInTransaction(MessagingDatabase.getInstance(), new ContactAddressCreateTask(s, b));
    }

    public static Cursor queryByAddress(final String address) {
        // Unlike the other address lookups, the address is not checked for emptiness before it
        // reaches AddressCursorQueryTask.
        return runInTransaction(MessagingDatabase.getInstance(), new AddressCursorQueryTask(address));
    }

    public static Cursor queryAllContactsOrdered() {
        return runInTransaction(MessagingDatabase.getInstance(), new AllCursorQueryTask());
    }

    public static Cursor queryByIdAndFlag(final long n, final boolean b) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "id is invalid: " + n);
        // ConditionalCursorQueryTask takes the flag first and the id second. listIdsByIdAndFlag
        // below feeds the same pair to IdListQueryTask in the same order.
        return runInTransaction(MessagingDatabase.getInstance(), new ConditionalCursorQueryTask(b, n));
    }

    public static List<Long> listIdsByIdAndFlag(final long n, final boolean b) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "id is invalid: " + n);
        return runInTransaction(MessagingDatabase.getInstance(), new IdListQueryTask(b, n));
    }

    public static long queryLongByAddressId(final long n) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "contactAddressId is invalid: " + n);
        return runInTransaction(MessagingDatabase.getInstance(), new SecondLongQueryTask(n));
    }

    /**
     * Only the first byte must be positive; b2 and the flag are passed through unchecked.
     */
    public static Cursor queryByServerSyncState(final byte b, final byte b2, final boolean b3) {
        assertTrue(BuildFlags.DEBUG && b > 0, "serverSyncState is invalid: " + b);
        return runInTransaction(MessagingDatabase.getInstance(), new FilteredCursorQueryTask(b, b2, b3));
    }

    public static Cursor queryDirtyContacts() {
        return runInTransaction(MessagingDatabase.getInstance(), new SimpleCursorQueryTask());
    }

    public static Cursor queryPendingContacts() {
        return runInTransaction(MessagingDatabase.getInstance(), new CursorQueryRTask());
    }

    public static Cursor queryByAddressType(final byte b) {
        assertTrue(BuildFlags.DEBUG && b > 0, "addressType is invalid");
        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        return runInTransaction(messagingDatabase, new CursorByByteQueryTask(messagingDatabase, b));
    }

    public static Long findFirstLongByType(final byte b) {
        // The check admits only type bytes 5, 6 and 7, since b > 4 excludes 4 and b <= 7 includes
        // 7.
        assertTrue(BuildFlags.DEBUG && b > 4 && b <= 7, "method should only be used for native items: " + b);
        return runInTransaction(MessagingDatabase.getInstance(), new FirstLongByByteQueryTask(b));
    }

    public static Long findFirstLong() {
        // This and getMaxConversationItemId run the same MaxIdQueryTask and differ only in its
        // boolean; syncAddressRecords unboxes this result as the starting value of its insert
        // chain.
        return runInTransaction(MessagingDatabase.getInstance(), new MaxIdQueryTask(false));
    }

    public static Long getMaxConversationItemId() {
        return runInTransaction(MessagingDatabase.getInstance(), new MaxIdQueryTask(true));
    }

    public static Cursor queryByState(final byte b) {
        assertTrue(BuildFlags.DEBUG && b > 0, "state is invalid: " + b);
        return runInTransaction(MessagingDatabase.getInstance(), new CursorByTypeQueryTask(b));
    }

    /**
     * The returned JsonSettings is dereferenced without a null check by saveUserInfo, so a user
     * looked up that way must already exist.
     */
    public static JsonSettings findUserByUserId(final String s) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "userId is empty or null");
        return runInTransaction(MessagingDatabase.getInstance(), new ContactNameQueryTask(s));
    }

    public static int countUsers() {
        return runInTransaction(MessagingDatabase.getInstance(), new CountQueryTask());
    }

    public static List<ChatThread> listAllAccounts() {
        return runInTransaction(MessagingDatabase.getInstance(), new ChatThreadListQueryTask());
    }

    public static int countPendingItems() {
        return runInTransaction(MessagingDatabase.getInstance(), new CountQuery());
    }

    public static ChatThread getFirstRecord() {
        return runInTransaction(MessagingDatabase.getInstance(), new FirstRecordQueryTask());
    }

    public static Cursor queryGroupCursor(final long n, final boolean b) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "groupdId is invalid: " + n);
        return runInTransaction(MessagingDatabase.getInstance(), new CursorQuery(n, b));
    }

    public static long getFirstGroupId(final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "groupdIds is invalid");
        return runInTransaction(MessagingDatabase.getInstance(), new FirstIdForListQuery(list));
    }

    public static Map<String, Long> getAddressIdMap() {
        return runInTransaction(MessagingDatabase.getInstance(), new NameIdMapQuery());
    }

    public static List<Pair<Long, Long>> listGroupPairs(final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "groupIds argument is not valid");
        return runInTransaction(MessagingDatabase.getInstance(), new IdPairListQuery(list));
    }

    public static long getContactIdByAddress(final String s) {
        // Always asks for creation flag true and keeps only the id half of the pair, unboxing
        // Pair.first into long.
        return findContactIdAndNew(s, true).first;
    }

    public static Pair<Long, Boolean> findContactIdAndNew(final String s, final boolean b) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "address should not be empty");
        return runInTransaction(MessagingDatabase.getInstance(), new IdAndFlagQuery(s, b));
    }

    /**
     * Returns the task's boolean as is and posts no what code, unlike removeAddressFromThread.
     */
    public static boolean updateThreadText(final long n, final String s, final String s2) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "threadId is invalid: " + n);
        return runInTransaction(MessagingDatabase.getInstance(), new ExistsQuery(n, s, s2));
    }

    /**
     * The what code 3021 is posted only after the task returns; if it throws, no notification goes
     * out. The trailing id list is not checked.
     */
    public static boolean removeAddressFromThread(final long n, final long n2, final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "threadId is invalid: " + n);
        assertTrue(BuildFlags.DEBUG && n2 > 0L, "addressId is invalid: " + n2);
        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        final boolean booleanValue = runInTransaction(MessagingDatabase.getInstance(), new InsertAddressTransaction(messagingDatabase, n, n2, list));
        RequestService2.getInstance().sendWhat(3021);
        return booleanValue;
    }

    /**
     * Runs as one pass without partitioning, discards the task's result and posts 3010.
     */
    public static void updatePictureVersions(final List<Pair<Long, Integer>> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "pictureVersionToBeUpdated is null or empty");
        runWithCleanup(MessagingDatabase.getInstance(), new UpdatePairsTransaction(list));
        RequestService2.getInstance().sendWhat(3010);
    }

    /**
     * The three lists are parallel, index i of each describing the same contact.
     * UpdateAddressesTransaction takes them as ids, sync states, then names, which differs from
     * this parameter order.
     */
    public static void updateNativeContactNames(final List<Long> list, final List<Pair<String, String>> list2, final List<Byte> list3) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "nativeContactIds is null or empty");
        assertTrue(BuildFlags.DEBUG && list2 != null && list2.size() > 0, "names is null or empty");
        assertTrue(BuildFlags.DEBUG && list3 != null && list3.size() > 0, "syncStates is null or empty");
        assertTrue(BuildFlags.DEBUG && list.size() == list2.size(), "nativeContactIds, names should have the equal size");
        assertTrue(BuildFlags.DEBUG && list.size() == list3.size(), "nativeContactIds, syncStates should have the equal size");
        runWithCleanup(MessagingDatabase.getInstance(), new UpdateAddressesTransaction(list, list3, list2));
        RequestService2.getInstance().sendWhat(3011);
    }

    public static void updatePingerServerAddresses(final List<Long> list, final List<PhoneNumberInfo> list2) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "idList is empty or null");
        assertTrue(BuildFlags.DEBUG && list2 != null && list2.size() > 0, "pingerServerAddresses is empty or null");
        assertTrue(BuildFlags.DEBUG && list.size() == list2.size(), "e164OnnetPairList and idList do not have the same size");
        // Both lists are partitioned with the same size, and with equal lengths the slice at index
        // i of each covers the same positions. Each slice pair is wrapped in singletonList, so
        // every task sees a list holding one slice.
        final List<List<Long>> partition = PhoneUtils.partition(list, 200);
        final List<List<PhoneNumberInfo>> partition2 = PhoneUtils.partition(list2, 200);
        for (int i = 0; i < partition.size(); ++i) {
            runWithCleanup(MessagingDatabase.getInstance(), new UpdateAddressListsTransaction(Collections.singletonList(partition.get(i)), Collections.singletonList(partition2.get(i))));
        }
        RequestService2.getInstance().sendWhat(3012);
    }

    /**
     * Each piece of 200 or fewer addresses goes through its own UpdateContactsTransaction pass;
     * the what code 3012, shared with updatePingerServerAddresses, is posted once after the last
     * piece.
     */
    public static void saveItems(final List<CheckPingerNetworkRequest.CheckedPingerAddress> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "itemsList is empty or null");
        final Iterator<List<CheckPingerNetworkRequest.CheckedPingerAddress>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            runWithCleanup(MessagingDatabase.getInstance(), new UpdateContactsTransaction(iterator.next()));
        }
        RequestService2.getInstance().sendWhat(3012);
    }

    /**
     * Each piece is written by its own pass, and no what code is posted afterwards, unlike
     * markIdsSynced.
     */
    public static void updateSyncStateForIds(final List<Long> list, final byte b) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "idList is null or size is empty");
        final Iterator<List<Long>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            runWithCleanup(MessagingDatabase.getInstance(), new UpdateStatusTransaction(iterator.next(), b));
        }
    }

    /**
     * Each piece is handed to DeleteIdsTransaction in its own pass, and 3018 is posted once after
     * all pieces.
     */
    public static void markIdsSynced(final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "idList is null or size is empty");
        final Iterator<List<Long>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            runWithCleanup(MessagingDatabase.getInstance(), new DeleteIdsTransaction(iterator.next()));
        }
        RequestService2.getInstance().sendWhat(3018);
    }

    /**
     * No arguments are checked here, and the first parameter n is passed last to
     * ThreadStateUpdateTask, after the two other ids, the text, the int and the flag.
     */
    public static boolean updateConversationItem(final long n, final long n2, final long n3, final String s, final int n4, final boolean b) {
        final boolean booleanValue = runWithCleanup(MessagingDatabase.getInstance(), new ThreadStateUpdateTask(n2, n3, s, n4, b, n));
        RequestService2.getInstance().sendWhat(3019);
        return booleanValue;
    }

    public static boolean updateErrorCode(final long n, final String s, final int n2) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "conversationItemId is invalid: " + n);
        assertTrue(BuildFlags.DEBUG && n2 > 0, "errorCode is invalid: " + n2);
        // Runs the task directly through runInTransaction rather than runWithCleanup, yet posts
        // the same 3019 as updateConversationItem.
        final boolean booleanValue = runInTransaction(MessagingDatabase.getInstance(), new ThreadStateQueryTask(n, s, n2));
        RequestService2.getInstance().sendWhat(3019);
        return booleanValue;
    }

    /**
     * BulkSetFlagsTask runs once per piece and no what code follows; updateMessageStateForIds
     * below uses BulkClearFlagsTask and does post 3019.
     */
    public static void updateSyncState(final List<Long> list, final byte b) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "conversationItemIds is null or size is empty");
        assertTrue(BuildFlags.DEBUG && b > 0, "syncState is invalid: " + b);
        final Iterator<List<Long>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            runWithCleanup(MessagingDatabase.getInstance(), new BulkSetFlagsTask(iterator.next(), b));
        }
    }

    public static void updateMessageStateForIds(final List<Long> list, final byte b) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "conversationItemIds is null or size is empty");
        assertTrue(BuildFlags.DEBUG && b > 0, "messageState is invalid: " + b);
        final Iterator<List<Long>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            runWithCleanup(MessagingDatabase.getInstance(), new BulkClearFlagsTask(iterator.next(), b));
        }
        RequestService2.getInstance().sendWhat(3019);
    }

    /**
     * The two services start only after the task returns, native sync before the Pinger update,
     * and 3021 is posted last.
     */
    public static boolean deleteCheckedItems(final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "contactAddressIds is empty or null");
        final boolean booleanValue = runWithCleanup(MessagingDatabase.getInstance(), new DeleteCheckedItemsTask(list));
        NativeCommunicationsSyncService.startSync(TFApplication.getApp().getApplicationContext());
        PingerCommunicationsService.startUpdateCommunications(TFApplication.getApp().getApplicationContext());
        RequestService2.getInstance().sendWhat(3021);
        return booleanValue;
    }

    public static boolean deleteGroupById(final long n) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "groupId is invalid: " + n);
        final boolean booleanValue = runWithCleanup(MessagingDatabase.getInstance(), new DeleteItemIfExistsTask(n));
        // Unlike deleteCheckedItems, only the Pinger communications update is started.
        PingerCommunicationsService.startUpdateCommunications(TFApplication.getApp().getApplicationContext());
        RequestService2.getInstance().sendWhat(3021);
        return booleanValue;
    }

    public static void updateConversationItemContent(final long n, final String s, final String s2) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "conversationItemId is invalid: " + n);
        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        // The task's result is discarded and no what code is posted.
        runInTransaction(messagingDatabase, new ConversationLookupTask(messagingDatabase, n, s, s2));
    }

    public static boolean updateOrderState(final String s, final byte b) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "orderId is empty or null");
        assertTrue(BuildFlags.DEBUG && b > 0, "state is invalid: " + b);
        // None of these three single-record updates posts a what code; each returns the task's
        // boolean unboxed.
        return runInTransaction(MessagingDatabase.getInstance(), new ByteStringQueryTask(s, b));
    }

    public static boolean updateGroupName(final long n, final String s) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "groupId is invalid: " + n);
        return runInTransaction(MessagingDatabase.getInstance(), new FlagQueryTask(n, s));
    }

    public static boolean updateGroupPhone(final long n, final String s) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "groupId is invalid: " + n);
        return runInTransaction(MessagingDatabase.getInstance(), new AltFlagQueryTask(n, s));
    }

    public static void markAddressDeleted(final String s, final boolean b) {
        // A single address is wrapped in a singletonList, so both overloads go through one
        // ListUpdateTask pass without partitioning.
        markAddressesDeleted(Collections.<String>singletonList(s), b);
    }

    public static void markAddressesDeleted(final List<String> list, final boolean b) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "addresses is null or empty");
        runInTransaction(MessagingDatabase.getInstance(), new ListUpdateTask(list, b));
    }

    public static void updateUserInfo(final String s, final Object o) {
        // Defaults the user id to the one in the current TextFreeService state; saveUserInfo below
        // does the same.
        updateUserInfo(s, o, TextFreeService.getInstance().getState().getUserId());
    }

    public static void updateUserInfo(final String s, final Object o, final String s2) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "userInfo is null");
        // Unlike saveUserInfo, this overload does not call the database here; the work is handed
        // to ContactUpdateAsyncTask through execute.
        new ContactUpdateAsyncTask(s, o, s2).execute(new Void[0]);
    }

    public static void saveUserInfo(final String s, final Object o) {
        saveUserInfo(s, o, TextFreeService.getInstance().getState().getUserId());
    }

    public static void saveUserInfo(final String s, final Object o, final String s2) {
        // Two separate database passes are made: the user is loaded, the key s is set to o in
        // memory, and the whole record is then saved, with saveUser's result discarded.
        final JsonSettings userByUserId = findUserByUserId(s2);
        userByUserId.put(s, o);
        saveUser(userByUserId);
    }

    public static boolean updateDisplayNames(final List<Pair<Long, String>> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "toUpdatePairList is emtpy or null");
        return runWithCleanup(MessagingDatabase.getInstance(), new AddressUpdateTask2(list));
    }

    /**
     * The record's getName value is checked as the user id and must be non-empty before
     * ConversationQueryTask stores it.
     */
    private static boolean saveUser(final JsonSettings userInfo) {
        assertTrue(BuildFlags.DEBUG && userInfo != null, "userInfo is null");
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(userInfo.getName()), "userId is null or empty");
        return runInTransaction(MessagingDatabase.getInstance(), new ConversationQueryTask(userInfo));
    }

    public static void saveConversationItems(final List<MessageRecord> list, final boolean b) {
        // Always passes true for the notification flag and forwards the caller's flag as the task
        // flag.
        processReceivedMessages(list, true, b);
    }

    public static void processReceivedMessages(final List<MessageRecord> list, final boolean b, final boolean b2) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "conversationItems should have at least one element");
        // Five collections, threadCache among them, are created once and handed to every
        // ConversationInsertTask, so entries gathered by one piece are visible while later pieces
        // run. Afterwards map feeds GetGroupMembersRequest and list2 feeds the notification
        // helper.
        final HashMap hashMap = new HashMap<>();
        final Map map = new HashMap<>();
        final HashMap hashMap2 = new HashMap<>();
        final LongSparseArray threadCache = new LongSparseArray<>();
        final List list2 = new ArrayList<>();
        boolean b3 = false;
        boolean b4 = false;
        final Iterator<List<MessageRecord>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            final Pair pair = runWithCleanup(MessagingDatabase.getInstance(), new ConversationInsertTask(iterator.next(), map, hashMap, list2, b2, hashMap2, threadCache));
            // Flags are OR-ed across pieces, so once set they stay set: pieces returning (true,
            // false) and then (false, true) leave b4 and b3 both true.
            b4 |= (Boolean) pair.first;
            b3 |= (Boolean) pair.second;
        }
        RequestService2.getInstance().sendWhat(3009);
        // Group members are requested if any piece set b3, or, with a session open, if
        // getCommunicationsSince is -1 and at least one piece added to map.
        if (b3 || (TextFreeService.getInstance().hasSession() && AccountManagerHolder.getInstance4().getCommunicationsSince() == -1L && map.size() > 0)) {
            new GetGroupMembersRequest(map).start();
        }
        if (b && b4 && TextFreeService.getInstance().hasSession()) {
            // queryItems makes a further database pass to fetch the cursor shown in the unread
            // notification; this happens only when the caller asked to notify and some piece set
            // b4.
            CallNotificationHelper.showUnreadNotification(TFApplication.getInstance().getApplicationContext(), queryItems());
            if (!list2.isEmpty()) {
                CallNotificationHelper.handleConversationItems(list2);
            }
        }
        // The same session and non-production check starts a contacts sync post in
        // getIdByAddressAndType.
        if (TextFreeService.getInstance().hasSession() && !TFApplication.getApp().isProduction()) {
            ContactsSyncService.startSyncPost(TFApplication.getApp().getApplicationContext());
        }
    }

    public static boolean insertReceivedMessages(final List<MessageRecord> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "receivedMessages is null or empty");
        // Runs all received messages in one pass without partitioning and unboxes the task's
        // boolean.
        return runInTransaction(MessagingDatabase.getInstance(), new MissingRecordCheckTask(list));
    }

    public static void savePurchases(final List<ConversationUpdate> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "purchases is null or empty");
        runInTransaction(MessagingDatabase.getInstance(), new ContactListUpdateTask(list));
        RequestService2.getInstance().sendWhat(3020);
    }

    public static void deleteOldConversationItems(final int n) {
        assertTrue(BuildFlags.DEBUG && n > 0, "limit is invalid");
        // Both this and updateAddressState post 3015, so listeners of that code cannot tell the
        // two writes apart.
        runWithCleanup(MessagingDatabase.getInstance(), new ResetDatabaseTask(n));
        RequestService2.getInstance().sendWhat(3015);
    }

    public static void updateAddressState(final long n, final byte b) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "addressId is invalid: " + n);
        runInTransaction(MessagingDatabase.getInstance(), new CounterUpdateTask(n, b));
        RequestService2.getInstance().sendWhat(3015);
    }

    public static long getIdByAddressAndType(final String s, final byte b) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "address is null or empty");
        assertTrue(BuildFlags.DEBUG && b > 0, "invalid addressType: " + b);
        // The task result is unboxed into long before the optional sync post, so the post starts
        // only after the lookup succeeds.
        final long longValue = runInTransaction(MessagingDatabase.getInstance(), new LookupIdTask(s, b));
        if (TextFreeService.getInstance().hasSession() && !TFApplication.getApp().isProduction()) {
            ContactsSyncService.startSyncPost(TFApplication.getApp().getApplicationContext());
        }
        return longValue;
    }

    public static List<Long> insertAddresses(final List<Pair<String, Byte>> list) {
        // Only non-null is required, so an empty list is accepted. list2 is shared by every
        // CollectIdsTask, which lets ids from all pieces accumulate in the one list returned.
        assertTrue(BuildFlags.DEBUG && list != null, "The array is empty or null");
        final ArrayList<Long> list2 = new ArrayList<>();
        final Iterator<List<Pair<String, Byte>>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            runWithCleanup(MessagingDatabase.getInstance(), new CollectIdsTask(iterator.next(), list2));
        }
        return list2;
    }

    public static void insertAddressPair(final Pair<String, Byte> pair) {
        assertTrue(BuildFlags.DEBUG && pair != null, "The array is empty or null");
        // A single pair needs no partitioning, and no what code is posted.
        runWithCleanup(MessagingDatabase.getInstance(), new SingleAddressTask(pair));
    }

    public static void updateGroupMembers(final List<Pair<Long, Long>> list) {
        assertTrue(BuildFlags.DEBUG && list != null, "The array is empty or null");
        final Iterator<List<Pair<Long, Long>>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            runWithCleanup(MessagingDatabase.getInstance(), new PairUpdateTask2(iterator.next()));
        }
        RequestService2.getInstance().sendWhat(3024);
    }

    public static void syncAddressRecords(final List<Integer> list, final List<Integer> list2, final Cursor cursor, final byte b) {
        // At least one of the two position lists must be non-empty; the same cursor is shared by
        // every task in both loops.
        assertTrue(BuildFlags.DEBUG && list != null && list2 != null && (list.size() > 0 || list2.size() > 0), "One or both of the arrays are empty or null");
        assertTrue(BuildFlags.DEBUG && b > 0, "adressType is invalid");
        final MessagingDatabase messagingDatabase = MessagingDatabase.getInstance();
        long n = findFirstLong();
        final Iterator<List<Integer>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            // Each AddressInsertTask receives the value returned by the previous one, starting
            // from findFirstLong, so pieces must run in this order. That start value is unboxed,
            // so MaxIdQueryTask must produce a non-null value.
            n = runWithCleanup(messagingDatabase, new AddressInsertTask(n, iterator.next(), cursor, b, messagingDatabase));
        }
        final Iterator<List<Integer>> iterator2 = PhoneUtils.partition(list2, 200).iterator();
        while (iterator2.hasNext()) {
            // The second list is processed only after every insert piece has finished, reusing the
            // same cursor and type byte.
            runWithCleanup(messagingDatabase, new RowInsertTask(iterator2.next(), cursor, messagingDatabase, b));
        }
        RequestService2.getInstance().sendWhat(3017);
    }

    public static Long insertRecord(final ChatThread chatThread) {
        return runInTransaction(MessagingDatabase.getInstance(), new SaveTrimTask(chatThread));
    }

    public static void updateTileOrder(final long n, final int n2, final long n3, final int n4) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "tileId is invalid: " + n);
        assertTrue(BuildFlags.DEBUG && n2 > 0, "tileOrder is invalid: " + n2);
        assertTrue(BuildFlags.DEBUG && n3 > 0L, "tileId is invalid: " + n3);
        assertTrue(BuildFlags.DEBUG && n4 > 0, "tileOrder is invalid: " + n4);
        // RangeUpdateTask takes both tile ids first and then both orders, so the argument order
        // differs from this signature.
        runWithCleanup(MessagingDatabase.getInstance(), new RangeUpdateTask(n, n3, n2, n4));
    }

    public static void clearTable() {
        // No what code is posted after this reset, unlike deleteOrphans.
        runWithCleanup(MessagingDatabase.getInstance(), new DatabaseResetTask());
    }

    public static void markSyncedUpTo(final long n, final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "latestConversationItemId is invalid: " + n);
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "conversationItemIds is empty or null");
        final Iterator<List<Long>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            // Every piece receives the same latest id n; after all pieces, both communication
            // services are updated and 3014 is posted.
            runWithCleanup(MessagingDatabase.getInstance(), new FlagUpdateTask(iterator.next(), n));
        }
        PingerCommunicationsService.startUpdateCommunications(TFApplication.getApp().getApplicationContext());
        NativeCommunicationsSyncService.startUpdate(TFApplication.getApp().getApplicationContext());
        RequestService2.getInstance().sendWhat(3014);
    }

    public static void updateGroupConversations(final long n, final List<Long> list, final long groupId) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "latestConversationItemId is invalid: " + n);
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "conversationItemIds is empty or null");
        assertTrue(BuildFlags.DEBUG && groupId > 0L, "groupId is invalid: " + groupId);
        final Iterator<List<Long>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            // Same as markSyncedUpTo with the group id added to each task, but only the Pinger
            // update is started afterwards.
            runWithCleanup(MessagingDatabase.getInstance(), new FlagUpdateWithValueTask(iterator.next(), n, groupId));
        }
        PingerCommunicationsService.startUpdateCommunications(TFApplication.getApp().getApplicationContext());
        RequestService2.getInstance().sendWhat(3014);
    }

    public static void deleteContactAddress(final long b) {
        assertTrue(BuildFlags.DEBUG && b > 0L, "contactAddressId is invalid: " + b);
        // FlagSetTask runs as one pass; both services are updated and 3013 follows.
        runWithCleanup(MessagingDatabase.getInstance(), new FlagSetTask(b));
        PingerCommunicationsService.startUpdateCommunications(TFApplication.getApp().getApplicationContext());
        NativeCommunicationsSyncService.startUpdate(TFApplication.getApp().getApplicationContext());
        RequestService2.getInstance().sendWhat(3013);
    }

    public static void deleteGroup(final long b) {
        assertTrue(BuildFlags.DEBUG && b > 0L, "groupId is invalid: " + b);
        // Uses FlagClearTask where deleteContactAddress uses FlagSetTask, updates only the Pinger
        // service and posts the same 3013.
        runWithCleanup(MessagingDatabase.getInstance(), new FlagClearTask(b));
        PingerCommunicationsService.startUpdateCommunications(TFApplication.getApp().getApplicationContext());
        RequestService2.getInstance().sendWhat(3013);
    }

    public static void deleteConversationItems(final List<Long> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "conversationItemIds should be not null or empty");
        // Runs the whole id list in one pass without partitioning, then posts 3014.
        runWithCleanup(MessagingDatabase.getInstance(), new ThreadUpdateTask(list));
        RequestService2.getInstance().sendWhat(3014);
    }

    public static void deleteOrphans() {
        runWithCleanup(MessagingDatabase.getInstance(), new ResetTask());
        RequestService2.getInstance().sendWhat(3023);
    }

    public static void removeGroupMembers(final List<Pair<Long, Long>> list) {
        assertTrue(BuildFlags.DEBUG && list != null && list.size() > 0, "groupMemberIds argument is not valid");
        final Iterator<List<Pair<Long, Long>>> iterator = PhoneUtils.partition(list, 200).iterator();
        while (iterator.hasNext()) {
            runWithCleanup(MessagingDatabase.getInstance(), new PairUpdateTask(iterator.next()));
        }
        RequestService2.getInstance().sendWhat(3025);
    }

    public static void deleteGroupByPhoneNumber(final String s) {
        assertTrue(BuildFlags.DEBUG && !TextUtils.isEmpty(s), "groupPhoneNumber argument is emtpy or null");
        runInTransaction(MessagingDatabase.getInstance(), new DeleteByStringTask(s));
    }

    public static void resetItemState(final long n) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "id is invalid: " + n);
        // Passes -1 as the state; updateStateById checks only the id, so a negative state byte
        // reaches UpdateFlagsTask, and 3016 is posted as for any other state.
        updateStateById(n, (byte)-1);
    }

    public static void updateStateById(final long n, final byte b) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "id is invalid: " + n);
        runInTransaction(MessagingDatabase.getInstance(), new UpdateFlagsTask(n, b));
        RequestService2.getInstance().sendWhat(3016);
    }

    public static void deleteOlderThan(final long n) {
        assertTrue(BuildFlags.DEBUG && n > 0L, "timestamp is invalid: " + n);
        // The timestamp must be positive; no what code is posted after this delete.
        runInTransaction(MessagingDatabase.getInstance(), new DeleteByIdTask(n));
    }

    /**
     * The unchecked cast lets the caller's return type choose T. A mismatch surfaces as
     * ClassCastException at the caller's assignment: a task returning Integer to
     * countContactAddresses, which expects Long, would fail there.
     */
    @SuppressWarnings("unchecked")
    private static <T> T runInTransaction(final ManagedDatabase<?> managedDatabase, final ManagedDatabase.TransactionBody transactionBody) {
        try {
            // The finally block pairs this open with release even when open, the thread check or
            // the task throws, so no path leaves the database held.
            managedDatabase.open();
            Assertions.assertTrue(BuildFlags.DEBUG && Looper.getMainLooper() != Looper.myLooper(), "Do not run db stuff on UI thread");
            return (T) transactionBody.execute();
        }
        finally {
            DbUtils2.release(managedDatabase);
        }
    }

    /**
     * The body is wrapped in a ChainedTask built with the same database, and that wrapper goes
     * through a single runInTransaction call, so open and release still happen once per call.
     */
    private static <T> T runWithCleanup(final ManagedDatabase<?> managedDatabase, final ManagedDatabase.TransactionBody transactionBody) {
        return runInTransaction(managedDatabase, new ChainedTask(managedDatabase, transactionBody));
    }
}
