/*
 * Copies the device's SMS messages and call log rows into the app's conversation store through
 * ContactDatabase.processReceivedMessages, as an intent service queued only through the static
 * start helpers. startSync queues a message pass and, if asked, a call pass, and registers one
 * process-wide content observer on the SMS provider so that later SMS changes queue further
 * message passes; stopSync stops the service and unregisters that observer. Each pass reads, in
 * ascending id order, only provider rows whose _id is above the value
 * ContactDatabase.findFirstLongByType returns for its kind (5 for messages, 7 for calls). A pass
 * reads nothing while the account's import setting is off.
 */
package com.galvidex.sideline.messages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;

import com.galvidex.sideline.app.LimitedTasksIntentService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.ads.AccountManagerHolder;
import app.ads.ContactDatabase;
import app.ads.DbUtils2;
import app.ads.MessageRecord;
import app.ads.PhoneUtils;
import app.ads.SyncServiceObserver;

/**
 * Imports the device's text messages (method 5) and calls (method 7) into the conversation items,
 * each pass starting after the newest native id already stored, while the user allows the import.
 */
public class NativeCommunicationsSyncService extends LimitedTasksIntentService {

    /**
     * Shared by all callers and read or written only inside the class-locked startSync and
     * stopSync, so at most one observer is registered at a time; null means none is registered.
     */
    private static SyncServiceObserver messagesObserver;

    public NativeCommunicationsSyncService() {
        super(NativeCommunicationsSyncService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // The setting is checked on every intent, so passes already queued, including those from
        // the observer, do nothing once import is turned off.
        if (!AccountManagerHolder.getInstance4().isImportNativeCommunications()) {
            return;
        }
        if ("sync_native_messages".equals(intent.getAction())) {
            importMessages();
        } else if ("sync_native_calls".equals(intent.getAction())) {
            importCalls();
        }
    }

    private void importMessages() {
        // Rows are gathered first and handed over in a single batch after the cursor has been
        // closed.
        List<MessageRecord> records = new ArrayList<MessageRecord>();
        Cursor cursor = null;
        // The selection argument is the stored id marker for kind 5, so with a marker of 120 only
        // rows with ids 121 and up are read.
        try {
            // Only received (type 1) and sent (type 2) messages are imported.
            cursor = getContentResolver().query(Telephony.Sms.CONTENT_URI,
                    new String[] {"_id", "address", "type", "body", "date", "read"},
                    "_id > ? AND type IN (1, 2) AND address IS NOT NULL",
                    new String[] {String.valueOf(ContactDatabase.findFirstLongByType((byte) 5))}, "_id ASC");
            // ContentResolver.query can return null; the loop guard then leaves the list empty and
            // no batch is sent.
            while (cursor != null && cursor.moveToNext()) {
                boolean incoming = cursor.getInt(2) == 1;
                // A received unread row (read column 0) gets state 5, a received read row gets 3
                // and a sent row gets 2; for example, an incoming message with read 1 is stored
                // with state 3.
                byte state = incoming ? (cursor.getInt(5) == 0 ? (byte) 5 : (byte) 3) : (byte) 2;
                // Received rows pass direction 1 and sent rows 2, the duration slot is 0, and the
                // time comes from the provider's date column.
                records.add(new MessageRecord(PhoneUtils.normalizeAddress(cursor.getString(1), (byte) 1), (byte) 5,
                        cursor.getLong(0), incoming ? (byte) 1 : (byte) 2, cursor.getString(3), (byte) 2,
                        cursor.getLong(4), 0L, false, state, (byte) 1));
            }
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
        // An empty batch skips the database call.
        if (!records.isEmpty()) {
            ContactDatabase.processReceivedMessages(records, false, false);
        }
    }

    private void importCalls() {
        List<MessageRecord> records = new ArrayList<MessageRecord>();
        Cursor cursor = null;
        try {
            // Same pattern as the message pass, keyed on the kind 7 marker; rows with a null or
            // empty number are excluded by the query itself.
            cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] {"_id", "number", "type", "duration", "date"},
                    "_id > ? AND number IS NOT NULL AND number != ''",
                    new String[] {String.valueOf(ContactDatabase.findFirstLongByType((byte) 7))}, "_id ASC");
            while (cursor != null && cursor.moveToNext()) {
                // Call log types: 1 incoming, 2 outgoing, 3 missed. A missed call stays unread.
                int type = cursor.getInt(2);
                long duration = cursor.getLong(3);
                // Only outgoing calls (type 2) get direction 2, while incoming and missed calls
                // get 1; the duration is passed along, with the flag true only above 0, so a
                // 0-second missed call gives false and state 5.
                records.add(new MessageRecord(PhoneUtils.normalizeAddress(cursor.getString(1), (byte) 1), (byte) 7,
                        cursor.getLong(0), type == 2 ? (byte) 2 : (byte) 1, null, (byte) 2, cursor.getLong(4),
                        duration, duration > 0, type == 3 ? (byte) 5 : (byte) 3, (byte) 1));
            }
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
        if (!records.isEmpty()) {
            ContactDatabase.processReceivedMessages(records, false, false);
        }
    }

    public static void startSync(Context context) {
        startSync(context, true);
    }

    /**
     * Synchronized together with stopSync so the check and assignment of the observer field cannot
     * interleave; the message pass is queued before the call pass.
     */
    public static synchronized void startSync(Context context, boolean withCalls) {
        startMessageSync(context);
        if (withCalls) {
            startCallSync(context);
        }
        // Registered only once; later calls just queue passes. The observer is notified for
        // descendant URIs too, and its callbacks run on the main looper's handler.
        if (messagesObserver == null) {
            // From now on each change of the phone's texts (one sent through the carrier too) is imported.
            messagesObserver = new SyncServiceObserver(context, new Handler(Looper.getMainLooper()),
                    NativeCommunicationsSyncService.class, "sync_native_messages");
            context.getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, messagesObserver);
        }
    }

    public static synchronized void stopSync(Context context) {
        context.stopService(new Intent(context, NativeCommunicationsSyncService.class));
        if (messagesObserver != null) {
            context.getContentResolver().unregisterContentObserver(messagesObserver);
            // Cleared so that a later startSync registers a new observer.
            messagesObserver = null;
        }
    }

    /**
     * Local changes to the conversations bring in what the device received meanwhile.
     */
    public static void startUpdate(Context context) {
        startMessageSync(context);
    }

    public static void startMessageSync(Context context) {
        start(context, "sync_native_messages");
    }

    public static void startCallSync(Context context) {
        start(context, "sync_native_calls");
    }

    /**
     * Every pass is started with the same extra, task_limit 1, plus the action that onHandleIntent
     * dispatches on.
     */
    private static void start(Context context, String action) {
        context.startService(new Intent(context, NativeCommunicationsSyncService.class).setAction(action)
                .putExtra("task_limit", 1));
    }

    /**
     * Returns the device's message thread id for these recipients, or -1 when there is none.
     */
    public static Integer syncContacts(Context context, List<String> addresses) {
        try {
            // The addresses are copied into a set so duplicates count once, the provider's long
            // thread id is narrowed to int, and an IllegalArgumentException from the provider
            // yields -1.
            return (int) Telephony.Threads.getOrCreateThreadId(context, new HashSet<String>(addresses));
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
