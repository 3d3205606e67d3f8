/*
 * Pulls all communications changed since the last sync with a gzip GET to /communications and
 * turns the response into a SyncResult. The constructor reads the stored since time from
 * AccountManagerHolder and adds since and startIndex parameters. handleResult parses sent and
 * received texts, calls, branded threads and voicemails with the private parse methods. It then
 * stores the server's now time as the next since value. Deleted entries and entries whose address
 * is the literal Unknown Number are dropped while parsing, and a timestamp that fails ISO parsing
 * aborts the whole result.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxSyncRequest extends ApiRequest {

    /**
     * Compared case-insensitively against parsed addresses; matching calls, texts and voicemails
     * are skipped.
     */
    private static String UNKNOWN_NUMBER = "Unknown Number";

    /**
     * Stays 0 when no since time was stored, because addSinceParams only sets it for a value other
     * than -1.
     */
    private long lastSyncTime;

    public InboxSyncRequest() {
        super(2089, "/communications");
        addSinceParams(AccountManagerHolder.getInstance4().getCommunicationsSince());
    }

    private void addSinceParams(long since) {
        // -1 marks that no sync has completed, so the request omits since and asks for everything;
        // handleResult stores -1 again when the server sends no now value.
        if (since != -1L) {
            this.lastSyncTime = since;
            addParam("since", DateFormatUtils.formatIsoDateTime(since));
        }
        // Paging always starts at the first item; nothing here requests later pages.
        addParam("startIndex", "0");
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    public boolean usesGzip() {
        return true;
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        // The body lists the extra message kinds this client handles, giving supportedMessages
        // with bsm and flagshipGroup.
        JSONObject options = new JSONObject();
        JSONArray supported = new JSONArray();
        supported.put("bsm");
        supported.put("flagshipGroup");
        options.put("supportedMessages", supported);

        return options;
    }

    /**
     * Builds one call record per non-deleted entry; a null array yields an empty list.
     */
    private List<MessageRecord> parseCalls(JSONArray array) throws AppException, JSONException {
        List<MessageRecord> calls = new ArrayList<MessageRecord>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject callObject = array.getJSONObject(i);
                String callType = callObject.optString("type");
                String status = callObject.optString("status");
                // Deleted calls are skipped before any other field is read, so they need no id or
                // phone fields.
                if ("deleted".equals(status)) {
                    continue;
                }
                // direction: 1 = inbound, 2 = outgoing; unknown types are treated as inbound but not connected
                boolean outgoing = false;
                byte addressType = (byte) 1;
                // Both known types set the outgoing flag, which is stored as the connected state
                // below; only the type outgoing changes addressType to 2.
                if (callType.equals("inbound")) {
                    outgoing = true;
                    addressType = (byte) 1;
                } else if (callType.equals("outgoing")) {
                    outgoing = true;
                    addressType = (byte) 2;
                }
                MessageRecord entry = new MessageRecord((byte) 3, addressType);
                entry.setServerExternalId(callObject.getString("id"));

                // Type outgoing takes the number from toPhone; inbound and unrecognised types take
                // it from fromPhone, so both those cases require that field.
                if (outgoing) {
                    if (addressType == 1) {
                        entry.setAddress(callObject.getString("fromPhone"));
                    } else {
                        entry.setAddress(callObject.getString("toPhone"));
                    }
                } else {
                    entry.setAddress(callObject.getString("fromPhone"));
                }

                if (UNKNOWN_NUMBER.equalsIgnoreCase(entry.getAddress())) {
                    continue;
                }

                // The record's address type is replaced here by mobile or not, but the local
                // addressType still holds the direction used for the state rules below.
                entry.setAddressType(PhoneUtils.isMobile(entry.getAddress()) ? (byte) 1 : (byte) 4);
                entry.setAddress(PhoneUtils.normalizeAddress(entry.getAddress(), entry.getAddressType()));
                String timeStr = callObject.getString("time");
                try {
                    entry.setTimestamp(DateFormatUtils.parseIsoDateTime(timeStr));
                } catch (ParseException e) {
                    throw new AppException(e);
                }

                entry.setCallId(callObject.optString("callId"));

                // Direction 1 maps status new to 5 and seen to 3 and leaves any other status
                // untouched; outgoing calls always get 3. For example, an inbound call with status
                // new and duration 42 ends at 3 after the duration check. An unrecognised type
                // with status new and duration 0 stays at 5 and is not connected.
                if (addressType == 1) {
                    if ("new".equals(status)) {
                        entry.setMessageState((byte) 5);
                    } else if ("seen".equals(status)) {
                        entry.setMessageState((byte) 3);
                    }
                } else {
                    entry.setMessageState((byte) 3);
                }

                entry.setConnected(outgoing);

                // optLong yields 0 when duration is absent, which keeps a new call at state 5.
                long duration = callObject.optLong("duration");
                entry.setDuration(duration);

                // a call with a duration counts as seen
                if (entry.getDuration() != 0 && entry.getMessageState() == 5) {
                    entry.setMessageState((byte) 3);
                }

                calls.add(entry);
            }
        }
        return calls;
    }

    /**
     * Parses a text array for the given direction, 2 for sent and 1 for received as passed from
     * handleResult; a null array yields an empty list.
     */
    private List<MessageRecord> parseMessages(JSONArray array, byte type) throws AppException, JSONException {
        List<MessageRecord> messages = new ArrayList<MessageRecord>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject msgObject = array.getJSONObject(i);
                MessageRecord msg = new MessageRecord((byte) 1, type);
                // messageId and messageText are read before the deleted check, so even deleted
                // entries must carry both, or a JSONException aborts the sync.
                msg.setServerExternalId(msgObject.getString("messageId"));
                msg.setMessageText(msgObject.getString("messageText"));

                String status = msgObject.optString("messageStatus");
                if ("deleted".equals(status)) {
                    continue;
                }
                // Sent texts take the recipient fields and become state 2 only when the status is
                // sent, otherwise 3. Received texts take the sender name and fields and become 5
                // only when unread, otherwise 3. Any other type sets no address.
                switch(type) {
                case 2:
                    msg.setAddressType(PhoneUtils.parseAddressType(msgObject.optString("recipientType")));
                    msg.setAddress(PhoneUtils.normalizeAddress(msgObject.optString("recipientId"), msg.getAddressType()));

                    if ("sent".equals(status)) {
                        msg.setMessageState((byte) 2);
                    } else {
                        msg.setMessageState((byte) 3);
                    }
                    break;

                case 1:
                     msg.setName(msgObject.optString("senderName"));
                     msg.setAddressType(PhoneUtils.parseAddressType(msgObject.optString("senderType")));
                     msg.setAddress(PhoneUtils.normalizeAddress(msgObject.optString("senderId"), msg.getAddressType()));
                     if ("unread".equals(status)) {
                         msg.setMessageState((byte) 5);
                     } else {
                         msg.setMessageState((byte) 3);
                     }
                    break;

                default:
                    break;
                }

                if (UNKNOWN_NUMBER.equalsIgnoreCase(msg.getAddress())) {
                    continue;
                }

                // Unlike the optional type and address fields, time is required and must parse as
                // an ISO date-time, or the sync fails with AppException.
                msg.setMessageType(PhoneUtils.parseMessageType(msgObject.optString("messageType")));
                String timeStr = msgObject.getString("time");
                try {
                    msg.setTimestamp(DateFormatUtils.parseIsoDateTime(timeStr));
                } catch (ParseException e) {
                    throw new AppException(e);
                }

                // Only the first media URL is kept; an empty or absent mediaUrls array leaves the
                // media URL unset.
                if (msgObject.has("mediaUrls")) {
                    JSONArray urls = msgObject.getJSONArray("mediaUrls");
                    if (urls.length() > 0) {
                        msg.setMediaUrl(urls.getString(0));
                    }
                }

                messages.add(msg);
            }
        }

        return messages;
    }

    /**
     * Parses voicemails; a null array yields an empty list.
     */
    private List<MessageRecord> parseVoicemails(JSONArray array) throws JSONException {
        List<MessageRecord> voicemails = new ArrayList<MessageRecord>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject vmObject = array.getJSONObject(i);
                MessageRecord vm = new MessageRecord((byte) 4, (byte) 1);
                vm.setServerExternalId(vmObject.getString("vmId"));
                // valueOf needs the status to match a ReviewStatus constant name exactly, so an
                // unexpected or differently cased value throws IllegalArgumentException and aborts
                // the sync.
                ReviewStatus status = ReviewStatus.valueOf(vmObject.getString("status"));
                switch (status) {
                case reviewed:
                    vm.setMessageState((byte) 3);
                    break;
                case unreviewed:
                    vm.setMessageState((byte) 5);
                    // Tracked once per unreviewed voicemail in each parsed response.
                    PhoneUtils.trackEvent("Receive Call", "connection", "voicemail");
                    break;
                case deleted:
                    // skip deleted
                    continue;
                default:
                    throw new IllegalArgumentException("Unknown voicemail status: " + status);
                }

                // url, duration, senderName, callId and time are all required; only senderId and
                // senderType are optional.
                vm.setMediaUrl(vmObject.getString("url"));
                vm.setDuration(vmObject.getInt("duration"));
                vm.setAddress(vmObject.optString("senderId"));

                // The Unknown Number check runs on the raw senderId before normalizing, unlike
                // texts, which are checked after normalizing.
                if (UNKNOWN_NUMBER.equalsIgnoreCase(vm.getAddress())) {
                    continue;
                }

                vm.setAddressType(PhoneUtils.parseAddressType(vmObject.optString("senderType")));
                vm.setAddress(PhoneUtils.normalizeAddress(vm.getAddress(), vm.getAddressType()));
                vm.setName(vmObject.getString("senderName"));
                vm.setCallId(vmObject.getString("callId"));
                String timeStr = vmObject.getString("time");
                try {
                    vm.setTimestamp(DateFormatUtils.parseIsoDateTime(timeStr));
                } catch (ParseException e) {
                    // This failure is wrapped in an unchecked RuntimeException rather than
                    // AppException, so callers catching AppException will not see it.
                    throw new RuntimeException(e);
                }
                voicemails.add(vm);
            }
        }

        return voicemails;
    }

    /**
     * Returns the branded threads and a flat list of their items in thread order; a null array
     * gives two empty lists.
     */
    private Pair<List<ThreadRecord>, List<ConversationItem>> parseBrandedMessages(JSONArray array) throws JSONException {
        List<ThreadRecord> threadRecords = new ArrayList<>();
        List<ConversationItem> conversationList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {

                JSONObject threadInfo = array.getJSONObject(i);
                ThreadRecord thread = new ThreadRecord(threadInfo.getString("id"), threadInfo.getString("name"), threadInfo.getString("pictureURL"));
                String timeStr = threadInfo.getString("time");
                try {
                    // The thread time is also given to every item of the thread, since items carry
                    // no time of their own here.
                    thread.setTimeStamp(DateFormatUtils.parseIsoDateTime(timeStr));
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }

                threadRecords.add(thread);

                JSONArray items = threadInfo.getJSONArray("messages");
                for (int j = 0; j < items.length(); j++) {
                    conversationList.addAll(parseMediaMessages(items.getJSONObject(j), thread.getBackendId(), thread.getTimeStamp()));
                }
            }
        }

        return new Pair<>(threadRecords, conversationList);
    }

    /**
     * Expands one branded message into conversation items tied to conversationId and stamped with
     * the thread time. A message with mediaURL set gives a media item with no text and a text item
     * with no media, both sharing the same id and preview text. A message without mediaURL gives a
     * single text item. message is required in both cases.
     */
    private List<ConversationItem> parseMediaMessages(JSONObject itemInfo, String conversationId, long time) throws JSONException {
        String mediaUrl = itemInfo.optString("mediaURL");
        List<ConversationItem> itemList = new ArrayList<>();

        // a message with media becomes a media item (0) followed by a text item (1)
        if (!TextUtils.isEmpty(mediaUrl)) {
            String messageBackendId = itemInfo.getString("id");
            String previewText = itemInfo.optString("inboxPreviewText");
            itemList.add(new ConversationItem(conversationId, messageBackendId, previewText, null, mediaUrl,
                    itemInfo.optString("mediaClickURL"), time, 0));

            itemList.add( new ConversationItem(conversationId, messageBackendId, previewText, itemInfo.getString("message"),
                    null, null, time, 1));
        } else {
            itemList.add(new ConversationItem(conversationId, itemInfo.getString("id"), itemInfo.optString("inboxPreviewText"),
                    itemInfo.getString("message"), null, null, time, 1));
        }

        Assertions.assertTrue(BuildFlags.DEBUG && itemList.size() > 0, "List items are empty !");
        return itemList;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws AppException, JSONException {
        // All five arrays are required; getJSONArray throws if any is missing, and then nothing is
        // stored, since the since time is written only after all parsing.
        List<MessageRecord> sentMessages = parseMessages(json.getJSONArray("sentMessages"), (byte) 2);
        List<MessageRecord> receivedMessages = parseMessages(json.getJSONArray("recMessages"), (byte) 1);
        List<MessageRecord> calls = parseCalls(json.getJSONArray("calls"));
        Pair<List<ThreadRecord>, List<ConversationItem>> brandedMessages = parseBrandedMessages(json.getJSONArray("brandedSystemMessages"));
        List<MessageRecord> voicemails = parseVoicemails(json.getJSONArray("voicemails"));
        long now;
        String dateStr = json.optString("now");
        try {
            // An empty or absent now stores -1, so the next sync drops since and fetches
            // everything again.
            now = TextUtils.isEmpty(dateStr) ? -1 : DateFormatUtils.parseIsoDateTime(dateStr);
            AccountManagerHolder.getInstance4().setCommunicationsSince(now);
        } catch (ParseException e) {
            throw new AppException(e);
        }

        int sent = json.optInt("numTextsSent");
        int received = json.optInt("numTextsRec");
        // optDouble gives NaN, not 0, when callingCreditBalance is absent.
        float callingCreditBalance = (float) json.optDouble("callingCreditBalance");
        Assertions.assertTrue(BuildFlags.DEBUG && SkuManager.getInstance().getSku() != SkuManager.Sku.SYM ? callingCreditBalance == 0.0f : true,
                "It's not sym contry but the callingCreditBalance is not 0");

        msg.obj = new SyncResult(sentMessages, receivedMessages, calls, voicemails, now, sent, received, callingCreditBalance, brandedMessages);
    }

    /**
     * Carries everything parsed from one sync; the two branded lists come from the pair built by
     * parseBrandedMessages.
     */
    public class SyncResult {
        private long syncTime;

        private List<ThreadRecord> conversations;
        private List<ConversationItem> brandedMessages;
        private List<MessageRecord> sentMessages;
        private List<MessageRecord> receivedMessages;
        private List<MessageRecord> calls;
        private List<MessageRecord> voicemails;

        private int sentTextCount;
        private int receivedTextCount;

        private float callingCreditBalance;

        public SyncResult(List<MessageRecord> sentMessages, List<MessageRecord> receivedMessages,
                          List<MessageRecord> calls, List<MessageRecord> voicemails,
                          long syncTime, int sentCount, int receivedCount, float callingCreditBalance,
                          Pair<List<ThreadRecord>, List<ConversationItem>> brandedModel) {
            this.sentMessages = sentMessages;
            this.receivedMessages = receivedMessages;
            this.calls = calls;
            this.voicemails = voicemails;
            // syncTime is the server's now value, or -1 when it was missing.
            this.syncTime = syncTime;
            this.sentTextCount = sentCount;
            this.receivedTextCount = receivedCount;
            this.callingCreditBalance = callingCreditBalance;
            this.conversations = brandedModel.first;
            this.brandedMessages = brandedModel.second;
        }

        public List<ThreadRecord> getConversations() {
            return conversations;
        }

        public List<ConversationItem> getBrandedMessages() {
            return brandedMessages;
        }

        public List<MessageRecord> getSentMessages() {
            return sentMessages;
        }

        public List<MessageRecord> getReceivedMessages() {
            return receivedMessages;
        }

        public List<MessageRecord> getCalls() {
            return calls;
        }

        public List<MessageRecord> getVoicemails() {
            return voicemails;
        }

        public int getSentTextCount() {
            return sentTextCount;
        }

        public int getReceivedTextCount() {
            return receivedTextCount;
        }

        public float getCallingCreditBalance() {
            return callingCreditBalance;
        }
    }
}
