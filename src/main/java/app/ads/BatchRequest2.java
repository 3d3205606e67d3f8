/*
 * Sends several API requests as one batch and fans the combined reply back out to each
 * sub-request. On a reply with a result array, the entries are matched to requests by position.
 * Each entry's status is checked and its body is parsed as JSON and passed to that request's own
 * dispatchResult. Each request's listener is then notified with its own Message. When the batch
 * fails as a whole, every sub-request gets an error and is notified before the base class handles
 * the batch message.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequest2 extends BatchRequest {
    public BatchRequest2(List<ApiRequest> requests, int type) {
        super(requests, type);
    }

    /**
     * Without an explicit type the batch uses 1003, the value all the no-type constructors pass
     * on.
     */
    public BatchRequest2(List<ApiRequest> requests) {
        this(requests, 1003);
    }

    public BatchRequest2(ApiRequest... requests) {
        this(Arrays.asList(requests));
    }

    public BatchRequest2(int type) {
        this(new ArrayList<ApiRequest>(), type);
    }

    public BatchRequest2() {
        this(1003);
    }

    @Override
    protected void dispatchResult(JSONObject response, Message responseMessage) throws AppException, JSONException {
        // Without a "result" array, every sub-request is failed through handleErrorResponse.
        if (response.has("result")) {
            JSONArray results = response.getJSONArray("result");
            List<Message> respMsgList = new ArrayList<Message>(results.length());
            // The batch's own message carries the list of per-request messages, filled in the same
            // order as the requests.
            responseMessage.obj = respMsgList;
            ApiRequest cur;
            JSONObject itemResponse;
            int httpResponseCode;
            Message respMsg;
            for (int i = 0; i < results.length(); i++) {
                // Pairing is purely by index: result entry i is handed to requests.get(i).
                cur = requests.get(i);
                itemResponse = results.getJSONObject(i);
                respMsg = Message.obtain();
                respMsg.what = cur.getType();
                respMsgList.add(respMsg);
                // An InvalidResponseException or a JSONException from a missing field or the body
                // is passed to the sub-request's classifyError; the remaining requests still run.
                try {
                    httpResponseCode = itemResponse.getInt("httpResponseCode");
                    StatusChecker.checkStatus(httpResponseCode);
                    String body = itemResponse.getString("body");
                    // The body field holds JSON as a string, so it is parsed a second time into an
                    // object.
                    JSONObject responseBody = new JSONObject(body);
                    if (cur.logsResponseBody()) {
                        FileLogger.getInstance().info(MessageCodes.getRequestDescription(cur.getType()) + " Response: " + responseBody);
                    }
                    cur.dispatchResult(responseBody, respMsg);
                } catch (InvalidResponseException e) {
                    cur.classifyError(e, respMsg);
                } catch (JSONException e) {
                    cur.classifyError(new AppException(e.getMessage()), respMsg);
                }
                // Notification follows either the success or the error path, so each request with
                // a result entry is notified once.
                cur.notifyListener(respMsg);
            }
        } else {
            handleErrorResponse(response, responseMessage);
        }
    }

    @Override
    protected void handleResult(JSONObject response, Message responseMessage) {

    }

    @Override
    protected void classifyError(Throwable ex, Message responseMessage) {
        ApiRequest cur;
        Message respMsg;
        for (int i = 0; i < requests.size(); i++) {
            cur = requests.get(i);
            respMsg = Message.obtain();
            respMsg.what = cur.getType();
            cur.classifyError(ex, respMsg);
            cur.notifyListener(respMsg);
        }
        // Every sub-request is given the same throwable with its own fresh Message before the
        // batch message itself is classified.
        super.classifyError(ex, responseMessage);
    }

    @Override
    protected void handleErrorResponse(JSONObject response, Message responseMessage) throws JSONException {
        ApiRequest cur;
        Message respMsg;
        for (int i = 0; i < requests.size(); i++) {
            cur = requests.get(i);
            respMsg = Message.obtain();
            respMsg.what = cur.getType();
            cur.classifyError(new AppException("Batch Issue !"), respMsg);
            cur.notifyListener(respMsg);
        }
        super.handleErrorResponse(response, responseMessage);
    }
}
