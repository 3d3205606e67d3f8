/*
 * Keeps the app's contact database in step with the Android address book and with the server,
 * doing each kind of work in the background when an intent with a matching action arrives. Native
 * phones and emails are compared with stored rows first, and this can raise the stored biggest
 * native contact id, which then caps which contacts the name and picture merges read. Local
 * changes start a server post only while the app is in the foreground with a session. Post, delete
 * and get requests write the server's answers back into the database. An instance field chains the
 * address pass and the name/picture pass so that a START pass with no changes runs both sides
 * again.
 */
package com.galvidex.sideline.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.sideline.app.LimitedTasksIntentService;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.messages.NativeCommunicationsSyncService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import app.ads.CheckPingerNetworkRequest;
import app.ads.FileLogger;
import app.ads.Assertions;
import app.ads.PhoneNumberInfo;
import app.ads.ContactDatabase;
import app.ads.DbUtils2;
import app.ads.BuildFlags;
import app.ads.DeleteContactsRequest;
import app.ads.ContactsGetRequest;
import app.ads.ContactsPostRequest;
import app.ads.AccountManagerHolder;
import app.ads.MessageLabels;
import app.ads.ContactAddress;
import app.ads.ContactItem;
import app.ads.TextFreeService;
import app.ads.PhoneUtils;

public class ContactsSyncService extends LimitedTasksIntentService {
    /**
     * Kept on the service instance, so it carries over between intents handled by that instance,
     * and it is null until an intent sets START. syncNamesAndPictures moves it from START to
     * SYNCING, and syncNativeAddresses moves it from SYNCING to FINISHED.
     */
    private ContactDetailSyncState contactDetailSyncState;

    public ContactsSyncService() {
        super(ContactsSyncService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        FileLogger.TimedLogger splitLogger = new FileLogger.TimedLogger("CM");
        // Each action runs its own branch, and an unknown action does nothing beyond the parent's
        // handling.
        if ("load_native_contact_addresses".equals(intent.getAction())) {
            syncNativeAddresses(getApplicationContext(), splitLogger);
            if (AccountManagerHolder.getInstance4().isStartNativeCommunicationsSync()) {
                NativeCommunicationsSyncService.startMessageSync(getApplicationContext());
                // The flag is cleared once the sync starts, so message sync, and call sync when
                // enabled, starts only once each time the flag is set.
                AccountManagerHolder.getInstance4().setStartNativeCommunicationsSync(false);
                if (AccountManagerHolder.getInstance4().isSendDeviceCalls()) {
                    NativeCommunicationsSyncService.startCallSync(getApplicationContext());
                }
                splitLogger.logElapsed("native communication sync started");
            }
        } else if ("load_native_contact_names_and_pictures".equals(intent.getAction())) {
            // Only this extra enters START; without it the field keeps whatever value an earlier
            // intent left.
            if (intent.getBooleanExtra("contact_detail_sync_state_start", false)) {
                contactDetailSyncState = ContactDetailSyncState.START;
            }
            syncNamesAndPictures(getApplicationContext(), splitLogger);
        } else if ("sync_post".equals(intent.getAction())) {
            postContacts();
            splitLogger.logElapsed("handled contacts post");
            syncDeletedContacts();
            splitLogger.logElapsed("handled deleted contacts");
        } else if ("sync_get".equals(intent.getAction())) {
            fetchContacts();
            splitLogger.logElapsed("handled contacts get");
        } else if ("requery_international_numbers".equals(intent.getAction())) {
            requeryInternationalNumbers(getApplicationContext());
            splitLogger.logElapsed("handled requery international numbers");
        }
    }

    private void syncNativeAddresses(Context context, FileLogger.TimedLogger splitLogger) {
        FileLogger.getInstance().info("contactDetailSyncState: " + contactDetailSyncState);
        // Phones are synced before emails, and both passes can raise the stored biggest native
        // contact id.
        syncAddresses(context, (byte) 1);
        splitLogger.logElapsed("synced phones");
        syncAddresses(context, (byte) 2);
        splitLogger.logElapsed("synced emails");
        // A START pass that found nothing restarted the native sync in SYNCING state. This address
        // pass closes that loop by marking FINISHED and rerunning names and pictures against the
        // newly raised contact id bound.
        if (contactDetailSyncState == ContactDetailSyncState.SYNCING) {
            contactDetailSyncState = ContactDetailSyncState.FINISHED;
            startNamesAndPicturesSync(context);
        }
    }

    /**
     * Compares the native address book entries of the given type (1 = phone, 2 = email)
     * with the stored addresses and saves new, changed and removed ones.
     */
    private void syncAddresses(Context context, byte addressType) {
        // removedIds starts with every stored id and loses each one matched in the native cursor,
        // so whatever remains was deleted from the address book.
        ArrayList<Long> removedIds = new ArrayList<>();
        ArrayList<Integer> newPositions = new ArrayList<>();
        ArrayList<Integer> changedPositions = new ArrayList<>();
        // Raised to the largest native contact_id among newly added rows, and saved only when
        // something was added or changed.
        long maxContactId = AccountManagerHolder.getInstance4().getBiggestNativeContactId();
        Cursor cursor = null;
        Cursor storedCursor = null;
        HashSet seenAddresses = new HashSet<>();
        try {
            if (addressType == 1) {
                cursor = context.getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PhoneQuery.PROJECTION,
                        PhoneQuery.PROJECTION[2] + " IS NOT NULL AND " + PhoneQuery.PROJECTION[2] + " != ''", null,
                        "_id ASC");
            } else if (addressType == 2) {
                cursor = context.getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, EmailQuery.PROJECTION,
                        EmailQuery.PROJECTION[2] + " IS NOT NULL AND " + EmailQuery.PROJECTION[2] + " != ''", null,
                        "_id ASC");
            } else {
                boolean debug = BuildFlags.DEBUG;
                Assertions.assertTrue(false, "address type: " + (int) addressType + " is not supported!");
            }
            // An unsupported type or a failed query leaves the cursor null, and the method returns
            // without touching the database.
            if (cursor == null) {
                return;
            }
            storedCursor = ContactDatabase.queryByAddressType(addressType);
            while (storedCursor.moveToNext()) {
                removedIds.add(Long.valueOf(storedCursor.getLong(0)));
            }
            // Rewinds to the first stored row so findPosition can walk forward in step with the
            // native cursor, which is ordered by _id.
            storedCursor.moveToFirst();
            while (cursor.moveToNext()) {
                String address = PhoneUtils.normalizeAddress(cursor.getString(2), addressType);
                Assertions.verify(BuildFlags.DEBUG && !TextUtils.isEmpty(address),
                        "Address from native cursor is empty or null!");
                if (!TextUtils.isEmpty(address)) {
                    // Phone numbers are reduced to digits and converted to E.164. An empty result
                    // means the number could not be converted, and the row is skipped.
                    if (PhoneUtils.isPhoneNumber(address)) {
                        address = PhoneUtils.toE164(PhoneUtils.extractDigits(address), true);
                    }
                    if (TextUtils.isEmpty(address)) {
                        continue;
                    }
                    // Column 3 of a stored row holds the native row _id. A hit leaves storedCursor
                    // on the matching row, which the next lines read.
                    if (findPosition(cursor.getLong(0), storedCursor, 3) > -1) {
                        // Still present in the address book, so not removed
                        removedIds.remove(Long.valueOf(storedCursor.getLong(0)));
                        if (!storedCursor.getString(2).equals(address)) {
                            // The stored address differs from the normalized native one, so the
                            // native row position is queued as changed.
                            changedPositions.add(Integer.valueOf(cursor.getPosition()));
                            continue;
                        }
                        // seenAddresses holds raw native strings, not normalized ones, so a later
                        // native row with exactly the same raw text is not added as new.
                        seenAddresses.add(cursor.getString(2));
                        continue;
                    }
                    if (!seenAddresses.contains(cursor.getString(2))) {
                        // Example: stored maximum 40 and a new row with contact_id 57 give a
                        // maxContactId of 57.
                        maxContactId = maxContactId < cursor.getLong(1) ? cursor.getLong(1) : maxContactId;
                        newPositions.add(Integer.valueOf(cursor.getPosition()));
                        seenAddresses.add(cursor.getString(2));
                    }
                }
            }
            if (newPositions.size() > 0 || changedPositions.size() > 0) {
                // The positions refer to the native cursor, so it must still be open here; it is
                // closed only in finally.
                ContactDatabase.syncAddressRecords(newPositions, changedPositions, cursor, addressType);
                AccountManagerHolder.getInstance4().setBiggestNativeContactId(maxContactId);
                // A server post starts only in the foreground with a session, the same conditions
                // startSyncPost checks.
                if (!TFApplication.getInstance().isInBackground() && TextFreeService.getInstance().hasSession()) {
                    startSyncPost(getApplicationContext());
                }
            }
            if (removedIds.size() > 0) {
                // Stored rows whose native row disappeared are handed to markIdsSynced. The
                // biggest native contact id is then reset from
                // ContactDatabase.getMaxConversationItemId().
                ContactDatabase.markIdsSynced(removedIds);
                AccountManagerHolder.getInstance4().setBiggestNativeContactId(
                        ContactDatabase.getMaxConversationItemId().longValue());
                if (!TFApplication.getInstance().isInBackground() && TextFreeService.getInstance().hasSession()) {
                    startSyncPost(getApplicationContext());
                }
            }
        } finally {
            DbUtils2.closeQuietly(storedCursor);
            DbUtils2.closeQuietly(cursor);
        }
    }

    /**
     * Moves the sorted cursor forward to the row whose given column equals the id.
     * Returns that row's position, or -1 if the id is not present.
     */
    private int findPosition(long id, Cursor cursor, int column) {
        // Starts from the current row, not the first, so calls with ascending ids scan each stored
        // row about once. Example: stored ids 3, 5, 9, cursor on 3, id 4: 3 is passed, 5 is
        // greater, so the cursor steps back to 3 and -1 is returned; a following call for 5 then
        // finds the second row.
        if (!cursor.isAfterLast() && cursor.getCount() > 0) {
            do {
                long currentId = cursor.getLong(column);
                if (currentId == id) {
                    return cursor.getPosition();
                }
                if (currentId > id && !cursor.isFirst()) {
                    cursor.moveToPrevious();
                    return -1;
                }
            } while (cursor.moveToNext());
        }
        // Running off the end leaves the cursor after the last row, so every later call returns -1
        // at once.
        return -1;
    }

    private void syncNamesAndPictures(Context context, FileLogger.TimedLogger splitLogger) {
        int syncedNames = syncNames(context);
        splitLogger.logElapsed("synced names");
        int syncedPictures = syncPictures(context);
        splitLogger.logElapsed("synced pictures");
        FileLogger.getInstance().info("contactDetailSyncState: " + contactDetailSyncState + " synced names: "
                + syncedNames + " synced pics: " + syncedPictures);
        // A START pass where neither names nor pictures changed restarts the full native sync in
        // SYNCING state. A -1 from a failed query does not count as zero here.
        if (contactDetailSyncState == ContactDetailSyncState.START && syncedNames == 0 && syncedPictures == 0) {
            contactDetailSyncState = ContactDetailSyncState.SYNCING;
            startNativeSync(context);
        }
    }

    /**
     * Merges native contact names into the stored contacts; both cursors are sorted by contact id.
     * Returns the number of updated contacts, or -1 if the native query failed.
     */
    private int syncNames(Context context) {
        List<Long> contactIds = new ArrayList<>();
        List<Byte> contactTypes = new ArrayList<>();
        List names = new ArrayList<>();
        Cursor cursor = null;
        Cursor storedCursor = null;
        try {
            // The last placeholder bounds contact_id by the biggest native contact id recorded by
            // the address sync, so names are read only for contacts whose addresses were already
            // processed. The array is shared, and each call overwrites that slot.
            NameQuery.SELECTION_ARGS[NameQuery.SELECTION_ARGS.length - 1] =
                    String.valueOf(AccountManagerHolder.getInstance4().getBiggestNativeContactId());
            cursor = context.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, NameQuery.PROJECTION, "mimetype = ? AND contact_id <= ?",
                    NameQuery.SELECTION_ARGS, "contact_id ASC");
            if (cursor == null) {
                return -1;
            }
            storedCursor = ContactDatabase.queryDirtyContacts();
            // This is a merge of two cursors, both ordered by contact id. The loop ends when
            // stored rows run out, so leftover native rows are ignored.
            boolean hasNative = cursor.moveToFirst();
            boolean hasStored = storedCursor.moveToFirst();
            long previousNativeId = Long.MIN_VALUE;
            while (hasStored) {
                long nativeId;
                if (hasNative) {
                    nativeId = cursor.getLong(0);
                } else {
                    // Once native rows are exhausted, MAX_VALUE sends every remaining stored row
                    // into the removed-name branch.
                    nativeId = Long.MAX_VALUE;
                }
                long storedId;
                if (hasStored) {
                    storedId = storedCursor.getLong(1);
                } else {
                    storedId = 0L;
                }
                if (nativeId == storedId) {
                    String firstName = DbUtils2.getStringOrEmpty(cursor, 1);
                    String lastName = DbUtils2.getStringOrEmpty(cursor, 2);
                    String storedFirstName = DbUtils2.getStringOrEmpty(storedCursor, 3);
                    String storedLastName = DbUtils2.getStringOrEmpty(storedCursor, 4);
                    // Null names read as empty, so a null name and an empty name count as equal.
                    if (!(storedFirstName.equals(firstName) && storedLastName.equals(lastName))) {
                        contactIds.add(Long.valueOf(storedCursor.getLong(1)));
                        names.add(Pair.create(firstName, lastName));
                        contactTypes.add(Byte.valueOf((byte) storedCursor.getInt(2)));
                    }
                    previousNativeId = nativeId;
                    hasNative = cursor.moveToNext();
                    hasStored = storedCursor.moveToNext();
                    continue;
                }
                if (nativeId > storedId) {
                    // Several stored rows can share one contact id, and the native cursor already
                    // moved past it after the first match, so it steps back. Example: stored 7, 7
                    // and native 7, 9: after the first match native sits on 9 with
                    // previousNativeId 7, so it moves back to 7 and the second stored row matches
                    // too.
                    if (previousNativeId == storedId) {
                        hasNative = cursor.moveToPrevious();
                        continue;
                    }
                    // The name was removed from the native contact
                    if (!storedCursor.isNull(3) || !storedCursor.isNull(4)) {
                        contactIds.add(Long.valueOf(storedCursor.getLong(1)));
                        names.add(Pair.create("", ""));
                        contactTypes.add(Byte.valueOf((byte) storedCursor.getInt(2)));
                    }
                    hasStored = storedCursor.moveToNext();
                    continue;
                }
                // The native id is smaller than the stored id, so this native contact has no
                // stored row and only the native cursor advances.
                previousNativeId = nativeId;
                hasNative = cursor.moveToNext();
            }
        } finally {
            DbUtils2.closeQuietly(storedCursor);
            DbUtils2.closeQuietly(cursor);
        }
        if (contactIds.size() > 0) {
            // The three lists are parallel and share one index per contact.
            ContactDatabase.updateNativeContactNames(contactIds, names, contactTypes);
            if (!TFApplication.getInstance().isInBackground() && TextFreeService.getInstance().hasSession()) {
                startSyncPost(getApplicationContext());
            }
        }
        return contactIds.size();
    }

    /**
     * Merges native contact picture versions into the stored contacts; both cursors are sorted by contact id.
     * Returns the number of updated contacts, or -1 if the native query failed.
     */
    private int syncPictures(Context context) {
        List pictureVersions = new ArrayList<>();
        Cursor cursor = null;
        Cursor storedCursor = null;
        try {
            // The four placeholders are the photo mimetype, the IFNULL fallback, the value
            // compared against and the contact id bound. Because the fallback and the compared
            // value are equal, rows whose data15 is null fail the comparison and are left out.
            // Only the last slot is rewritten on each call.
            PictureQuery.SELECTION_ARGS[PictureQuery.SELECTION_ARGS.length - 1] =
                    String.valueOf(AccountManagerHolder.getInstance4().getBiggestNativeContactId());
            cursor = context.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, PictureQuery.PROJECTION,
                    "mimetype = ? AND IFNULL(data15, ?) != ? AND contact_id <= ?", PictureQuery.SELECTION_ARGS,
                    "contact_id ASC");
            if (cursor == null) {
                return -1;
            }
            storedCursor = ContactDatabase.queryPendingContacts();
            boolean hasStored = storedCursor.moveToFirst();
            boolean hasNative = cursor.moveToFirst();
            long previousNativeId = Long.MIN_VALUE;
            while (hasStored) {
                long nativeId;
                if (hasNative) {
                    nativeId = cursor.getLong(0);
                } else {
                    nativeId = Long.MAX_VALUE;
                }
                long storedId;
                if (hasStored) {
                    storedId = storedCursor.getLong(1);
                } else {
                    storedId = 0L;
                }
                if (storedId == nativeId) {
                    int dataVersion = cursor.getInt(1);
                    // Column 2 of the stored row holds the picture version last recorded, and any
                    // difference queues the native data_version.
                    if (storedCursor.getInt(2) != dataVersion) {
                        pictureVersions.add(Pair.create(Long.valueOf(storedCursor.getLong(1)),
                                Integer.valueOf(dataVersion)));
                    }
                    previousNativeId = nativeId;
                    hasStored = storedCursor.moveToNext();
                    hasNative = cursor.moveToNext();
                    continue;
                }
                if (nativeId > storedId) {
                    if (previousNativeId == storedId) {
                        hasNative = cursor.moveToPrevious();
                        continue;
                    }
                    // The picture was removed from the native contact
                    if (storedCursor.getLong(2) != 0L) {
                        pictureVersions.add(Pair.create(Long.valueOf(storedCursor.getLong(1)), Integer.valueOf(0)));
                    }
                    hasStored = storedCursor.moveToNext();
                    continue;
                }
                previousNativeId = nativeId;
                hasNative = cursor.moveToNext();
            }
        } finally {
            DbUtils2.closeQuietly(storedCursor);
            DbUtils2.closeQuietly(cursor);
        }
        // With an empty list the database is not touched and 0 is returned.
        if (pictureVersions.size() > 0) {
            ContactDatabase.updatePictureVersions(pictureVersions);
        }
        return pictureVersions.size();
    }

    private static void postContacts() {
        List results = new ArrayList<>();
        // The two stored address types are loaded separately and posted in different request
        // slots, with 500 contacts per request for the first and 100 for the second.
        List<ContactItem> phoneContacts = loadContactsToSync((byte) 2, null);
        List<ContactItem> otherContacts = loadContactsToSync((byte) 4, null);
        // With nothing pending there is no request, no database update and no first-post mark.
        if (phoneContacts.isEmpty() && otherContacts.isEmpty()) {
            return;
        }
        if (!phoneContacts.isEmpty()) {
            for (Object batch : PhoneUtils.partition(phoneContacts, 500)) {
                postBatch((List) batch, true, results);
            }
        }
        if (!otherContacts.isEmpty()) {
            for (Object batch : PhoneUtils.partition(otherContacts, 100)) {
                postBatch((List) batch, false, results);
            }
        }
        List allContacts = new ArrayList<>(phoneContacts.size() + otherContacts.size());
        allContacts.addAll(phoneContacts);
        allContacts.addAll(otherContacts);
        // The merge below assumes both lists are ordered by the same key it compares: a contact's
        // nickname when it has one, else its sort name, against the result's number.
        Collections.sort(allContacts);
        Collections.sort(results);
        int contactIndex = 0;
        int resultIndex = 0;
        List<Long> contactIds = new ArrayList<>();
        List<PhoneNumberInfo> contactResults = new ArrayList<>();
        // Both lists are sorted; match each contact with its result
        while (contactIndex < allContacts.size() && resultIndex < results.size()) {
            ContactItem contact = (ContactItem) allContacts.get(contactIndex);
            PhoneNumberInfo result = (PhoneNumberInfo) results.get(resultIndex);
            int compareTo;
            if (contact.hasNickname()) {
                compareTo = contact.getNickname().compareTo(result.getNumber());
            } else {
                compareTo = contact.getSortName().compareTo(result.getNumber());
            }
            // On equal keys the contact takes this result. resultIndex stays put, so a later
            // contact with the same key matches the same result.
            if (compareTo == 0) {
                contactIds.add(Long.valueOf(contact.getRowId()));
                contactResults.add(result);
                contactIndex++;
                continue;
            }
            // A contact key smaller than the current result means the server returned nothing for
            // it, so it gets a PhoneNumberInfo built with (byte) 2. Example: contacts A, C and
            // results B, C: A < B gets the default, C > B skips B, and C == C matches.
            if (compareTo < 0) {
                contactIds.add(Long.valueOf(contact.getRowId()));
                contactResults.add(new PhoneNumberInfo((byte) 2));
                contactIndex++;
                continue;
            }
            resultIndex++;
        }
        // Contacts left over after the results run out all get the same default info.
        for (; contactIndex < allContacts.size(); contactIndex++) {
            contactIds.add(Long.valueOf(((ContactItem) allContacts.get(contactIndex)).getRowId()));
            contactResults.add(new PhoneNumberInfo((byte) 2));
        }
        if (contactIds.size() > 0) {
            ContactDatabase.updatePingerServerAddresses(contactIds, contactResults);
        }
        // Post marks 1 and get marks 2; the first contacts sync is done once both are marked.
        if (!AccountManagerHolder.getInstance4().isFirstContactsPostDone()) {
            AccountManagerHolder.getInstance4().markFirstContactsPostDone((byte) 1);
        }
        if (phoneContacts.size() > 0) {
            // Sort names of the first group are sent for a network check afterwards, even if some
            // post batches failed.
            requestAddressInfos(getAddresses(phoneContacts));
        }
    }

    private static void requestAddressInfos(List<String> addresses) {
        // Addresses go out in batches of 100; a failed batch is skipped, and the other batches
        // still count.
        List batches = PhoneUtils.partition(addresses, 100);
        List<CheckPingerNetworkRequest.CheckedPingerAddress> addressInfos = new ArrayList<>();
        for (List batch : (List<List>) batches) {
            Message message = new CheckPingerNetworkRequest(batch).execute();
            if (!MessageLabels.isError(message)) {
                addressInfos.addAll(((CheckPingerNetworkRequest.AddressListResult) message.obj).getAddresses());
            }
        }
        if (addressInfos.size() > 0) {
            ContactDatabase.saveItems(addressInfos);
        }
    }

    private static List<String> getAddresses(List<ContactItem> contacts) {
        List<String> addresses = new ArrayList<>();
        for (ContactItem contact : contacts) {
            addresses.add(contact.getSortName());
        }
        return addresses;
    }

    private static void postBatch(List<ContactItem> contacts, boolean first, List<PhoneNumberInfo> results) {
        // When first is true the batch goes in ContactsPostRequest's first argument, otherwise in
        // its second; the other argument is null.
        Message message = (first ? new ContactsPostRequest(contacts, null)
                : new ContactsPostRequest(null, contacts)).execute();
        // A failed batch adds no results, so its contacts later get the default info in
        // postContacts.
        if (!MessageLabels.isError(message)) {
            results.addAll(((ContactsPostRequest.ContactsPostResult) message.obj).getContacts());
        }
    }

    private static List<ContactItem> loadContactsToSync(byte addressType, Map<String, Long> idsByAddress) {
        List<ContactItem> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The third argument is true for every address type except 2.
            cursor = ContactDatabase.queryByServerSyncState(addressType, (byte) 1, addressType != 2);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String address = cursor.getString(1);
                // The map is filled only when one is given, and a repeated address keeps the id of
                // its last row.
                if (idsByAddress != null) {
                    idsByAddress.put(address, id);
                }
                contacts.add(new ContactItem(id, address, cursor.getString(2), DbUtils2.getStringOrEmpty(cursor, 3),
                        DbUtils2.getStringOrEmpty(cursor, 4), cursor.getLong(5), cursor.getString(6),
                        (byte) cursor.getInt(7)));
            }
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
        return contacts;
    }

    private static void syncDeletedContacts() {
        List deletedIds = new ArrayList<>();
        Map idsByAddress = new HashMap<>();
        // Only the address-to-id map is used and the returned list is dropped, so duplicate
        // addresses collapse to one id.
        loadContactsToSync((byte) 8, idsByAddress);
        // Addresses are sent in batches of 1000.
        for (Object batch : PhoneUtils.partition(new ArrayList(idsByAddress.keySet()), 1000)) {
            Message message = new DeleteContactsRequest((List) batch).execute();
            // Any failed batch ends the method before the database update, so ids from earlier
            // successful batches are not written either.
            if (MessageLabels.isError(message)) {
                return;
            }
            for (String address : ((DeleteContactsRequest.DeleteContactsResult) message.obj).getPhoneNumbers()) {
                // Each number the server reports as deleted is mapped back to its local id through
                // the map.
                deletedIds.add(idsByAddress.get(address));
            }
        }
        if (deletedIds.size() > 0) {
            ContactDatabase.updateSyncStateForIds(deletedIds, (byte) 1);
        }
    }

    private static void fetchContacts() {
        Message message = new ContactsGetRequest().execute();
        if (!MessageLabels.isError(message)) {
            List<PhoneNumberInfo> results = ((ContactsGetRequest.ContactsResult) message.obj).getContacts();
            // An empty result list returns before the first get is marked done.
            if (results.size() == 0) {
                return;
            }
            List<Long> contactIds = new ArrayList<>();
            List<PhoneNumberInfo> contactResults = new ArrayList<>();
            for (PhoneNumberInfo result : results) {
                // Each result is looked up by number, and numbers with no local contact are
                // dropped.
                ContactAddress contact = ContactDatabase.findByAddress(result.getNumber());
                if (contact != null) {
                    contactIds.add(Long.valueOf(contact.getId()));
                    contactResults.add(result);
                }
            }
            if (contactIds.size() > 0) {
                ContactDatabase.updatePingerServerAddresses(contactIds, contactResults);
            }
            if (!AccountManagerHolder.getInstance4().isFirstContactsPostDone()) {
                AccountManagerHolder.getInstance4().markFirstContactsPostDone((byte) 2);
            }
        }
    }

    /**
     * Reads stored phone numbers again from the native address book where the native number
     * is international (not starting with +1 or 001).
     */
    private static void requeryInternationalNumbers(Context context) {
        Cursor cursor = null;
        Cursor storedCursor = null;
        List updatedAddresses = new ArrayList<>();
        try {
            // Column 3 of each stored phone row holds the native row _id, which is used below to
            // read the number again.
            storedCursor = ContactDatabase.queryByAddressType((byte) 1);
            while (storedCursor.moveToNext()) {
                long nativeAddressId = storedCursor.getLong(3);
                Assertions.verify(BuildFlags.DEBUG && nativeAddressId > 0L,
                        "Native address id is invalid: " + nativeAddressId);
                if (nativeAddressId > 0L) {
                    // One query runs per stored phone. The cursor is closed at the end of each
                    // iteration and again in finally.
                    cursor = context.getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PhoneQuery.PROJECTION,
                            PhoneQuery.PROJECTION[0] + " = ? ", new String[]{String.valueOf(nativeAddressId)}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String number = cursor.getString(2);
                        // Example: numbers starting "+44" or "0044" pass, while those starting
                        // "+1" or "001" are skipped, as is any number not starting with "+" or
                        // "00".
                        if (!TextUtils.isEmpty(number) && !number.startsWith("+1") && !number.startsWith("001")
                                && (number.startsWith("+") || number.startsWith("00"))) {
                            // The number is only normalized here, with no E.164 conversion as in
                            // syncAddresses.
                            String address = PhoneUtils.normalizeAddress(cursor.getString(2), (byte) 1);
                            long contactId = storedCursor.getLong(0);
                            FileLogger.getInstance().log(Level.INFO,
                                    "Requery for contactId = " + contactId + " address from NAB = " + address
                                    + " old address = " + storedCursor.getString(2));
                            updatedAddresses.add(new Pair(Long.valueOf(contactId), address));
                        }
                    }
                }
                DbUtils2.closeQuietly(cursor);
            }
        } finally {
            DbUtils2.closeQuietly(storedCursor);
            DbUtils2.closeQuietly(cursor);
        }
        if (updatedAddresses.size() > 0) {
            // Each pair holds a stored contact id and the address read again from the address
            // book.
            ContactDatabase.updateDisplayNames(updatedAddresses);
        }
    }

    /**
     * Sends the address intent before the names-and-pictures intent. Neither intent carries the
     * start extra, so these do not set contactDetailSyncState to START.
     */
    public static final void startNativeSync(Context context) {
        Intent intent = new Intent(context, ContactsSyncService.class);
        intent.setAction("load_native_contact_addresses");
        intent.putExtra("task_limit", 1);
        context.startService(intent);
        context.startService(new Intent(intent).setAction("load_native_contact_names_and_pictures"));
    }

    private static final void startNamesAndPicturesSync(Context context) {
        Intent intent = new Intent(context, ContactsSyncService.class);
        intent.setAction("load_native_contact_names_and_pictures");
        intent.putExtra("task_limit", 1);
        context.startService(intent);
    }

    public static final void startSyncPost(Context context) {
        // These checks only fire when BuildFlags.DEBUG is set.
        Assertions.verify(BuildFlags.DEBUG && TextFreeService.getInstance().hasSession(),
                "User has to be logged in for this");
        Assertions.verify(BuildFlags.DEBUG && !TFApplication.getInstance().isInBackground(),
                "User has to be in the app");
        Intent intent = new Intent(context, ContactsSyncService.class);
        intent.setAction("sync_post");
        intent.putExtra("task_limit", 1);
        context.startService(intent);
    }

    public static final void startSyncGet(Context context) {
        Assertions.verify(BuildFlags.DEBUG && TextFreeService.getInstance().hasSession(),
                "User has to be logged in for this");
        Assertions.verify(BuildFlags.DEBUG && !TFApplication.getInstance().isInBackground(),
                "User has to be in the app");
        Intent intent = new Intent(context, ContactsSyncService.class);
        intent.setAction("sync_get");
        intent.putExtra("task_limit", 1);
        context.startService(intent);
    }

    public static final void startInternationalNumbersRequery(Context context) {
        Intent intent = new Intent(context, ContactsSyncService.class);
        intent.setAction("requery_international_numbers");
        intent.putExtra("task_limit", 1);
        context.startService(intent);
    }

    /**
     * Steps of the chained detail sync. The int values are returned by getState and not compared
     * anywhere in this class.
     */
    enum ContactDetailSyncState {
        START(1),
        SYNCING(2),
        FINISHED(3);

        int state;

        ContactDetailSyncState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    interface PictureQuery {
        /**
         * data_version is compared against the stored picture version in syncPictures.
         */
        String[] PROJECTION = {"contact_id", "data_version"};
        String[] SELECTION_ARGS = {"vnd.android.cursor.item/photo", "1", "1", String.valueOf(Long.MAX_VALUE)};
    }

    interface NameQuery {
        /**
         * data2 and data3 are read as first and last name in syncNames.
         */
        String[] PROJECTION = {"contact_id", "data2", "data3"};
        String[] SELECTION_ARGS = {"vnd.android.cursor.item/name", String.valueOf(Long.MAX_VALUE)};
    }

    interface EmailQuery {
        /**
         * Same column positions as PhoneQuery, because syncAddresses reads both cursors by index.
         */
        String[] PROJECTION = {"_id", "contact_id", "data1", "data2", "data3"};
    }

    public interface PhoneQuery {
        /**
         * Index 0 is the Data row _id, 1 the contact_id and 2 the address. syncAddresses and
         * requeryInternationalNumbers read columns by these positions, so the order must stay as
         * it is.
         */
        String[] PROJECTION = {"_id", "contact_id", "data1", "data2", "data3"};
    }
}
