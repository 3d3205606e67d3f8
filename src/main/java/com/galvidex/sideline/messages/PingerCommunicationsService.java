/*
 * Runs messaging work for the signed-in account on a background service: each static start method
 * packs an action and its extras into an intent, and onHandleIntent sends it to one worker method.
 * Sending walks queued database rows, uploads any local picture, posts the text, then writes the
 * server's id and time back or marks the row failed. Fetching runs an inbox sync, alone or
 * appended to a caller's batch, then stores calls, texts, voicemails and branded threads and
 * updates counters, keywords and notifications. Updating reports received, seen and removed rows
 * to the server and only then deletes or resets them locally. The static batchRequests map is the
 * only state shared between the start methods and the handler.
 */
package com.galvidex.sideline.messages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.app.LimitedTasksIntentService;
import com.galvidex.sideline.app.TFApplication;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import app.ads.AddressNormalizer;
import app.ads.AnalyticsEvents;
import app.ads.ApiRequest;
import app.ads.AppCaches;
import app.ads.AccountManagerHolder;
import app.ads.Assertions;
import app.ads.BatchRequest2;
import app.ads.BrandStore;
import app.ads.BuildFlags;
import app.ads.CallNotificationHelper;
import app.ads.ContactAddress;
import app.ads.ContactDatabase;
import app.ads.CrashReporter;
import app.ads.DbUtils2;
import app.ads.FileLogger;
import app.ads.FlurryManager2;
import app.ads.InboxStatusRequest;
import app.ads.InboxSyncRequest;
import app.ads.KeywordManager;
import app.ads.MessageCodes;
import app.ads.MessageRecord;
import app.ads.PhoneUtils;
import app.ads.Preconditions;
import app.ads.RequestService2;
import app.ads.SendTextRequest;
import app.ads.ServerError2;
import app.ads.TextFreeService;
import android.util.LongSparseArray;
import app.ads.ThreadRecord;
import app.ads.UploadImageRequest;
import app.ads.UploadMediaRequest;

public class PingerCommunicationsService extends LimitedTasksIntentService {

    /**
     * Each action string pairs one start method with one branch of onHandleIntent, and each extra
     * key below is written by a start method and read back there under the same name.
     */
    private static final String ACTION_SEND = "send_communications";
    private static final String ACTION_GET = "get_communications";
    private static final String ACTION_UPDATE = "update_communications";
    private static final String ACTION_UPDATE_MESSAGES = "update_old_messages";
    private static final String ACTION_BATCH_REQUESTS = "batch_request_get_communications";
    private static final String ACTION_UPDATE_DRAFT = "update_draft";

    private static final String TASK_LIMIT = "task_limit";
    private static final String UPDATE_THREAD_ID =  "update_thread_id";
    private static final String UPDATE_PICTURE = "update_picture";
    private static final String UPDATE_TEXT = "update_text";

    private static final String OLD_MESSAGES = "old_messages";

    private static final String HANDLE_IO_ERROR = "handle_io_error";
    private static final String SHOULD_CHECK_RECEIVED_MESSAGES = "should_check_received_messages";
    private static final String REQUESTS_TO_BE_BATCHED_MAP_KEY = "requests_to_be_batched_map_key";
    
    /**
     * Holds request arrays for batched fetches in process memory, keyed by a long that the intent
     * carries instead of the requests. startBatchGetCommunications adds entries and the handler
     * removes them, both while locking this map, since the caller and the handler may run on
     * different threads.
     */
    private static LongSparseArray<ApiRequest[]> batchRequests = new LongSparseArray<ApiRequest[]>();
    
    public PingerCommunicationsService() {
        super(PingerCommunicationsService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The superclass frees the intent's slot as its turn comes, so a fetch asked for while one
        // runs (a pull, a push) waits for its turn instead of being dropped.
        super.onHandleIntent(intent);

        // Actions are compared in turn; an intent whose action matches none of them does nothing
        // after the superclass call.
        if(ACTION_GET.equals(intent.getAction())) {
            getCommunications(intent.getBooleanExtra(HANDLE_IO_ERROR, false),
                    intent.getBooleanExtra(SHOULD_CHECK_RECEIVED_MESSAGES, true));
        } else if(ACTION_SEND.equals(intent.getAction())) {
            sendPendingMessages();
        }else if(ACTION_UPDATE.equals(intent.getAction())) {
            updateCommunications();
        } else if (ACTION_UPDATE_DRAFT.equals(intent.getAction())) {
            updateDraft(intent.getLongExtra(UPDATE_THREAD_ID, 0),
                    intent.getStringExtra(UPDATE_TEXT),
                    intent.getStringExtra(UPDATE_PICTURE));
        } else if(ACTION_UPDATE_MESSAGES.equals(intent.getAction())) {
            // The list arrives as the ArrayList that startUpdateOldMessages put in as a
            // Serializable extra, and is saved with the same false flag used for info messages
            // after a send.
            ArrayList<MessageRecord> messages = (ArrayList<MessageRecord>) intent.getSerializableExtra(OLD_MESSAGES);
            FileLogger.getInstance().info("Inserting: " + messages.size() + " old conversation items");
            ContactDatabase.saveConversationItems(messages, false);
            FileLogger.getInstance().info("Insert finished");
        }  else if(ACTION_BATCH_REQUESTS.equals(intent.getAction())) {
            // Get and remove happen in one locked block, so each array is handed out at most once.
            // A key not in the map, including the -1 default, yields null, which is passed on as
            // it is.
            long key = intent.getLongExtra(REQUESTS_TO_BE_BATCHED_MAP_KEY, -1);
            ApiRequest[] requests;
            synchronized (batchRequests) {
                requests = batchRequests.get(key);
                batchRequests.remove(key);
            }
            getBatchedCommunications(intent.getBooleanExtra(HANDLE_IO_ERROR, false),
                    intent.getBooleanExtra(SHOULD_CHECK_RECEIVED_MESSAGES, true), requests);
        }
    }

    /**
     * Writes the draft text and picture path straight to the thread row; no server request is made
     * for drafts.
     */
    private void updateDraft(long threadId, String messageText, String urlPath) {
        ContactDatabase.updateThreadText(threadId, messageText, urlPath);
    }

    /**
     * Sends every row the query returns, one at a time in cursor order, so an error on one row
     * does not stop the rest. On success the row is rewritten from the server's send result; on a
     * failed upload or send it gets message state 4.
     */
    private void sendPendingMessages() {
        Cursor c = null;
        long mediaPicId;

        try {
            c = ContactDatabase.queryByMessageState((byte) 1, (byte) 1);

            while(c.moveToNext()) {
                // Both are reset for each row: mediaPicId -1 and a null result mean no uploaded
                // picture, so a text-only row, or one whose picture is already at a remote URL, is
                // sent without a media id and skips the cache copy after the send.
                mediaPicId = -1;
                UploadImageRequest.UploadResult result = null;

                String filePath = c.getString(9);
                String phoneNumber = "";

                // A picture still on the device (a file URL) is uploaded first.
                if (!TextUtils.isEmpty(filePath) && !AddressNormalizer.isRemoteUrl(filePath)) {
                    phoneNumber = AddressNormalizer.getLocalFilePath(filePath);
                    AnalyticsEvents.logImageSent(phoneNumber);
                    Message uploadResponse = new UploadMediaRequest(phoneNumber).execute();

                    // A null upload response does not count as failure: the send goes ahead with
                    // mediaPicId still -1 and no cache copy.
                    if (uploadResponse != null) {
                        if (MessageCodes.isErrorMessage(uploadResponse)) {
                            // A failed upload marks only this row failed (message state 4) and skips its
                            // send. The loop then moves on to the next row.
                            ContactDatabase.updateMessageStateForIds(Arrays.asList(c.getLong(0)), (byte) 4);
                            continue;
                        }

                        result = (UploadImageRequest.UploadResult) uploadResponse.obj;
                        mediaPicId = result.getPicId();
                    }
                }

                SendTextRequest messageRequest;
                // Columns 7, 2 and 3 of the row feed the request together with the account's own
                // number and id from the service state; mediaPicId carries the uploaded picture's
                // id or -1.
                messageRequest = new SendTextRequest(c.getString(7),
                            c.getString(2),
                            c.getInt(3),
                            TextFreeService.getInstance().getState().getPingerNumber(),
                            1, TextFreeService.getInstance().getState().getAccountId(),
                            mediaPicId, false, null);

                messageRequest.setRequestService(RequestService2.getInstance());

                // Built before the send from the same columns, including column 9, but logged only
                // if the send succeeds.
                MessageRecord analyticsRecord = new MessageRecord(c.getString(2),
                        (byte) c.getInt(3),
                        (byte) 1,
                        (byte) 2,
                        c.getString(7),
                        0L,
                        c.getString(9),
                        (byte) 1);

                Message response = messageRequest.execute();

                // A failed send sets state 4 whatever the error. The server's user message is
                // stored only when obj is a ServerError2 and arg2 is positive; for example arg2 0
                // leaves the row without an error code, though the failure is still logged with 0.
                if(MessageCodes.isErrorMessage(response)) {
                    ContactDatabase.updateMessageStateForIds(Arrays.asList(c.getLong(0)), (byte) 4);
                    boolean receivedServerError = response.arg2 > 0;
                    if (response.obj instanceof ServerError2 && receivedServerError) {
                        ContactDatabase.updateErrorCode(c.getLong(0),
                                ((ServerError2) response.obj).getUserMessage(), response.arg2);
                    }
                    AnalyticsEvents.logMessageSendFailure(response.arg2);
                } else {
                    if (result != null) {
                        String oldCacheKey = PhoneUtils.toCacheKey("file://" + phoneNumber);
                        String newCacheKey = PhoneUtils.toCacheKey(result.getPicUrl());
                        Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(oldCacheKey) && !TextUtils.isEmpty(newCacheKey),
                                "cache keys invalid...oldCacheKey: " + oldCacheKey + " newCacheKey: " + newCacheKey);
                        Bitmap bitmap = AppCaches.getInstance().getBitmapCache().get(oldCacheKey);
                        if (bitmap != null) {
                            AppCaches.getInstance().getBitmapCache().put(newCacheKey, bitmap);
                        }
                        FlurryManager2.getInstance().recordParameter("Sends MMS",
                                "status", "Successfully Sent Text/MMS");
                    }

                    SendTextRequest.SendResult sendResult = (SendTextRequest.SendResult) response.obj;
                    // Writes back column 5, the row id, the server's send time and message id, the
                    // value 2, and whether column 12 holds a value.
                    ContactDatabase.updateConversationItem(
                            c.getLong(5),
                            c.getLong(0),
                            sendResult.getTimeSent(),
                            sendResult.getMessageId(), 2,
                            !c.isNull(12)
                    );

                    // Info messages returned with the send are saved as conversation items of
                    // their own.
                    if (sendResult.getInfoMessages().size() > 0) {
                        ContactDatabase.saveConversationItems(sendResult.getInfoMessages(), false);
                    }

                    // Column 13, passed through ContactAddress.onPinger, gives the flag paired
                    // with the record in the analytics event.
                    AnalyticsEvents.logMessageEvents(Collections.singletonList(new Pair<MessageRecord, Boolean>(analyticsRecord,
                            ContactAddress.onPinger((byte) c.getInt(13)))), false);
                }
            }
        } finally {
            // Runs on every way out of the loop, including an exception thrown by a request, so
            // the cursor is closed each time.
            DbUtils2.closeQuietly(c);
        }
    }

    /**
     * True when the stored getCommunicationsSince value is positive; no database query or request
     * is made.
     */
    public static boolean hasPendingMessages() {
        return AccountManagerHolder.getInstance4().getCommunicationsSince() > 0;
    }
    
    /**
     * The caller's requests go first and a fresh inbox sync is appended last in one batch. Only
     * the sub-response whose what equals the sync request's type is handled; the others are not
     * read here. Unlike getCommunications, an error for the whole batch skips
     * handleCommunicationsResponse, so no timeout retry is started.
     */
    private void getBatchedCommunications( boolean showIoError, boolean shouldCheckReceivedMessages, ApiRequest[] requests) {
        BatchRequest2 batch = PhoneUtils.createBatchRequest(RequestService2.getInstance(), requests);
        
        InboxSyncRequest request = createRequest(showIoError);
        
        batch.addRequestArray(new ApiRequest[]{request});
        
        Message response = batch.execute();
        if (!MessageCodes.isErrorMessage(response)) {
            ArrayList<Message> messages = (ArrayList<Message>) response.obj;
            for (Message message : messages) {
                if (message.what == request.getType()) {
                    handleCommunicationsResponse(message, showIoError, shouldCheckReceivedMessages, request.getLastSyncTime());
                }
            }
        }        
    }

    private void getCommunications(boolean showIoError, boolean shouldCheckReceivedMessages) {
        // The response is handed on even when it is an error, since the handler is where a timeout
        // starts another fetch.
        InboxSyncRequest request = createRequest(showIoError);
        Message response = request.execute();

        handleCommunicationsResponse(response, showIoError, shouldCheckReceivedMessages, request.getLastSyncTime());
    }
    
    /**
     * Both fetch paths share this setup: persistent, sent through RequestService2, and alerting on
     * a network error only when the intent asked for it.
     */
    private InboxSyncRequest createRequest(boolean showIoError) {
        InboxSyncRequest request = new InboxSyncRequest();
        request.setPersistent(true);
        request.setAlertOnNetworkError(showIoError);
        request.setRequestService(RequestService2.getInstance());
        return request;
    }

    /**
     * On success the sync result is stored and side data updated. On failure only two error kinds
     * are reported and logged, and only a timeout starts another fetch; any other error is dropped
     * without a trace.
     */
    private void handleCommunicationsResponse(Message response, boolean showIoError, boolean shouldCheckReceivedMessages, long lastSyncTime) {
        if (!MessageCodes.isErrorMessage(response)) {
            // A successful sync is discarded if the session has ended meanwhile, so nothing is
            // written for a signed-out account.
            if (!TextFreeService.getInstance().hasSession()) {
                return;
            }

            InboxSyncRequest.SyncResult results = (InboxSyncRequest.SyncResult) response.obj;
            // Calls, received and sent messages and voicemails are merged so they go to the
            // database in a single processReceivedMessages call.
            List<MessageRecord> messages = new ArrayList<MessageRecord>();
            messages.addAll(results.getCalls());
            messages.addAll(results.getReceivedMessages());
            messages.addAll(results.getSentMessages());
            messages.addAll(results.getVoicemails());

            if (shouldCheckReceivedMessages) {
                List<MessageRecord> addedReceivedMessages = new ArrayList<MessageRecord>();
                // Only received messages in state 5 count, and lastReceivedMessage keeps the
                // newest timestamp among them. Example: last GCM at 10,000,000 plus 3,600,000
                // gives 13,600,000; a newest message at 14,000,000 is later, so the messages are
                // inserted and registration may be checked, while one at 13,000,000 changes
                // nothing here.
                long lastReceivedMessage = 0;
                for (MessageRecord message : results.getReceivedMessages()) {
                    if (message.getMessageState() == 5) {
                        addedReceivedMessages.add(message);
                        if (message.getTimestamp() > lastReceivedMessage) {
                            lastReceivedMessage = message.getTimestamp();
                        }
                    }
                }

                // if we have received new messages and gcm was inactive for more than an hour
                // before the latest one, let's check gcm status
                if (addedReceivedMessages.size() > 0 && (AccountManagerHolder.getInstance4().
                        getLastReceivedGcm() + 3600000L < lastReceivedMessage)) {
                    // check if we need to start the gcm registration process
                    // we do this only if there are new messages
                    if (ContactDatabase.insertReceivedMessages(addedReceivedMessages)) {
                        // Registration is checked only when insertReceivedMessages returns true;
                        // the same messages are still in the merged list processed below.
                        TextFreeService.getInstance().checkGcmRegistration();
                    }
                }
            }

            if (messages.size() > 0) {
                // Both flags are lastSyncTime > 0, so a request whose last sync time is 0 passes
                // false for both.
                ContactDatabase.processReceivedMessages(messages, lastSyncTime > 0, lastSyncTime > 0);
            }


            List<ThreadRecord> threads = results.getConversations();
            // The stored notification info is read and then cleared before the brands are saved,
            // so it serves this sync only, even when no notification ends up shown.
            Pair<String, String> notificationInfo = AccountManagerHolder.getInstance4().getBsmNotificationInfo();
            AccountManagerHolder.getInstance4().setBsmNotificationInfo(null, null);
            ThreadRecord record = BrandStore.saveBrands(threads, notificationInfo.first);
            BrandStore.saveMessages(results.getBrandedMessages());

            // A notification needs three things: saveBrands returned a thread, the app reports a
            // production build, and the second part of the stored info, used as the notification
            // text, is not empty.
            if (record != null && TFApplication.getInstance2().isProduction() && !TextUtils.isEmpty(notificationInfo.second)) {
                CallNotificationHelper.showMessageNotification(PingerApplication.getInstance().getApplicationContext(),
                        record.getName(), notificationInfo.second, record.getBackendId(), record.getPictureUrl());
            }

            // Counters are overwritten with the totals from the server, not added to.
            AccountManagerHolder.getInstance4().setNumTextsSent(results.getSentTextCount());
            AccountManagerHolder.getInstance4().setNumTextsReceived(results.getReceivedTextCount());

            if (threads != null && threads.size() > 0) {
                // Message code 3006 is sent only when the sync returned at least one conversation.
                RequestService2.getInstance().sendWhat(3006);
            }

            // Only received messages with method 1 and non-empty text reach KeywordManager, in the
            // order the sync returned them, and only when at least one qualifies.
            List<String> messageBodies = new LinkedList<String>();
            for (MessageRecord messageRecord : results.getReceivedMessages()) {
                if (messageRecord.getMethod() == 1 &&
                        !TextUtils.isEmpty(messageRecord.getMessageText())) {
                    messageBodies.add(messageRecord.getMessageText());
                }
            }

            if (!messageBodies.isEmpty()) {
                KeywordManager.getInstance().addMessages(messageBodies);
            }
        } else if (response.arg1 == -8 || 
                (response.arg1 == -4 && 
                        response.arg2 == HttpURLConnection.HTTP_CLIENT_TIMEOUT)) {
            // Both handled errors carry a Throwable in obj, which is reported and logged. Only
            // arg2 equal to 408 starts the fetch again, with the same showIoError and the
            // received-message check on; this holds for arg1 -8 with arg2 408 as well.
            Throwable e = (Throwable) response.obj;
            CrashReporter.report(e);

            FileLogger.getInstance().logException(Level.WARNING, e);

            if (response.arg2 == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                startGetCommunications(this.getApplicationContext(), showIoError);
            }
        }
    }

    /**
     * Four queries feed three lists, two of them the received list, while deleteIds and resetIds
     * gather row ids across all four. The request runs only if a list is non-empty, and local rows
     * change only after a response that is not an error, so a failed request leaves every row for
     * a later run.
     */
    private void updateCommunications() {
        List<Long> deleteIds = new ArrayList<Long>();
        List<Long> resetIds = new ArrayList<Long>();

        final List<MessageRecord> receivedMessages = parseMessages(ContactDatabase.queryBySyncStateAndType(
                        (byte) 1,
                        (byte) 2,
                        true,
                        (byte) 2,
                        false),
                deleteIds,
                resetIds);
        
        receivedMessages.addAll(parseMessages(
                ContactDatabase.queryBySyncState((byte) 1,
                        (byte) 4, true), deleteIds, resetIds));
        
        final List<MessageRecord> seenMessages = parseMessages(ContactDatabase.queryBySyncState(
                (byte) 3,
                (byte) 6, 
                true), deleteIds, resetIds);

	    final List<MessageRecord> removedMessages = parseMessages(ContactDatabase.queryBySyncState(
                (byte) 4,
                (byte) 6, true),
	            deleteIds, resetIds);


        // When all three lists are empty no request runs, and the freshly obtained Message is what
        // the error check below receives.
        Message updateResponse = Message.obtain();
        if (receivedMessages.size() > 0 || seenMessages.size() > 0
                || removedMessages.size() > 0) {
            updateResponse
                    = new InboxStatusRequest(receivedMessages, seenMessages, removedMessages).execute();
        }

        if (!MessageCodes.isErrorMessage(updateResponse)) {


            if(deleteIds.size() > 0) {
                ContactDatabase.deleteConversationItems(deleteIds);
            }

            if(resetIds.size() > 0) {
                ContactDatabase.updateSyncState(resetIds, (byte) 1);
            }
        }
    }

    /**
     * Turns each row into a record built from columns 1, 2 and 3 and closes the cursor even if
     * reading fails. Rows with an empty column 1 are left out of the returned list but still have
     * their id added to deleteIds or resetIds, so they are cleaned up with the rest.
     */
    private List<MessageRecord> parseMessages(Cursor c, List<Long> deleteIds, List<Long> resetIds) {
        List<MessageRecord> messages = null;

        try {
            messages = new ArrayList<MessageRecord>();
            while(c.moveToNext()) {
                String phoneNumber = c.getString(1);
                MessageRecord record = new MessageRecord(
                        phoneNumber,
                        (byte)c.getInt(2),
                        (byte)c.getInt(3)
                );

                if (!TextUtils.isEmpty(phoneNumber)) {
                    messages.add(record);
                }

                // A record whose sync state is 4 is deleted after a successful report; any other
                // is set back to sync state 1.
                if(record.getSyncState() == 4) {
                    deleteIds.add(c.getLong(0));
                } else {
                    resetIds.add(c.getLong(0));
                }
            }

        } finally {
            DbUtils2.closeQuietly(c);
        }

        return messages;
    }

    /**
     * Queues the update action with TASK_LIMIT 1 after the Preconditions check on the session.
     */
    public static final void startUpdateCommunications(Context context) {
        Preconditions.require(BuildFlags.DEBUG && TextFreeService.getInstance().hasSession(),
                "User has to be logged in for this");
        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(TASK_LIMIT, 1);
        context.startService(intent);
    }
    
    /**
     * This form keeps the received-message check on; handleCommunicationsResponse calls it for the
     * timeout retry.
     */
    public static final void startGetCommunications(Context context, boolean showIoError) {
        startGetCommunications(context, showIoError, true);
    }

    /**
     * Both flags travel as extras, and onHandleIntent reads them back with defaults of false and
     * true when absent.
     */
    public static final void startGetCommunications(Context context, boolean showIoError, boolean shouldCheckReceivedMessages) {
        Preconditions.require(BuildFlags.DEBUG && TextFreeService.getInstance().hasSession(),
                "User has to be logged in for this");
        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_GET);
        intent.putExtra(TASK_LIMIT, 1);
        intent.putExtra(HANDLE_IO_ERROR, showIoError);
        intent.putExtra(SHOULD_CHECK_RECEIVED_MESSAGES, shouldCheckReceivedMessages);
        context.startService(intent);
    }

    /**
     * Unlike the other starts that check the session, this one puts no TASK_LIMIT extra.
     */
    public static final void startSendCommunications(Context context) {
        Preconditions.require(BuildFlags.DEBUG && TextFreeService.getInstance().hasSession(),
                "User has to be logged in for this");
        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_SEND);
        context.startService(intent);
    }

    /**
     * Parameters come as urlPath then messageText, while updateDraft takes text then picture; the
     * extras keep them matched by key, not by position.
     */
    public static void startUpdateDraft(Context context, long threadId, String urlPath, String messageText) {
        Preconditions.require(BuildFlags.DEBUG && TextFreeService.getInstance().hasSession(),
                "User has to be logged in for this");
        Preconditions.require(BuildFlags.DEBUG && threadId > 0,
                "threadId is not valid: " + threadId);
        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_UPDATE_DRAFT);
        intent.putExtra(TASK_LIMIT, 1);
        intent.putExtra(UPDATE_THREAD_ID, threadId);
        intent.putExtra(UPDATE_PICTURE, urlPath);
        intent.putExtra(UPDATE_TEXT, messageText);
        context.startService(intent);
    }
    
    /**
     * Copies the list into an ArrayList so it goes in as a Serializable extra; this start has no
     * session check and no TASK_LIMIT.
     */
    public static final void startUpdateOldMessages(Context context, List<MessageRecord> messages) {
        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_UPDATE_MESSAGES);
        intent.putExtra(OLD_MESSAGES, new ArrayList<MessageRecord>(messages));
        context.startService(intent);
    }
    
    public static final void startBatchGetCommunications(Context context, boolean showIoError, boolean shouldCheckReceivedMessages,
            ApiRequest... requests) {
        Preconditions.require(BuildFlags.DEBUG && TextFreeService.getInstance().hasSession(), "User has to be logged in for this");
        Intent intent = new Intent(context, PingerCommunicationsService.class);
        intent.setAction(ACTION_BATCH_REQUESTS);
        intent.putExtra(HANDLE_IO_ERROR, showIoError);
        intent.putExtra(SHOULD_CHECK_RECEIVED_MESSAGES, shouldCheckReceivedMessages);
        // The current time, moved past any key still waiting, becomes the cache key, and the same
        // value goes in the intent, so the handler can find the array.
        Long key = System.currentTimeMillis();
        synchronized (batchRequests) {
            while (batchRequests.indexOfKey(key) >= 0) {
                key++;
            }
            batchRequests.put(key, requests);
        }
        intent.putExtra(REQUESTS_TO_BE_BATCHED_MAP_KEY, key);
        context.startService(intent);
    }
}
