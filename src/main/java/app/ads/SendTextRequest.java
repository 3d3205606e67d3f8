/*
 * Sends one text, optionally with one uploaded media item, as a POST to /messages/text/send and
 * parses the server's reply. The constructor stores the message fields and adds a lang query
 * parameter, and buildCallerTrace writes them as JSON. handleResult turns the reply into a
 * SendResult on msg.obj, adding any server note or error as extra unread records in the same
 * conversation. Connections use ApacheHttpConnection2 instead of whatever the base request
 * creates.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendTextRequest extends ApiRequest {

    private byte recipientType;
    private byte senderType;

    private String messageText;
    private String recipientId;
    private String senderId;
    private String senderName;
    private boolean sendAsSms;
    private String purpose;
    /**
     * -1 means no media; any other value is sent as the single entry of mediaIds.
     */
    private long mediaId = -1;

    /**
     * recipientType and callerIdType are narrowed to byte and must be 1, 2 or 3 for
     * formatAddressType to map them.
     */
    public SendTextRequest(String messageText, String recipientId, int recipientType, String callerId, int callerIdType, String callerName, long mediaId, boolean sendAsSms, String purpose) {
        super(2015, "/messages/text/send");
        this.messageText = messageText;
        this.recipientId = recipientId;
        this.recipientType = (byte) recipientType;
        this.senderId = callerId;
        this.senderName = callerName;
        this.senderType = (byte) callerIdType;
        this.mediaId = mediaId;
        this.sendAsSms = sendAsSms;
        this.purpose = purpose;

        // Built from the default locale: language en and country US give en-US, and a locale with
        // no country gives en- with a trailing dash.
        addParam("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
        setRequiresAuth(true);
    }

    @Override
    protected HttpConnection2 createConnection() {
        return new ApacheHttpConnection2();
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("messageTxt", messageText);
        obj.put("recipientId", recipientId);
        obj.put("recipientType", formatAddressType(recipientType));
        obj.put("senderId", senderId);
        obj.put("senderType", formatAddressType(senderType));
        obj.put("senderName", senderName);
        if (mediaId != -1) {
            JSONArray mediaIds = new JSONArray();
            mediaIds.put(mediaId);
            obj.put("mediaIds", mediaIds);
        }
        // sendAsSms is sent as 1 or 0 rather than a JSON boolean.
        obj.put("sendAsSms", sendAsSms ? 1 : 0);
        // purpose is omitted when null or empty; otherwise it is expected to be announcement,
        // invite or normal.
        if (!TextUtils.isEmpty(purpose)) {
            Assertions.assertTrue(BuildFlags.DEBUG && purpose.equals("announcement") ||  purpose.equals("invite") || purpose.equals("normal"), "Invalid purpose: " + purpose);
            obj.put("purpose", purpose);
        }

        return obj;
    }

    public String getRecipientId() {
        return recipientId;
    }

    /**
     * Maps 1 to phone, 2 to email and 3 to userId; any other value fails the assertion and returns
     * null.
     */
    private String formatAddressType(int type) {
        switch (type) {
        case 1:
            return "phone";
        case 2:
            return "email";
        case 3:
            return "userId";
        default:
            Assertions.assertTrue(false, "No other formats are allowed");
            return null;
        }

    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws AppException, JSONException {
        // now, timeSent and messageId are required; infoMessage and error are optional and treated
        // as absent when empty.
        String now = json.getString("now");
        String timeSent = json.getString("timeSent");
        String infoMessage = json.optString("infoMessage");
        String errorMessage = json.optString("error");
        long nowTimeStamp;
        long sentTimeStamp;
        try {
            nowTimeStamp = DateFormatUtils.parseIsoDateTime(now);
            sentTimeStamp = DateFormatUtils.parseIsoDateTime(timeSent);
        } catch (ParseException e) {
            throw new AppException(e);
        }


        List<MessageRecord> infoMessages = new ArrayList<MessageRecord>();
        String messageId = json.getString("messageId");
        // server notes are shown as unread messages just after the sent one
        if (!TextUtils.isEmpty(infoMessage)) {
            // The note is stamped one past the send time and the error two past, so timeSent 1000
            // gives 1001 and 1002, and both sort after the sent text in that order.
            infoMessages.add(new MessageRecord(recipientId, (byte) 1, null, (byte) 1, infoMessage, (byte) 1, sentTimeStamp + 1, 0L, false, (byte) 5, recipientType));
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            infoMessages.add(new MessageRecord(recipientId, (byte) 1, null, (byte) 1, errorMessage, (byte) 1, sentTimeStamp + 2, 0L, false, (byte) 5, recipientType));
        }

        // Counts default to 0 when the reply omits them.
        int sentCount = json.optInt("numTextsSent");
        int receivedCount = json.optInt("numTextsRec");

        msg.obj = new SendResult(nowTimeStamp, sentCount, receivedCount, messageId, sentTimeStamp, infoMessages);
    }

    /**
     * Carries the parsed reply back through msg.obj, typed as a RequestRef of this request.
     */
    public class SendResult extends Task2.RequestRef<SendTextRequest> {
        private long serverTime;
        private int sentCount;
        private int receivedCount;
        private String messageId;
        private long timeSent;

        private List<MessageRecord> infoMessages;

        public SendResult(long now, int sentCount, int receivedCount, String messageId, long timeSent, List<MessageRecord> infoMessages) {
            super();
            this.serverTime = now;
            this.sentCount = sentCount;
            this.receivedCount = receivedCount;
            this.messageId = messageId;
            this.timeSent = timeSent;
            this.infoMessages = infoMessages;
        }

        public long getTimeSent() {
            return timeSent;
        }

        public String getMessageId() {
            return messageId;
        }

        public List<MessageRecord> getInfoMessages() {
            return infoMessages;
        }
    }
}
