/*
 * Reports local changes to messages, calls and voicemails with a POST to /communications/status.
 * buildCallerTrace turns each of the three lists into its own JSON array keyed by the record's
 * server external id. Each entry gets a one-letter status derived from the record's sync state and
 * message state. handleResult hands the same records back, concatenated, in a StatusPayload on
 * msg.obj.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxStatusRequest extends ApiRequest {

    private List<MessageRecord> messages;
    private List<MessageRecord> calls;
    private List<MessageRecord> voicemails;

    /**
     * The three lists must be non-null; empty lists still produce empty arrays in the payload.
     */
    public InboxStatusRequest(List<MessageRecord> messages, List<MessageRecord> calls, List<MessageRecord> voicemails) {
        super(2090, "/communications/status");
        this.messages = messages;
        this.calls = calls;
        this.voicemails = voicemails;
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
        JSONObject payload = new JSONObject();

        JSONArray array = new JSONArray();
        if (!messages.isEmpty()){
            for (MessageRecord mr : messages) {
                JSONObject obj = new JSONObject();
                obj.put("messageId", mr.getServerExternalId());
                Assertions.assertTrue(BuildFlags.DEBUG && mr.getSyncState() != 1, "This message is already synchronized");
                String status = "";
                // sync state 4 marks a deleted record
                if (mr.getSyncState() == 4) {
                    status = "D";
                } else {
                    // Message state 5 is reported as U and state 3 as R; any other state keeps the
                    // status initialised above.
                    switch (mr.getMessageState()) {
                    case 5:
                        status = "U";
                        break;
                    case 3:
                        status = "R";
                        break;
                    }
                }

                obj.put("messageStatus", status);
                array.put(obj);
            }
        }
        payload.put("messages", array);

        array = new JSONArray();
        if (!calls.isEmpty()) {
            for (MessageRecord mr : calls) {
                Assertions.assertTrue(BuildFlags.DEBUG && mr.getSyncState() != 1, "This call is already synchronized");
                JSONObject obj = new JSONObject();
                obj.put("id", mr.getServerExternalId());
                // Calls use D for a deleted record, S for state 3 and N for everything else.
                obj.put("status", mr.getSyncState() == 4 ? "D" : mr.getMessageState() == 3 ? "S" : "N");
                array.put(obj);
            }
        }
        payload.put("calls", array);

        array = new JSONArray();
        if (!voicemails.isEmpty()) {
            for (MessageRecord mr : voicemails) {
                Assertions.assertTrue(BuildFlags.DEBUG && mr.getSyncState() != 1, "This voicemail is already synchronized");
                JSONObject obj = new JSONObject();
                obj.put("vmId", mr.getServerExternalId());
                // Voicemails use D for deleted, R for state 3 and U otherwise, so every voicemail
                // gets a one-letter status.
                obj.put("status", mr.getSyncState() == 4 ? "D" : mr.getMessageState() == 3 ? "R" : "U");
                array.put(obj);
            }
        }
        payload.put("voicemails", array);

        return payload;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) {
        // Order is messages, then calls, then voicemails, matching the order of the request
        // arrays.
        List<MessageRecord> results = new ArrayList<MessageRecord>();
        results.addAll(messages);
        results.addAll(calls);
        results.addAll(voicemails);

        msg.obj = new StatusPayload(results);
    }

    /**
     * Holds the reported records for whoever receives msg; the list is the one built in
     * handleResult.
     */
    public class StatusPayload {
        private List<MessageRecord> items;

        public StatusPayload(List<MessageRecord> results) {
            items = results;
        }
    }
}
