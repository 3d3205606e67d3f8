/*
 * Posts a batch of error records, each read from the fields of a ChatThread, and then reports the
 * largest thread id among the records actually sent. buildCallerTrace stops adding records once
 * the serialized array passes a size limit and keeps the included threads in sentErrors.
 * handleResult derives its result from that list, so the body must be built before the result is
 * handled.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportErrorsRequest extends ApiRequest {
    private List<ChatThread> errors;
    /**
     * Filled only by buildCallerTrace and replaced on each call; null until the body is built.
     */
    private List<ChatThread> sentErrors;

    public ReportErrorsRequest(List<ChatThread> errors) {
        super(2111, "/log/reportErrors");
        this.errors = errors;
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
        JSONObject json = new JSONObject();
        JSONArray jsonErrors = new JSONArray();
        sentErrors = new ArrayList<>();
        for(ChatThread errorThread : errors){
            // Size is checked before each record is added, so the array can pass the limit by up
            // to one record. When errors is non-empty, the first record is always added, since an
            // empty array serializes to two bytes.
            if (isTooLarge(jsonErrors.toString())){
                break;
            }
            JSONObject jsonError = new JSONObject();
            jsonError.put("utc_date", errorThread.getThreadKey());
            jsonError.put("errorName", errorThread.getSubject());
            if (errorThread.hasUnread()) {
                // errorCode is sent only for threads that have unread items, and it carries the
                // unread count.
                jsonError.put("errorCode", errorThread.getUnreadCount());
            }
            jsonError.put("errorMessage", errorThread.getPreview());
            if (errorThread.hasNote()){
                jsonError.put("operation", errorThread.getNote());
            }
            jsonError.put("parameters", errorThread.getSender());
            jsonError.put("body", errorThread.getAvatarUri());
            jsonError.put("version", errorThread.getLastMessage());
            jsonErrors.put(jsonError);
            sentErrors.add(errorThread);
        }
        json.put("errorReport", jsonErrors);

        return json;
    }

    private boolean isTooLarge(String s){
        // Counts bytes in the platform default charset, which is UTF-8 on Android, against a limit
        // of 100000.
        return s.getBytes().length > 100000;
    }

    @Override
    protected void dispatchResult(JSONObject responseJson, Message msg) throws JSONException {
        // Any response with a success key is treated as success; all others go to handleSysError.
        if (responseJson.has("success")) {
            handleResult(responseJson, msg);
        } else {
            handleSysError(responseJson, msg);
        }
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg){
        msg.obj = buildResult(sentErrors);
    }

    public class ReportErrorsResult extends Task2.RequestRef<ReportErrorsRequest> {
        private long lastErrorTimestamp;

        public ReportErrorsResult(long lastErrorTimestamp){
            this.lastErrorTimestamp = lastErrorTimestamp;
        }

        public long getLastErrorTimestamp(){
            return lastErrorTimestamp;
        }
    }

    protected ReportErrorsResult buildResult(List<ChatThread> errors){
        // Starts at 0, so an empty sent list, or ids that are all zero or negative, gives 0. Ids
        // 5, 9 and 7 give 9.
        long last = 0;
        for (ChatThread e : errors){
            if (e.getThreadId() > last){
                last = e.getThreadId();
            }
        }

        return new ReportErrorsResult(last);
    }
}
